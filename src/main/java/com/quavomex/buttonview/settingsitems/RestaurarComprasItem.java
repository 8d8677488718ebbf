/*
 * Restore-purchases entry with the same string, name and view id as ResetPurchasesItem, but with
 * isIntent left at its default of false; it has no intent and no action.
 */
package com.quavomex.buttonview.settingsitems;

import android.content.Context;
import android.content.Intent;

import com.quavomex.buttonview.R;

public class RestaurarComprasItem extends SettingsItem {
    public RestaurarComprasItem(Context context){
        super(context);
        string_id = R.string.nav_restore_purchases;
        // Shares the key "nav_restore_purchases", so in a map keyed by name, like those in
        // AllDrawerOptions, one of the two would replace the other.
        name="nav_restore_purchases";
        id=R.id.drawer_reset_purchase;
    }
    @Override
    public Intent getOpenSocialNetworkIntent(Context context) {
        return null;
    }

    @Override
    public void settingsItem(Context context, boolean checked) {

    }


}
