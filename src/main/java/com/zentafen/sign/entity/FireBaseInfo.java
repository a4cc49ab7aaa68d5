package com.zentafen.sign.entity;

/**
 * A third-party sign-in (Google, Facebook, visitor) as sent to frLogin: the identity token goes
 * out as "identity"; the open id and nickname are kept for the register screen.
 */
public class FireBaseInfo {

    private String idToken;
    private String openId;
    private String nickName;
    private int identityType;

    public FireBaseInfo(String idToken, String openId, String nickName, int identityType) {
        this.idToken = idToken;
        this.openId = openId;
        this.nickName = nickName;
        this.identityType = identityType;
    }

    public FireBaseInfo(String idToken, int identityType) {
        this(idToken, null, null, identityType);
    }

    public FireBaseInfo(int identityType) {
        this(null, null, null, identityType);
    }

    public String getIdToken() {
        return idToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickName() {
        return nickName;
    }

    public int getIdentityType() {
        return identityType;
    }
}
