/*
 * A plain stand-in for Google Play services' analytics service (Google Analytics), which is not
 * served, so the app's code can run. It is not Google's library: it holds only the members the app
 * calls. A hit is written to the Android log instead of being sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Unlike Google's Tracker, send neither samples hits nor queues them for batched dispatch.
 */
public class Tracker {

    Tracker() {
    }

    /**
     * Logs the hit at info level under the tag "Tracker", e.g.
     * "{category=Fixtures, action=PureVpn, label=Redirect to Live}".
     */
    public void send(Map<String, String> hit) {
        Log.i("Tracker", String.valueOf(hit));
    }
}
