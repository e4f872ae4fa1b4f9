package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Analytics: trackers log their hits, nothing leaves the device. */
public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String propertyId) {
        return new Tracker();
    }
}
