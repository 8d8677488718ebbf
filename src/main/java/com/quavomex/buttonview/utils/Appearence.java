package com.quavomex.buttonview.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.quavomex.buttonview.R;

/**
 * Colours of the app's look, taken from resources so a flavor can change them.
 */
public class Appearence {

    /**
     * Colour of the text and of the outlines drawn in the same colour (IOSButton's stroke).
     */
    public static int getFontColor(Context context) {
        return ContextCompat.getColor(context, R.color.fontColor);
    }

    /**
     * Background of the drawer layout on systems older than API 20.
     */
    public static int getMenuBackgroundColor(Context context) {
        return ContextCompat.getColor(context, R.color.appearance_menu_background);
    }
}
