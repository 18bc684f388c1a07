package com.google.android.gms.ads;

/**
 * Stands in for the AdMob banner size; the stand-in banner draws nothing, so a size is a name.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
