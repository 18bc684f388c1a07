package com.android.billingclient.api;

/**
 * Stands in for the Play billing purchase flow parameters. The stand-in flow ends as cancelled
 * whatever the product, so the product is not kept.
 */
public final class BillingFlowParams {

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
