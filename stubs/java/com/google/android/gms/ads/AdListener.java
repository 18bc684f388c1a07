package com.google.android.gms.ads;

/**
 * Stands in for the AdMob ad listener. The stand-in ads only ever call onAdFailedToLoad.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
