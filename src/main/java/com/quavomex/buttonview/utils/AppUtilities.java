package com.quavomex.buttonview.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.quavomex.buttonview.BuildConfig;
import com.quavomex.buttonview.R;

import java.util.HashMap;

/**
 * The app's settings. Flags, links and keys come from res/values/config.xml, which each flavor
 * (viewer, single) overlays with only the values that differ. The rest is computed from the
 * device and the installed package.
 */
public class AppUtilities {

    /**
     * Set by MenuActivity.do_install so that showSingleIssue does not start a second install.
     */
    public static boolean alreadyInstalling = false;

    /**
     * Value of "model" for phones, also the name of a phone subfolder inside local issues.
     */
    private static final String DEVICE_MOBILE = "androidMobile";
    private static final String DEVICE_TABLET = "androidTablet";

    /**
     * Smallest width, in dp, from which a device counts as a tablet.
     */
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    public static boolean getIsSingleIssue(Context context) {
        return context.getResources().getBoolean(R.bool.is_single_issue);
    }

    public static boolean getIsViewer(Context context) {
        return context.getResources().getBoolean(R.bool.is_viewer);
    }

    public static boolean hasBilling(Context context) {
        return context.getResources().getBoolean(R.bool.has_billing);
    }

    /**
     * true gives 3:4 (portrait) covers on the newsstand and in the preview, false 4:3.
     */
    public static boolean getMenuPortrait(Context context) {
        return context.getResources().getBoolean(R.bool.menu_portrait);
    }

    /**
     * true lets the reader's pages keep their state (scroll position) while paging.
     */
    public static boolean getSaveFragment(Context context) {
        return context.getResources().getBoolean(R.bool.save_fragment);
    }

    /**
     * true opens every issue at its first page instead of the last page read.
     */
    public static boolean getResetPage(Context context) {
        return context.getResources().getBoolean(R.bool.reset_page);
    }

    public static String getAmplitudeKey(Context context) {
        return context.getResources().getString(R.string.amplitude_key);
    }

    /**
     * An empty key means no analytics at all.
     */
    public static boolean hasAmplitudeKey(Context context) {
        String key = getAmplitudeKey(context);
        return key != null && key.trim().length() > 0;
    }

    public static String getPrivacyPolicyLink(Context context) {
        return context.getResources().getString(R.string.privacy_policy_link);
    }

    public static String getHelpContactAddress(Context context) {
        return context.getResources().getString(R.string.help_contact);
    }

    /**
     * Blog (RSS) feed URL per language code: "en", "fr", "es", "de" and "default". A language
     * whose URL is left empty in config.xml has no key, so its issues use the "default" feed.
     */
    public static HashMap<String, String> getRssFeedLanguages(Context context) {
        Resources resources = context.getResources();
        HashMap<String, String> feedUrls = new HashMap<>();
        putIfNotEmpty(feedUrls, "en", resources.getString(R.string.rss_feed_url_en));
        putIfNotEmpty(feedUrls, "fr", resources.getString(R.string.rss_feed_url_fr));
        putIfNotEmpty(feedUrls, "es", resources.getString(R.string.rss_feed_url_es));
        putIfNotEmpty(feedUrls, "de", resources.getString(R.string.rss_feed_url_de));
        putIfNotEmpty(feedUrls, "default", resources.getString(R.string.rss_feed_url_default));
        return feedUrls;
    }

    private static void putIfNotEmpty(HashMap<String, String> map, String key, String value) {
        if (value != null && value.trim().length() > 0) {
            map.put(key, value.trim());
        }
    }

    /**
     * "androidMobile" on a phone, "androidTablet" on a device whose smallest width is 600 dp or
     * more. Sent to the server as "model" and used as a subfolder name of local issues.
     */
    public static String getDevice(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP) {
            return DEVICE_TABLET;
        }
        return DEVICE_MOBILE;
    }

    /**
     * The installed version name, e.g. "2.0.6". Falls back to BuildConfig when the package
     * manager has none.
     */
    public static String getAppVersion(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null && packageInfo.versionName != null) {
            return packageInfo.versionName;
        }
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The installed version code. Falls back to BuildConfig when the package manager has none.
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null && packageInfo.versionCode != 0) {
            return packageInfo.versionCode;
        }
        return BuildConfig.VERSION_CODE;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * true while the screen is in portrait, the same test as MagazineParser.isVertical.
     */
    public static boolean isVertical(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
