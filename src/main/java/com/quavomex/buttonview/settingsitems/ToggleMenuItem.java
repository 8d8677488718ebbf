/*
 * Base for settings entries with an on/off state: optionSelected starts as the value passed in.
 * This class returns no intent and takes no action, so subclasses override settingsItem.
 */
package com.quavomex.buttonview.settingsitems;

import android.content.Context;
import android.content.Intent;

public class ToggleMenuItem extends SettingsItem {
/**
 * The default true is replaced in the constructor, and subclasses update it when the user toggles.
 */
public boolean optionSelected=true;
    public ToggleMenuItem(Context context, boolean optionSelected) {
        super(context);
        this.optionSelected=optionSelected;
    }

    @Override
    public Intent getOpenSocialNetworkIntent(Context context) {
        return null;
    }

    @Override
    public void settingsItem(Context context, boolean checked) {

    }
}
