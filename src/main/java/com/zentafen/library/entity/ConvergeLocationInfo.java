/*
 * Pairs myUser with objUser, both BaseUserInfo objects. The one-argument constructor leaves myUser
 * null, so callers of getMyUser must handle null.
 */
package com.zentafen.library.entity;

public class ConvergeLocationInfo {

    private BaseUserInfo myUser;
    private BaseUserInfo objUser;

    public ConvergeLocationInfo(BaseUserInfo objUser) {
        this.objUser = objUser;
    }

    public ConvergeLocationInfo(BaseUserInfo myUser, BaseUserInfo objUser) {
        this.myUser = myUser;
        this.objUser = objUser;
    }

    public BaseUserInfo getMyUser() {
        return myUser;
    }

    public BaseUserInfo getObjUser() {
        return objUser;
    }
}
