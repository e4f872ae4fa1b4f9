package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/** Stand-in for the Google Mobile Ads SDK entry point: no network, nothing to start. */
public class MobileAds {

    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }

    /** The obfuscated start-up with a listener, told at once that it has completed. */
    public static void a(Context context, InitCompleteListener listener) {
        listener.a();
    }
}
