package com.zentafen.library.entity;

import java.util.List;

/**
 * One page of a list reply: the items, this page's number and the page count.
 */
public class PageDates<T> {
    private List<T> dataList;
    private int currentPage;
    private int totalPage;

    /**
     * Wraps an unpaged list as page 1 of 1.
     */
    public PageDates(List<T> dataList) {
        this.dataList = dataList;
        this.currentPage = 1;
        this.totalPage = 1;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
