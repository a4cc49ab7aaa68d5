package com.zentafen.library.entity;

/**
 * A dictionary row: keyId and key identify it, value holds its text (often a JSON list).
 */
public class KeyValue {
    private int keyId;
    private String key;
    private String value;

    public KeyValue() {
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
