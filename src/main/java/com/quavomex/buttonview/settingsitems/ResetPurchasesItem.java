/*
 * Drawer entry for restoring purchases, flagged as an intent item, that supplies no intent and
 * does nothing when selected.
 */
package com.quavomex.buttonview.settingsitems;

import android.content.Context;
import android.content.Intent;

import com.quavomex.buttonview.R;

public class ResetPurchasesItem extends SettingsItem {
    public ResetPurchasesItem(Context context) {
        super(context);
        string_id = R.string.nav_restore_purchases;
        id = R.id.drawer_reset_purchase;
        name = "nav_restore_purchases";

        isIntent = true;
    }

    @Override
    public Intent getOpenSocialNetworkIntent(Context context) {
        return null;
    }

    @Override
    public void settingsItem(Context context, boolean checked) {

    }
}
