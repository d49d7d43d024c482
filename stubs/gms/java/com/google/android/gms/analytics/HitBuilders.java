/*
 * A plain stand-in for Google Play services' analytics service (Google Analytics), which is not
 * served, so the app's code can run. It is not Google's library: it holds only the members the app
 * calls. An event hit is a map of its category, action and label, in that order.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys hits by plain names, unlike Google's builder, which uses Measurement Protocol keys and sets
 * a hit type.
 */
public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> hit = new LinkedHashMap<String, String>();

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

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(hit);
        }
    }
}
