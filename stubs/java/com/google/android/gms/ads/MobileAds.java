package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stands in for the AdMob SDK entry point: there is nothing to start.
 */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
