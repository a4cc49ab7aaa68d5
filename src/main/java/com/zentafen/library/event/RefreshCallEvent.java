/*
 * Mutable event holding a balance and a number of chat seconds. Both start at 0 until their
 * setters fill them.
 */
package com.zentafen.library.event;

public class RefreshCallEvent {
    private int balance;
    private int canChatSeconds;

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getCanChatSeconds() {
        return canChatSeconds;
    }

    public void setCanChatSeconds(int canChatSeconds) {
        this.canChatSeconds = canChatSeconds;
    }
}
