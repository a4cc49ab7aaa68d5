/*
 * Plain data holder that adds IM-related settings to ObjectUserInfo: locale, activation area,
 * whether the user can be saved, remaining free chats and two further flags. Each is exposed
 * through a getter and setter with no checks.
 */
package com.zentafen.message.entity;

import com.zentafen.library.entity.ObjectUserInfo;

public class RongUserInfo extends ObjectUserInfo {

    /**
     * 时区的语言
     */
    private String locale;
    /**
     * 激活所在区域
     */
    private int activeLocation;

    /**
     * 当前用户 是否可以被搜藏(默认可以被收藏)
     */
    private boolean canContactsFlag = true;

    /**
     * 此目标用户 剩余免费的聊天次数
     */
    private int freeChatNum;

    private boolean callEnable;

    private boolean chatFlag;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public int getActiveLocation() {
        return activeLocation;
    }

    public void setActiveLocation(int activeLocation) {
        this.activeLocation = activeLocation;
    }

    /**
     * Reads true unless set otherwise, because the field starts as true; callEnable and chatFlag
     * start as false.
     */
    public boolean isCanContactsFlag() {
        return canContactsFlag;
    }

    public void setCanContactsFlag(boolean canContactsFlag) {
        this.canContactsFlag = canContactsFlag;
    }

    /**
     * Returned exactly as stored; the setter does no range check.
     */
    public int getFreeChatNum() {
        return freeChatNum;
    }

    public void setFreeChatNum(int freeChatNum) {
        this.freeChatNum = freeChatNum;
    }

    public boolean isCallEnable() {
        return callEnable;
    }

    public void setCallEnable(boolean callEnable) {
        this.callEnable = callEnable;
    }

    public boolean isChatFlag() {
        return chatFlag;
    }

    public void setChatFlag(boolean chatFlag) {
        this.chatFlag = chatFlag;
    }
}
