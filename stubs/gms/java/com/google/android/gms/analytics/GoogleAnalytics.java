/*
 * A plain stand-in for Google Play services' analytics service (Google Analytics), which is not
 * served, so the app's code can run. It is not Google's library: it holds only the members the app
 * calls. Trackers write each hit to the Android log (tag "Tracker") instead of sending it.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out one shared instance; newTracker ignores the tracking id, under which Google's trackers
 * report hits.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
