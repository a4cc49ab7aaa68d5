package com.zentafen.library.entity;

/**
 * One text page of a banner: a title line and a second line.
 */
public class ViewBannerInfo {
    private String tag1;
    private String tag2;

    public ViewBannerInfo(String tag1, String tag2) {
        this.tag1 = tag1;
        this.tag2 = tag2;
    }

    public String getTag1() {
        return tag1;
    }

    public String getTag2() {
        return tag2;
    }
}
