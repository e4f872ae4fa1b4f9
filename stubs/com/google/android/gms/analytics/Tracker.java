package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Stand-in for the Google Analytics tracker: hits go to the log. */
public class Tracker {

    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Log.d("GoogleAnalytics", String.valueOf(hit));
    }
}
