package com.zentafen.library.entity;

/**
 * Today's flash chat use, cached as JSON under a per-day key. An empty cache ("{}") gives
 * nowCount 0 and the default daily maximum.
 */
public class FlashRuleInfo {
    private int maxCount = 3;
    private int nowCount;
    private long lastFlashTime;

    public int getMaxCount() {
        return maxCount;
    }

    public int getNowCount() {
        return nowCount;
    }

    public void setNowCount(int nowCount) {
        this.nowCount = nowCount;
    }

    public void setLastFlashTime(long lastFlashTime) {
        this.lastFlashTime = lastFlashTime;
    }
}
