/*
 * Base type for drawer settings entries: subclasses fill the public fields in their constructors
 * and provide an optional intent and the action taken on selection.
 */
package com.quavomex.buttonview.settingsitems;

import android.content.Context;
import android.content.Intent;

public abstract class SettingsItem {
    public String name;
    public int string_id;
    public boolean isIntent;
    public boolean istoggle;
    public int id;
    public abstract Intent getOpenSocialNetworkIntent(Context context);

    /**
     * The context argument is not stored or used here.
     */
    public SettingsItem(Context context) {

    }
  
    /**
     * set carries the toggle state; the non-toggle subclasses ignore it.
     */
    public abstract void settingsItem(Context context, boolean set);
}
