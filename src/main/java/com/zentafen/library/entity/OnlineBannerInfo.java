package com.zentafen.library.entity;

import java.util.List;

/**
 * One page of the online-users banner: the users shown on it.
 */
public class OnlineBannerInfo {
    private List<BasicInfo> pageList;

    public OnlineBannerInfo(List<BasicInfo> pageList) {
        this.pageList = pageList;
    }

    public List<BasicInfo> getPageList() {
        return pageList;
    }
}
