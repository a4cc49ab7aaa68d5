package com.zentafen.library.entity;

/**
 * A MsgTask row: a message task of one type run for a pair of users, and when.
 */
public class MsgTaskInfo {
    private long id;
    private int type;
    private long time;
    private String myId;
    private String objId;

    /**
     * A new task; id and time are set when it is stored.
     */
    public MsgTaskInfo(int type, String myId, String objId) {
        this.type = type;
        this.myId = myId;
        this.objId = objId;
    }

    public MsgTaskInfo(long id, int type, long time, String myId, String objId) {
        this(type, myId, objId);
        this.id = id;
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public String getMyId() {
        return myId;
    }

    public String getObjId() {
        return objId;
    }
}
