package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the Google Analytics hit builders: an event hit is a plain map of its fields.
 */
public final class HitBuilders {

    private HitBuilders() {
    }

    public static final class EventBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("value", String.valueOf(value));
            return this;
        }

        /**
         * Keys here are plain field names; Google Analytics builds hits with parameter keys such
         * as "&ec" and adds the hit type.
         */
        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
