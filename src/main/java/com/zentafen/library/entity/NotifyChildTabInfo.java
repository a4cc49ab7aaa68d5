/*
 * Carries a child tab index and, if given, the main tab it belongs to. The empty and one-argument
 * constructors leave tabType null, and the empty one also leaves childTab at 0.
 */
package com.zentafen.library.entity;

/**
 * Event asking a main tab to show one of its child tabs.
 */
public class NotifyChildTabInfo {
    private int childTab;
    private MainTabType tabType;

    public NotifyChildTabInfo() {
    }

    public NotifyChildTabInfo(int childTab) {
        this.childTab = childTab;
    }

    public NotifyChildTabInfo(int childTab, MainTabType tabType) {
        this.childTab = childTab;
        this.tabType = tabType;
    }

    public int getChildTab() {
        return childTab;
    }

    public void setChildTab(int childTab) {
        this.childTab = childTab;
    }

    public MainTabType getTabType() {
        return tabType;
    }

    public void setTabType(MainTabType tabType) {
        this.tabType = tabType;
    }
}
