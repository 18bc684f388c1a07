package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stands in for the Google Analytics tracker: hits are accepted and sent nowhere.
 */
public final class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> hit) {
    }
}
