// Stand-in for Google Play Billing (no Play store here): answers unpaid, members the app calls only.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Plain details of one product, priced from the stand-in's own table. A one-time product has a
 * one-time offer; a subscription has one offer with one pricing phase.
 */
public final class ProductDetails {
    /**
     * The stand-in's prices in micros of USD, by product id; any other id costs DEFAULT_MICROS.
     * Tests may read it.
     */
    public static final Map<String, Long> PRICE_MICROS = Map.of(
            "vip_1_m", 9_990_000L,
            "vip_3_m", 23_990_000L,
            "vip_6_m", 35_990_000L,
            "delay_1_m", 9_990_000L,
            "coins_100", 990_000L,
            "coins_call_pack", 1_990_000L,
            "beginners_pack", 2_990_000L,
            "coins_500", 4_990_000L,
            "coins_1200", 9_990_000L);
    public static final long DEFAULT_MICROS = 4_990_000L;

    private final String productId;
    final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    /**
     * The price text shown for a product, e.g. "$9.99".
     */
    public static String formattedPrice(String productId) {
        return String.format(Locale.US, "$%.2f", priceMicros(productId) / 1e6);
    }

    public static long priceMicros(String productId) {
        return PRICE_MICROS.getOrDefault(productId, DEFAULT_MICROS);
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Null for a subscription.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails(productId) : null;
    }

    /**
     * Null for a one-time product.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType) ? Collections.singletonList(new SubscriptionOfferDetails(productId)) : null;
    }

    /**
     * A price of the table, as the offers and phases give it.
     */
    static class Price {
        private final String productId;

        Price(String productId) {
            this.productId = productId;
        }

        public String getFormattedPrice() {
            return formattedPrice(productId);
        }

        public long getPriceAmountMicros() {
            return priceMicros(productId);
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }
    }

    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(String productId) {
            super(productId);
        }
    }

    public static final class PricingPhase extends Price {
        PricingPhase(String productId) {
            super(productId);
        }
    }

    public static final class PricingPhases {
        private final String productId;

        PricingPhases(String productId) {
            this.productId = productId;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase(productId));
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String productId;

        SubscriptionOfferDetails(String productId) {
            this.productId = productId;
        }

        public String getOfferToken() {
            return productId + "-base";
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(productId);
        }
    }
}
