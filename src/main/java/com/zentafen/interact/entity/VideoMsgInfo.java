/*
 * Models one message in a video chat room, built either as a gift message or as a text message. A
 * gift message holds the gift and its user. A text message holds a system flag and the original
 * text. Neither constructor sets translationTxt, so it stays null until the setter is called.
 */
package com.zentafen.interact.entity;

import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.GiftInfo;

/**
 * 视频聊天室消息封装
 */
public class VideoMsgInfo {
    /**
     * 礼物信息
     */
    private GiftInfo giftInfo;

    /**
     * 用户信息
     */
    private BaseUserInfo userInfo;

    /**
     * 系统消息
     */
    private boolean isSystemMsg;

    /**
     * 原始消息内容
     */
    private String originalTxt;

    /**
     * 翻译后的消息内容
     */
    private String translationTxt;

    /**
     * Gift form: isSystemMsg stays false and both text fields stay null.
     */
    public VideoMsgInfo(GiftInfo giftInfo, BaseUserInfo userInfo) {
        this.giftInfo = giftInfo;
        this.userInfo = userInfo;
    }

    /**
     * Text form: giftInfo and userInfo stay null, so readers must check for null before using
     * them.
     */
    public VideoMsgInfo(boolean isSystemMsg, String originalTxt) {
        this.isSystemMsg = isSystemMsg;
        this.originalTxt = originalTxt;
    }

    public GiftInfo getGiftInfo() {
        return giftInfo;
    }

    public void setGiftInfo(GiftInfo giftInfo) {
        this.giftInfo = giftInfo;
    }

    public BaseUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(BaseUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isSystemMsg() {
        return isSystemMsg;
    }

    public void setSystemMsg(boolean systemMsg) {
        isSystemMsg = systemMsg;
    }

    public String getOriginalTxt() {
        return originalTxt;
    }

    public void setOriginalTxt(String originalTxt) {
        this.originalTxt = originalTxt;
    }

    public String getTranslationTxt() {
        return translationTxt;
    }

    public void setTranslationTxt(String translationTxt) {
        this.translationTxt = translationTxt;
    }
}
