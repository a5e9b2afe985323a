/* Stand-in for Google Play Billing, which needs the Play Store on the device: no store is here, so every
 * purchase is answered as not made (BILLING_UNAVAILABLE) on the main thread. See README. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingClient {

    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    /** Told the result of a purchase: the response code and, when paid, the purchase token. */
    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, String purchaseToken);
    }

    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The product id is ignored here; the real method takes BillingFlowParams and returns a
     * BillingResult, while this one returns nothing.
     */
    public void launchBillingFlow(Activity activity, String productId) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(BILLING_UNAVAILABLE, null));
    }
}
