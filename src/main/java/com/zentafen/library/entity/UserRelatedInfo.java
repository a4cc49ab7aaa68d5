/*
 * Carries the look of two dialog buttons, with a label, a colour resource and a background
 * resource for each, through plain getters and setters. It is Serializable, so the whole set can
 * be put into an Intent or Bundle extra. Fields that are never set stay 0 for the ints and null
 * for the texts.
 */
package com.zentafen.library.entity;

import java.io.Serializable;

/**
 * The two buttons of UserRelatedDialog: text, text colour (a colour res) and background (a
 * drawable res) of each.
 */
public class UserRelatedInfo implements Serializable {
    /**
     * Fields ending in 1 belong to the first button, and fields ending in 2 belong to the second.
     */
    private String butTxt1;
    private int butTxtColor1;
    private int butBgResId1;
    private String butTxt2;
    private int butTxtColor2;
    private int butBgResId2;

    public String getButTxt1() {
        return butTxt1;
    }

    public void setButTxt1(String butTxt1) {
        this.butTxt1 = butTxt1;
    }

    public int getButTxtColor1() {
        return butTxtColor1;
    }

    public void setButTxtColor1(int butTxtColor1) {
        this.butTxtColor1 = butTxtColor1;
    }

    public int getButBgResId1() {
        return butBgResId1;
    }

    public void setButBgResId1(int butBgResId1) {
        this.butBgResId1 = butBgResId1;
    }

    public String getButTxt2() {
        return butTxt2;
    }

    public void setButTxt2(String butTxt2) {
        this.butTxt2 = butTxt2;
    }

    public int getButTxtColor2() {
        return butTxtColor2;
    }

    public void setButTxtColor2(int butTxtColor2) {
        this.butTxtColor2 = butTxtColor2;
    }

    public int getButBgResId2() {
        return butBgResId2;
    }

    public void setButBgResId2(int butBgResId2) {
        this.butBgResId2 = butBgResId2;
    }
}
