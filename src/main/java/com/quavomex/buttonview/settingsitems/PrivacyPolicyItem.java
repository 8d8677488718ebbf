/*
 * Drawer entry whose intent opens the privacy policy link from AppUtilities in a viewer; selecting
 * it as a setting does nothing.
 */
package com.quavomex.buttonview.settingsitems;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.utils.AppUtilities;

public class PrivacyPolicyItem extends SettingsItem {
    public PrivacyPolicyItem(Context context){
        super(context);
        string_id = R.string.nav_privacy_policy;
        name = "nav_privacy_policy";
        id = R.id.privacy_policy_id;
        isIntent = true;
    }

    @Override
    public Intent getOpenSocialNetworkIntent(Context context) {
        // Uri.parse does no validation, so a malformed link only shows up when the intent is
        // started.
        String  link = AppUtilities.getPrivacyPolicyLink(context);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));
        return intent;
    }

    @Override
    public void settingsItem(Context context,  boolean optionSelected) {

    }
}
