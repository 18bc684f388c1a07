package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stands in for the AdMob interstitial: it never loads, so isLoaded is false and show does
 * nothing. A load reports onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main looper.
 */
public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.loadNothing(request, listener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
