package com.zentafen.library.entity;

/**
 * The profile fields sent as JSON in the IM user info's extra, beside the id, name and avatar.
 */
public class SimpleUserInfo extends BaseUserInfo {
}
