package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play Billing purchase callback. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
