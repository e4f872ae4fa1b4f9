package com.facebook.ads;

import android.content.Context;

/** Stand-in for the Facebook Audience Network entry point: no network, nothing to start. */
public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
