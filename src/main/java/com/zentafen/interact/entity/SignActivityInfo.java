package com.zentafen.interact.entity;

import java.util.ArrayList;

/**
 * The daily check-in: whether it runs now, and its days.
 */
public class SignActivityInfo {
    private boolean enable;
    private ArrayList<SignDayInfo> dayInfoList;

    public boolean isEnable() {
        return enable;
    }

    public ArrayList<SignDayInfo> getDayInfoList() {
        return dayInfoList;
    }
}
