package com.google.ads.mediation.admob;

/**
 * Stands in for the AdMob mediation adapter; the app only uses the class as the key of its ad
 * request extras.
 */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
