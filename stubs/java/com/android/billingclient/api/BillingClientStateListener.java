package com.android.billingclient.api;

/**
 * Stands in for the Play billing connection listener.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
