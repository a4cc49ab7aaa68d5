package com.zentafen.room.entity;

import com.zentafen.library.entity.BaseUserInfo;

/**
 * A member shown in a video room; the fields are those of BaseUserInfo.
 */
public class RoomUserInfo extends BaseUserInfo {
}
