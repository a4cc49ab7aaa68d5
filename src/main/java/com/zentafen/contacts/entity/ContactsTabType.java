package com.zentafen.contacts.entity;

import com.zentafen.contacts.R;

/**
 * The contacts tabs, in tab order (the "childTab" index). type is the list kind sent to
 * findContacts. As an event, a tab type asks that tab to refresh.
 */
public enum ContactsTabType {

    /**
     * 0：喜欢我的
     */
    LikedMe(1, R.string.lab_liked_me),

    /**
     * 1：看过我的
     */
    Visitors(2, R.string.lab_visitors),

    /**
     * 2：我喜欢的
     */
    MyLikes(3, R.string.lab_my_likes);

    private int type;
    private int titleResId;

    ContactsTabType(int type, int titleResId) {
        this.type = type;
        this.titleResId = titleResId;
    }

    public int getType() {
        return type;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
