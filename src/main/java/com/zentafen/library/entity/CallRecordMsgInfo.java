/*
 * Holds a call record message: a command type code, the id of the executor, and a call time. The
 * call time is set separately after construction and stays null until setCallTime runs.
 */
package com.zentafen.library.entity;

public class CallRecordMsgInfo {

    private int cmdType;
    private String executorId;
    private String callTime;

    public CallRecordMsgInfo(int cmdType, String executorId) {
        this.cmdType = cmdType;
        this.executorId = executorId;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public int getCmdType() {
        return cmdType;
    }

    public String getCallTime() {
        return callTime;
    }

    public String getExecutorId() {
        return executorId;
    }
}
