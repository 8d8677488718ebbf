package com.quavomex.buttonview.billingutils;

import com.quavomex.buttonview.classes.Issue;

/**
 * Receives the answer of Billing.onBuyIssueButtonClicked.
 */
public interface BillingListener {
    /**
     * @param isPurchased true when the user owns the issue (already, or by buying it now)
     * @param issue       the issue that was asked about
     */
    void callback(boolean isPurchased, Issue issue);
}
