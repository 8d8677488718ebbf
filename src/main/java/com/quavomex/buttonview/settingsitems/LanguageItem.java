/*
 * Drawer settings entry, marked as not an intent item, that asks MenuActivity to show the language
 * choice.
 */
package com.quavomex.buttonview.settingsitems;

import android.content.Context;
import android.content.Intent;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;

public class LanguageItem extends SettingsItem {
    public LanguageItem(Context context){
        super(context);
        string_id = R.string.nav_languages;
        name = "nav_languages";
        id = R.id.drawer_language_id;
        isIntent = false;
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
        ((MenuActivity) context).showLanguages();
    }
}
