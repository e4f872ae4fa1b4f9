package com.facebook.ads;

/** Stand-in for the Facebook Audience Network ad handed to the callbacks. */
public interface Ad {
}
