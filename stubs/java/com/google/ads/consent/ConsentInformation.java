package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the consent SDK's consent information. Nothing is asked from outside: the status
 * is kept in the app's own preferences (file "consent_stand_in"), an update answers that stored
 * status on the main looper, and the user counts as outside the EEA unless a test says otherwise.
 */
public class ConsentInformation {

    private static final String KEY = "consent_status";
    private static volatile boolean inEeaOrUnknown;

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** For tests only: whether the user is taken to be in the EEA (false by default). */
    public static void setRequestLocationInEeaOrUnknown(boolean value) {
        inEeaOrUnknown = value;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus status = getConsentStatus();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(status);
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEeaOrUnknown;
    }

    public void setConsentStatus(ConsentStatus status) {
        context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE).edit()
                .putInt(KEY, status.ordinal()).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.values()[context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE)
                .getInt(KEY, ConsentStatus.UNKNOWN.ordinal())];
    }
}
