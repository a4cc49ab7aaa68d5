/*
 * Plan option holding a month count, its display text, a tag, a price and either an offer string
 * or a give-away count, with values set only through the constructors.
 */
package com.zentafen.pay.entity;

public class UpgradeInfo {

    private int month, giveAway;
    private String tag, offer, price, monthTxt;

    /**
     * Leaves giveAway at its default of 0.
     */
    public UpgradeInfo(int month, String monthTxt, String tag, String offer, String price) {
        this.tag = tag;
        this.offer = offer;
        this.price = price;
        this.month = month;
        this.monthTxt = monthTxt;
    }

    /**
     * Chosen when the fourth argument is an int; offer then stays null.
     */
    public UpgradeInfo(int month, String monthTxt, String tag, int giveAway, String price) {
        this.tag = tag;
        this.price = price;
        this.month = month;
        this.giveAway = giveAway;
        this.monthTxt = monthTxt;
    }

    public int getMonth() {
        return month;
    }

    public String getMonthTxt() {
        return monthTxt;
    }

    public String getTag() {
        return tag;
    }

    public String getOffer() {
        return offer;
    }

    public String getPrice() {
        return price;
    }

    public int getGiveAway() {
        return giveAway;
    }
}
