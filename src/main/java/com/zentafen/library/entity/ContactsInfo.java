package com.zentafen.library.entity;

/**
 * One row of a contacts list: the other user.
 */
public class ContactsInfo {
    private ObjectUserInfo userInfo;

    public ObjectUserInfo getUserInfo() {
        return userInfo;
    }
}
