/*
 * Drawer settings entry that asks MenuActivity to delete all issues; it supplies no intent of its
 * own.
 */
package com.quavomex.buttonview.settingsitems;

import android.content.Context;
import android.content.Intent;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;

public class EraseAllItem extends SettingsItem {
    public EraseAllItem(Context context) {
        super(context);
        string_id = R.string.nav_delete_all_issues;
        id = R.id.drawer_erase_all_id;
        name = "nav_delete_all_issues";
        isIntent = true;
    }

    @Override
    public Intent getOpenSocialNetworkIntent(Context context) {
        return null;
    }

    /**
     * The context must be a MenuActivity or the cast throws ClassCastException; the checked flag
     * is ignored.
     */
    @Override
    public void settingsItem(Context context,boolean checked) {
        ((MenuActivity) context).eraseAll();
    }
}
