/*
 * Mutable holder pairing an integer result code with an extra string, with plain accessors and no
 * validation.
 */
package com.zentafen.interact.entity;

public class CallMsgInfo {

    private String extra;

    private int resultCode;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
