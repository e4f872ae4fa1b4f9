package com.google.android.gms.ads.reward;

/** Stand-in for the Google Mobile Ads reward. */
public class RewardItem {
}
