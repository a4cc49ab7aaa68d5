package com.zentafen.library.manager;

import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.entity.PageDates;

/**
 * In-memory cache of the last gift list loaded, for the gift player.
 */
public class GiftsManager {

    private static final GiftsManager instance = new GiftsManager();

    public static GiftsManager Instance() {
        return instance;
    }

    private PageDates<GiftInfo> pageDateGifts;

    /**
     * Null until a gift list has been loaded.
     */
    public PageDates<GiftInfo> getPageDateGifts() {
        return pageDateGifts;
    }

    public void setPageDateGifts(PageDates<GiftInfo> pageDateGifts) {
        this.pageDateGifts = pageDateGifts;
    }
}
