package com.lordavia.core.ad.analytics;

import android.util.Log;

/**
 * Stand-in for the analytics service: it sends nothing and only writes each page and event to
 * the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static Analytics instance;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void trackPage(String page) {
        Log.d(TAG, "page: " + page);
    }

    public void trackEvent(String category, String action, String label) {
        Log.d(TAG, "event: " + category + " / " + action + " / " + label);
    }
}
