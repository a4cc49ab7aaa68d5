/*
 * Maps the four call outcomes to the fixed integer codes 1 to 4, which getCmdType returns.
 */
package com.zentafen.library.entity;

public enum CallRecordEnum {
    Cancelled(1), //发起方取消
    Rejected(2),//接收方拒绝通话
    NoResponse(3),//无人接听
    Connected(4);//通话已建立

    private int cmdType;

    CallRecordEnum(int cmdType) {
        this.cmdType = cmdType;
    }

    public int getCmdType() {
        return cmdType;
    }
}
