/*
 * Holds one coin pack as read from the server; only productPrice has a setter, so every other
 * field keeps whatever the parsed response put there.
 */
package com.zentafen.pay.entity;

/**
 * One coin pack from the coins-products request. The price text is filled from the store.
 */
public class CoinsProductInfo {

    /**
     * The discount and the price are kept as text, not numbers, so they are shown as given.
     */
    private String productId, customProductId, productPrice, iconName, discountPercentage;
    private int coins, awardCoins;

    public String getProductId() {
        return productId;
    }

    public String getCustomProductId() {
        return customProductId;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getIconName() {
        return iconName;
    }

    public String getDiscountPercentage() {
        return discountPercentage;
    }

    public int getCoins() {
        return coins;
    }

    public int getAwardCoins() {
        return awardCoins;
    }
}
