/*
 * Immutable event that carries only a target id, set at construction.
 */
package com.zentafen.library.event;

public class CallRecordMsgEvent {
    private String targetId;

    public CallRecordMsgEvent(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }
}
