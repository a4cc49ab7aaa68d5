package com.zentafen.library.entity;

/**
 * One page of the upgrade banner: a picture and one or two lines of text.
 */
public class UpgradeBannerInfo {
    private int imageResId;
    private String tag1;
    private String tag2;

    public UpgradeBannerInfo(int imageResId, String tag1) {
        this.imageResId = imageResId;
        this.tag1 = tag1;
    }

    public UpgradeBannerInfo(int imageResId, String tag1, String tag2) {
        this(imageResId, tag1);
        this.tag2 = tag2;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getTag1() {
        return tag1;
    }

    public String getTag2() {
        return tag2;
    }
}
