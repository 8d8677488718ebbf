package com.quavomex.buttonview.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Size of the whole display in pixels. The app hides the navigation bar (DeviceUtils
 * .removeBottomBar), so the area the bar would take belongs to the content too: the sizes are
 * those of the real display, not the smaller ones the window manager reports while a bar is
 * counted. Both are 0 until calculateNavigationBarSize has run.
 */
public class DisplayMetricsWithoutNavBar {

    public int fullWidth;
    public int fullHeight;

    public DisplayMetricsWithoutNavBar() {
    }

    /**
     * Reads the real display size of the activity's display, in its current orientation.
     */
    public void calculateNavigationBarSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);

        fullWidth = realMetrics.widthPixels;
        fullHeight = realMetrics.heightPixels;

        // Some displays report no real size; the usable size is the next best.
        if (fullWidth <= 0 || fullHeight <= 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            fullWidth = metrics.widthPixels;
            fullHeight = metrics.heightPixels;
        }
    }
}
