package com.facebook.ads;

/** Stand-in for the Facebook Audience Network error; the stand-in ads never fail. */
public class AdError {

    public String getErrorMessage() {
        return "";
    }
}
