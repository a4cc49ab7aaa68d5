package com.zentafen.library.entity;

/**
 * The main tabs, posted as MainTabType[] events to ask a tab to refresh. value is shared state
 * on the constant, e.g. the id of a user to drop from the Card tab; it stays until set again.
 */
public enum MainTabType {
    All, Card, Contacts, Me, Message, Room, Search;

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
