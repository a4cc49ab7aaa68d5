package com.zentafen.library.entity;

import java.util.List;

/**
 * The nearby online count and some of those users, from FIND_NEARBY_STATUS_BAR_URL.
 */
public class OnlineUserInfo {
    private int onlineNum;
    /**
     * Typed with its preference class so Gson can read a "preference" object in each user.
     */
    private List<BasicInfo<BasePreferenceInfo>> onlineUsers;

    public int getOnlineNum() {
        return onlineNum;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<BasicInfo> getOnlineUsers() {
        return (List) onlineUsers;
    }
}
