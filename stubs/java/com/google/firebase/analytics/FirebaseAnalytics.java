package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Stands in for Firebase Analytics: events are accepted and sent nowhere.
 */
public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Unlike Firebase Analytics, the event name and params are neither checked nor logged.
     */
    public void logEvent(String name, Bundle params) {
    }

    /** Names of event parameters. */
    public static final class Param {

        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String INDEX = "index";
        public static final String SUCCESS = "success";
        public static final String VALUE = "value";

        private Param() {
        }
    }
}
