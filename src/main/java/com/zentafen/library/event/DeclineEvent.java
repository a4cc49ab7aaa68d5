package com.zentafen.library.event;

/**
 * The other side declined a call; dataJson is the call (VideoCallInfo JSON) it declined.
 */
public class DeclineEvent {
    private String dataJson;

    public DeclineEvent(String dataJson) {
        this.dataJson = dataJson;
    }

    public String getDataJson() {
        return dataJson;
    }
}
