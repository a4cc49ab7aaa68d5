// Stand-in for Google Play Billing (no Play store here): answers unpaid, members the app calls only.
package com.android.billingclient.api;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

/**
 * A purchase as the store reports it: a snapshot of its receipt JSON. The stand-in signs nothing,
 * so the signature is empty.
 */
public final class Purchase {
    private final String originalJson, signature;
    private final Receipt receipt;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.receipt = new Gson().fromJson(originalJson, Receipt.class);
    }

    /**
     * The stand-in has no pending purchases.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return receipt.acknowledged;
    }

    public List<String> getProducts() {
        return Collections.singletonList(receipt.productId);
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return receipt.purchaseToken;
    }

    public int getQuantity() {
        return receipt.quantity;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    /**
     * The receipt JSON, with the store's key names (purchaseState 0 = purchased).
     */
    static final class Receipt {
        String orderId, packageName, productId, purchaseToken, obfuscatedAccountId, obfuscatedProfileId;
        long purchaseTime;
        int purchaseState, quantity = 1;
        boolean acknowledged;
        /** ProductType of the product; kept out of the JSON. */
        transient String productType;
    }
}
