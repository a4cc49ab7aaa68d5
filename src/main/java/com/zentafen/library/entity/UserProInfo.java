package com.zentafen.library.entity;

/**
 * One profile line to show: its title string, the dictionary it uses (a PMDataID id) and the
 * stored value, a comma list of ids.
 */
public class UserProInfo {
    private int titleResId;
    private int dataID;
    private String value;

    public UserProInfo(int titleResId, int dataID, String value) {
        this.titleResId = titleResId;
        this.dataID = dataID;
        this.value = value;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getDataID() {
        return dataID;
    }

    public String getValue() {
        return value;
    }
}
