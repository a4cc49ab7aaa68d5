/*
 * Carries the search tab whose upgrade card should shake; a SearchChildFragment acts only when
 * that tab equals its own.
 */
package com.zentafen.search.event;

import com.zentafen.search.entity.SearchTabType;

public class UpgradeJitterEvent {
    private SearchTabType searchTabType;

    public UpgradeJitterEvent(SearchTabType searchTabType) {
        this.searchTabType = searchTabType;
    }

    public SearchTabType getSearchTabType() {
        return searchTabType;
    }

}
