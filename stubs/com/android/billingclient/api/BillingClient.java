package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Play Billing client (1.x calls): the store is never reached, so setup reports
 * the service unavailable and every purchase flow ends with no purchase.
 */
public class BillingClient {

    public static class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class BillingResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 2;
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Reports SERVICE_UNAVAILABLE at once; the real client connects to the store first.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.SERVICE_UNAVAILABLE);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown; the listener gets null purchases.
        listener.onPurchasesUpdated(BillingResponse.SERVICE_UNAVAILABLE, null);
        return BillingResponse.SERVICE_UNAVAILABLE;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
