package com.zentafen.library.entity;

/**
 * The JSON carried in a text message's extra. type 2 ends VIP, type 3 starts it; value is the
 * payload of such a notice. originTxt and translationTxt hold a message and its translation.
 */
public class ExtraMsgInfo {
    private int type;
    private String value;
    private String originTxt;
    private String translationTxt;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getOriginTxt() {
        return originTxt;
    }

    public void setOriginTxt(String originTxt) {
        this.originTxt = originTxt;
    }

    public String getTranslationTxt() {
        return translationTxt;
    }

    public void setTranslationTxt(String translationTxt) {
        this.translationTxt = translationTxt;
    }
}
