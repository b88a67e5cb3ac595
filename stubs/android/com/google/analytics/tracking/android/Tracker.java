/*
 * Stand-in for Google Analytics v3's Tracker: hits are merged with the values set on the tracker
 * and written to the log under the tag "GAv3" instead of being sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final String trackingId;

    private final GoogleAnalytics analytics;

    private final Map<String, String> values = new HashMap<String, String>();

    Tracker(String trackingId, GoogleAnalytics analytics) {
        this.trackingId = trackingId;
        this.analytics = analytics;
    }

    public synchronized void set(String key, String value) {
        values.put(key, value);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(values);
        hit.putAll(params);
        hit.put("&tid", trackingId);
        if (!analytics.isDryRun()) {
            Log.i("GAv3", "hit " + hit);
        }
    }
}
