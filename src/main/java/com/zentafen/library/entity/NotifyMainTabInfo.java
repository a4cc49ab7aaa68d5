/*
 * Pairs a main tab number with the child tab kept by NotifyChildTabInfo, which receives the child
 * tab and the optional MainTabType through super.
 */
package com.zentafen.library.entity;

public class NotifyMainTabInfo extends NotifyChildTabInfo {
    private int mainTab;

    /**
     * The no-arg form passes 0 to the parent and leaves mainTab at its default of 0.
     */
    public NotifyMainTabInfo() {
        super(0);
    }

    public NotifyMainTabInfo(int childTab, int mainTab) {
        super(childTab);
        this.mainTab = mainTab;
    }

    public NotifyMainTabInfo(int childTab, MainTabType tabType, int mainTab) {
        super(childTab, tabType);
        this.mainTab = mainTab;
    }

    public int getMainTab() {
        return mainTab;
    }

    public void setMainTab(int mainTab) {
        this.mainTab = mainTab;
    }

    public void setMainChildTab(int mainTab, int childTab) {
        setMainTab(mainTab);
        setChildTab(childTab);
    }
}
