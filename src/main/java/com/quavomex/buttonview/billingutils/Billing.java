package com.quavomex.buttonview.billingutils;

import android.app.Activity;
import android.content.Context;

import com.android.vending.billing.stub.InAppBillingHelper;
import com.quavomex.buttonview.classes.Issue;

/**
 * The purchase gate in front of every issue download. An issue is sold under its issue_sku: when
 * the user owns it the download goes ahead at once, otherwise the billing service is asked to sell
 * it, and the listener hears whether it is paid. An issue without a SKU cannot be bought here and
 * is answered as not purchased.
 */
public class Billing {

    /**
     * Request code of the purchase flow, clear of the activity's own codes (1-10, 112).
     */
    public static final int RC_REQUEST = 10001;

    /**
     * The billing service handle; null before initInAppPurchase and after dispose. The activity
     * passes its results to it (handleActivityResult) and disposes of it in onDestroy.
     */
    public InAppBillingHelper mHelper;

    private Activity activity;
    private boolean setupDone;

    public Billing() {
    }

    /**
     * Connects to the billing service for this activity.
     */
    public void initInAppPurchase(Activity activity) {
        this.activity = activity;
        setupDone = false;
        mHelper = new InAppBillingHelper(activity);
        mHelper.startSetup(new InAppBillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(boolean success) {
                setupDone = success;
            }
        });
    }

    /**
     * Answers listener.callback(isPurchased, issue): true when the issue's SKU is owned or has
     * just been bought, false otherwise (no billing service, no SKU, purchase not made).
     */
    public void onBuyIssueButtonClicked(final Issue issue, Context context, final BillingListener listener) {
        if (listener == null) {
            return;
        }
        String sku = (issue == null) ? null : issue.issue_sku;
        if (mHelper == null || !setupDone || sku == null || sku.trim().length() == 0) {
            listener.callback(false, issue);
            return;
        }

        if (mHelper.isOwned(sku)) {
            listener.callback(true, issue);
            return;
        }

        Activity purchaseActivity = (context instanceof Activity) ? (Activity) context : activity;
        mHelper.launchPurchaseFlow(purchaseActivity, sku, RC_REQUEST, new InAppBillingHelper.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(boolean purchased, String purchasedSku) {
                listener.callback(purchased, issue);
            }
        });
    }
}
