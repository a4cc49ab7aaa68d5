package com.zentafen.library.entity;

/**
 * The server reply {code, success, data, message}. tag is set locally to the request tag, so a
 * callback can tell its requests apart. Success is isSuccess() with code 200.
 */
public class Result {

    private String tag;
    private boolean success;
    private int code;
    private String data;
    private String message;

    public Result() {
    }

    public Result(String tag, boolean success, int code, String data) {
        this.tag = tag;
        this.success = success;
        this.code = code;
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * The payload, usually JSON. It may be AES text when encryption is on.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
