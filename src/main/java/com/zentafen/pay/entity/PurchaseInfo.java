/*
 * Carries one store purchase to the server: either constructor takes the store's product id,
 * signature and raw purchase JSON, with the token optional, and the setters add the quantity, the
 * app's own product id and the target id before it is sent.
 */
package com.zentafen.pay.entity;

/**
 * A store purchase sent for the server's order check; it comes back as the request attach.
 */
public class PurchaseInfo {

    private String productId, signature, originalJson, purchaseToken, customProductId, targetId;
    private int quantity;

    /**
     * Leaves purchaseToken, customProductId and targetId null and quantity 0 until they are set.
     */
    public PurchaseInfo(String productId, String signature, String originalJson) {
        this.productId = productId;
        this.signature = signature;
        this.originalJson = originalJson;
    }

    /**
     * Chains to the three-field constructor, so both paths fill the same base fields.
     */
    public PurchaseInfo(String productId, String signature, String originalJson, String purchaseToken) {
        this(productId, signature, originalJson);
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getCustomProductId() {
        return customProductId;
    }

    public void setCustomProductId(String customProductId) {
        this.customProductId = customProductId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
