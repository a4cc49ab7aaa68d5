/*
 * Event holding a count and the bottom-menu tab it belongs to, both of which setters can change
 * after construction.
 */
package com.zentafen.library.event;

import com.zentafen.library.entity.MainTabType;

/**
 * Description: 主页消息小红点信息
 */

public class MainNotifyInfo {
    /**
     * 底部菜单index
     */
    private MainTabType tabType;

    /**
     * 显示的数量
     */
    private int count;

    /**
     * With this constructor tabType stays null, so a receiver calling getTabType must handle a
     * missing tab.
     */
    public MainNotifyInfo(int count) {
        this.count = count;
    }

    public MainNotifyInfo(MainTabType tabType, int count) {
        this.tabType = tabType;
        this.count = count;
    }

    public MainTabType getTabType() {
        return tabType;
    }

    public void setTabType(MainTabType tabType) {
        this.tabType = tabType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
