package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the AdMob ad request: it keeps the network extras given to its builder, and the
 * last request passed to loadAd is kept so a test can read its extras (e.g. the "npa" flag).
 */
public final class AdRequest {

    /** Error code for "no ad to show", which every stand-in load reports. */
    private static final int ERROR_CODE_NO_FILL = 3;

    static AdRequest lastLoaded;

    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    /** The last request given to AdView.loadAd or InterstitialAd.loadAd; for tests only. */
    public static AdRequest getLastLoaded() {
        return lastLoaded;
    }

    /**
     * What every stand-in load does: keeps the request as the last loaded one and reports no fill
     * to the listener on the main looper.
     */
    static void loadNothing(AdRequest request, final AdListener listener) {
        lastLoaded = request;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static final class Builder {

        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(networkExtras));
        }
    }
}
