package com.zentafen.search.entity;

import com.zentafen.library.entity.PageParam;

/**
 * Body of a paged search: the page asked for and the filter condition. Also kept as JSON under
 * "searchFilterKey".
 */
public class SearchParamInfo<T> {

    private PageParam page;
    private T condition;

    public PageParam getPage() {
        return page;
    }

    public void setPage(PageParam page) {
        this.page = page;
    }

    public T getCondition() {
        return condition;
    }

    public void setCondition(T condition) {
        this.condition = condition;
    }
}
