package com.zentafen.library.entity;

/**
 * One activity banner image.
 */
public class BannerActivityInfo {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}
