package com.google.android.gms.ads;

/** Stand-in for the listener told that the Mobile Ads start-up (MobileAds.a) has completed. */
public interface InitCompleteListener {
    void a();
}
