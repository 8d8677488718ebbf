/*
 * Stand-in for the Google Play in-app billing service (the Play Store app's In-app Billing,
 * reached through its IInAppBillingService), which is not rebuilt here. Written from this
 * project's only caller, billingutils.Billing; no Google code.
 *
 * It answers "not purchased" for every SKU: a purchase flow ends unpaid. The one exception is
 * the owned set, which is package-private: only the tests' helper in this package
 * (src/test/java/com/android/vending/billing/stub/TestPurchases) fills it, so that what comes
 * after a purchase can be tested. Neither the app nor the stand-ins hold a way to mark a SKU owned.
 */
package com.android.vending.billing.stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's handle on the billing service: set up, ask whether a SKU is owned, buy a SKU, pass on
 * activity results, dispose.
 */
public class InAppBillingHelper {

    public interface OnSetupFinishedListener {
        void onSetupFinished(boolean success);
    }

    public interface OnPurchaseFinishedListener {
        /**
         * @param purchased true when the SKU is owned after the flow
         */
        void onPurchaseFinished(boolean purchased, String sku);
    }

    /** SKUs marked owned by the tests' helper (TestPurchases); empty otherwise. */
    static final Set<String> OWNED_SKUS = new HashSet<>();

    private boolean setupDone;
    private boolean disposed;

    public InAppBillingHelper(Context context) {
    }

    /**
     * Connecting to the service always works here.
     */
    public void startSetup(OnSetupFinishedListener listener) {
        checkNotDisposed();
        setupDone = true;
        if (listener != null) {
            listener.onSetupFinished(true);
        }
    }

    /**
     * Whether the user owns sku. false for every SKU, except those the tests marked owned.
     */
    public boolean isOwned(String sku) {
        checkSetupDone();
        if (sku == null) {
            return false;
        }
        synchronized (OWNED_SKUS) {
            return OWNED_SKUS.contains(sku);
        }
    }

    /**
     * Buys sku. The real service shows the store's purchase screen and answers through the
     * activity's onActivityResult; the stand-in has no store to show, so it answers at once, and
     * the answer is the owned state: not purchased unless the tests marked the SKU owned.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        checkSetupDone();
        boolean purchased = isOwned(sku);
        if (listener != null) {
            listener.onPurchaseFinished(purchased, sku);
        }
    }

    /**
     * The stand-in starts no activity, so no result is its own: always false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("Billing helper was disposed of");
        }
    }

    private void checkSetupDone() {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up");
        }
    }
}
