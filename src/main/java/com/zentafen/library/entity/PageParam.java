package com.zentafen.library.entity;

/**
 * The page asked for in a list request, from 1.
 */
public class PageParam {
    private int page;
    private int size;

    public PageParam(int page, int size) {
        this.page = page;
        this.size = size;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
