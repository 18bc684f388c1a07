package com.android.billingclient.api;

import java.util.List;

/**
 * Stands in for the Play billing listener of a product details query.
 */
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
