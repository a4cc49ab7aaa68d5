package com.zentafen.main.entity;

import java.util.List;

/**
 * Body of updateAlbums: the cover URL and the other photo URLs in slot order.
 */
public class UpdateAlbumInfo {
    private String mainUrl;
    private List<String> urlList;

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }
}
