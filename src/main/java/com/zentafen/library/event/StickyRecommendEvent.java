/*
 * Event wrapping a list of recommended users. The list reference is stored and returned as given,
 * not copied.
 */
package com.zentafen.library.event;

import com.zentafen.library.entity.BaseUserInfo;

import java.util.ArrayList;

public class StickyRecommendEvent {
    private ArrayList<BaseUserInfo> recommendUsers;

    public StickyRecommendEvent(ArrayList<BaseUserInfo> recommendUsers) {
        this.recommendUsers = recommendUsers;
    }

    public ArrayList<BaseUserInfo> getRecommendUsers() {
        return recommendUsers;
    }
}
