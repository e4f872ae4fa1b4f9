package com.android.billingclient.api;

/** Stand-in for a Play Billing purchase; the stand-in client never makes one. */
public class Purchase {
}
