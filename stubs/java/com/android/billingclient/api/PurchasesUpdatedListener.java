package com.android.billingclient.api;

import java.util.List;

/**
 * Stands in for the Play billing listener told the outcome of a purchase flow.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
