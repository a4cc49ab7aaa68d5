package com.zentafen.message.entity;

/**
 * Reply of "syncChatMessages": the free messages left, the coins, and what the chat does next.
 */
public class CostMessageInfo {
    /**
     * 剩余免费消息条数
     */
    private int messageCount;
    private int coins;
    /**
     * 2: coins holds the new balance
     */
    private int type;
    /**
     * 20002 invite a call, 20003 insert a centred message, 20005 send again with extra
     */
    private int resultCode;
    /**
     * ExtraMsgInfo JSON
     */
    private String extra;

    public int getMessageCount() {
        return messageCount;
    }

    public int getCoins() {
        return coins;
    }

    public int getType() {
        return type;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getExtra() {
        return extra;
    }
}
