package com.android.vending.billing.stub;

/**
 * Tests only: marks a SKU owned (or not) in the billing stand-in, so that what comes after a
 * purchase can be tested. It lies among the tests alone; the app can't reach the owned set.
 */
public final class TestPurchases {

    private TestPurchases() {
    }

    public static void setOwned(String sku, boolean owned) {
        synchronized (InAppBillingHelper.OWNED_SKUS) {
            if (owned) {
                InAppBillingHelper.OWNED_SKUS.add(sku);
            } else {
                InAppBillingHelper.OWNED_SKUS.remove(sku);
            }
        }
    }
}
