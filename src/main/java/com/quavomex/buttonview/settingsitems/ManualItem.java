/*
 * Toggle entry that turns the manual on or off. The new state is saved to shared preferences, kept
 * in optionSelected and passed to MenuActivity.
 */
package com.quavomex.buttonview.settingsitems;

import android.content.Context;
import android.content.Intent;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;
import com.quavomex.buttonview.utils.SharedPrefUtils;

public class ManualItem extends ToggleMenuItem {
    public ManualItem(Context context, boolean optionSelected){
        super(context, optionSelected);
        istoggle=true;
        string_id = R.string.nav_show_manual;
        name = "nav_show_manual";
        id = R.id.drawer_manual_id;
    }
    @Override
    public Intent getOpenSocialNetworkIntent(Context context) {
        return null;
    }

    @Override
    public void settingsItem(Context context,boolean checked) {
        // The stored state is what AllDrawerOptions passes in as optionSelected the next time this
        // item is built.
        SharedPrefUtils sharedPrefUtils=new SharedPrefUtils(context);
        sharedPrefUtils.setManualState(checked);
        this.optionSelected=checked;
        ((MenuActivity) context).hideShowManual(checked);
    }
}
