/*
 * Makes the drawer entry that writes a mail to the help address: the constructor sets its label,
 * name and view id and marks it as an intent entry, and getOpenSocialNetworkIntent builds the mail
 * intent.
 */
package com.quavomex.buttonview.settingsitems;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.utils.AppUtilities;

/**
 * Drawer entry that writes a mail to the configured help address (config.xml help_contact).
 */
public class HelpContactItem extends SettingsItem {
    public HelpContactItem(Context context) {
        super(context);
        string_id = R.string.nav_help_contact;
        name = "nav_help_contact";
        id = R.id.drawer_help_contact;
        isIntent = true;
    }

    @Override
    public Intent getOpenSocialNetworkIntent(Context context) {
        String address = AppUtilities.getHelpContactAddress(context);
        // The mailto scheme with ACTION_SENDTO offers only apps that handle mail; the address also
        // goes into EXTRA_EMAIL, and the subject is the app's name.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        return intent;
    }

    @Override
    public void settingsItem(Context context, boolean set) {

    }
}
