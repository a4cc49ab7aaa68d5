// Stand-in for Google Play Billing (no Play store here): answers unpaid, members the app calls only.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The connection sets up at once, details come back for every product asked, and a purchase flow
 * ends with USER_CANCELED unless a test armed one purchase (approveNextPurchase). Results arrive
 * later on the main thread, as from the store.
 */
public final class BillingClient {
    /** The account's purchases by token, until consumed. */
    private static final Map<String, Purchase.Receipt> OWNED = new LinkedHashMap<>();
    /** Product id of every purchase token this stand-in issued. */
    private static final Map<String, String> ISSUED = new ConcurrentHashMap<>();
    private static boolean approveNext;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * For tests only: the next purchase flow ends paid, with a purchase of the product asked.
     */
    public static void approveNextPurchase() {
        approveNext = true;
    }

    /**
     * The product id a purchase token was issued for by this stand-in, or null if it issued none.
     */
    public static String issuedProduct(String purchaseToken) {
        return purchaseToken == null ? null : ISSUED.get(purchaseToken);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * Nothing is held open.
     */
    public void endConnection() {
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            list.add(new ProductDetails(product.zza(), product.productType));
        }
        handler.post(() -> detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase.Receipt receipt : OWNED.values()) {
            if (receipt.productType.equals(params.productType)) {
                list.add(new Purchase(new Gson().toJson(receipt), ""));
            }
        }
        handler.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    /**
     * The flow opens (OK); its end goes to the PurchasesUpdatedListener: USER_CANCELED, or, when
     * armed, OK with a new purchase (ITEM_ALREADY_OWNED if the product is still owned).
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        int code = BillingResponseCode.USER_CANCELED;
        List<Purchase> purchases = null;
        if (approveNext) {
            approveNext = false;
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
            if (!owns(details.getProductId())) {
                code = BillingResponseCode.OK;
                purchases = Collections.singletonList(issue(details, params));
            }
        }
        BillingResult result = new BillingResult(code);
        List<Purchase> bought = purchases;
        handler.post(() -> listener.onPurchasesUpdated(result, bought));
        return new BillingResult(BillingResponseCode.OK);
    }

    private boolean owns(String productId) {
        for (Purchase.Receipt receipt : OWNED.values()) {
            if (receipt.productId.equals(productId)) return true;
        }
        return false;
    }

    private Purchase issue(ProductDetails details, BillingFlowParams params) {
        Purchase.Receipt receipt = new Purchase.Receipt();
        receipt.purchaseToken = UUID.randomUUID().toString();
        receipt.orderId = "GPA." + UUID.randomUUID();
        receipt.packageName = context.getPackageName();
        receipt.productId = details.getProductId();
        receipt.productType = details.productType;
        receipt.purchaseTime = System.currentTimeMillis();
        receipt.obfuscatedAccountId = params.accountId;
        receipt.obfuscatedProfileId = params.profileId;
        OWNED.put(receipt.purchaseToken, receipt);
        ISSUED.put(receipt.purchaseToken, receipt.productId);
        return new Purchase(new Gson().toJson(receipt), "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        Purchase.Receipt receipt = OWNED.get(params.purchaseToken);
        if (receipt != null) receipt.acknowledged = true;
        BillingResult result = new BillingResult(receipt != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        handler.post(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }

    /**
     * A consumed purchase leaves the account, so the product can be bought again.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase.Receipt receipt = OWNED.remove(params.purchaseToken);
        BillingResult result = new BillingResult(receipt != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        handler.post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The stand-in has no pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
