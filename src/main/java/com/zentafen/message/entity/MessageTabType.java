package com.zentafen.message.entity;

/**
 * Pages of the message tab, posted on the event bus to refresh them (All refreshes every page).
 */
public enum MessageTabType {
    All, Chats, VideoCall
}
