package com.zentafen.message.entity;

import com.zentafen.library.entity.ObjectUserInfo;

/**
 * A new match ("newMatchesLists"); placeFlag marks the empty slots MatchesAdapter fills the strip
 * with.
 */
public class MatchInfo {
    /**
     * 匹配记录ID
     */
    private String id;
    private ObjectUserInfo userInfo;
    private transient boolean placeFlag;

    public MatchInfo() {
    }

    public MatchInfo(boolean placeFlag) {
        this.placeFlag = placeFlag;
    }

    public String getId() {
        return id;
    }

    public ObjectUserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isPlaceFlag() {
        return placeFlag;
    }
}
