package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import S0.f_2;

/** Stand-in for the Google Mobile Ads banner: an empty view that accepts a request. */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    /** The obfuscated load with the other request type. */
    public void a(f_2 request) {
    }
}
