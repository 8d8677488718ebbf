package com.quavomex.buttonview.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen and system helpers shared by the activities.
 */
public class DeviceUtils {

    /**
     * From this density on (xhdpi, 320 dpi) the device gets the high-resolution content ("rt"=1).
     */
    private static final int HIGH_RESOLUTION_DENSITY = DisplayMetrics.DENSITY_XHIGH;

    /**
     * Hides the navigation and status bars (sticky immersive mode): a swipe from the edge shows
     * them for a moment, then they hide again. Needs a window, so call it after super.onCreate.
     */
    public static void removeBottomBar(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The full display size in pixels (the navigation bar is hidden, so it counts as screen).
     */
    public static DisplayMetricsWithoutNavBar getScreenSize(Activity activity) {
        DisplayMetricsWithoutNavBar displayMetrics = new DisplayMetricsWithoutNavBar();
        displayMetrics.calculateNavigationBarSize(activity);
        return displayMetrics;
    }

    /**
     * The full display height in pixels in the current orientation.
     */
    public static int getScreenHeight(Activity activity) {
        return getScreenSize(activity).fullHeight;
    }

    /**
     * true on xhdpi screens and denser: such devices get the high-resolution issue content.
     */
    public static boolean hasHighResolution(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi >= HIGH_RESOLUTION_DENSITY;
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
