package com.zalveren.pianosymbol.util;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalveren.pianosymbol.R;

/**
 * The AdMob interstitial shared by every screen: created once at start-up by createAds, then
 * shown and reloaded through any new AdsManager.
 */
public class AdsManager {

    private static InterstitialAd interstitialAd;

    public void createAds(Activity activity) {
        interstitialAd = new InterstitialAd(activity.getApplicationContext());
        interstitialAd.setAdUnitId(activity.getString(R.string.id_full_admob));
        reloadAdsAdmob();
    }

    public InterstitialAd getAds() {
        return interstitialAd;
    }

    public void reloadAdsAdmob() {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
