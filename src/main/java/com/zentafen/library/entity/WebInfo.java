package com.zentafen.library.entity;

/**
 * A page for the in-app web screen: its title and address. Sent as JSON in "webInfoJson".
 */
public class WebInfo {
    private String name;
    private String webUrl;

    public WebInfo(String name, String webUrl) {
        this.name = name;
        this.webUrl = webUrl;
    }

    public String getName() {
        return name;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
