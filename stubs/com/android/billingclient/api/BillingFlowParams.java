// Stand-in for Google Play Billing (no Play store here): answers unpaid, members the app calls only.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    final String accountId, profileId;
    final List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams(String accountId, String profileId, List<ProductDetailsParams> productDetailsParamsList) {
        this.accountId = accountId;
        this.profileId = profileId;
        this.productDetailsParamsList = productDetailsParamsList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String accountId, profileId;
        private List<ProductDetailsParams> productDetailsParamsList;

        public Builder setObfuscatedAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            this.profileId = profileId;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(accountId, profileId, productDetailsParamsList);
        }
    }

    /**
     * The product to buy and, for a subscription, the offer chosen.
     */
    public static final class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            /**
             * Each subscription here has one offer, so the token picks nothing.
             */
            public Builder setOfferToken(String offerToken) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
