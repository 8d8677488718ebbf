/*
 * Sends app and reading events to Amplitude through one shared instance that getInstance creates
 * on first use. The constructor checks for a configured key, and only then reads it and
 * initializes Amplitude with foreground tracking and a platform user property. Each event method
 * builds its JSON properties with addProperty and logs only when a key was found, so without one
 * every event call does nothing.
 */
package com.quavomex.buttonview.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.amplitude.api.Amplitude;

import org.json.JSONException;
import org.json.JSONObject;

public class Statistics {

    /**
     * Null unless a key is configured; read only inside initializeAnalytics.
     */
    private String AMPLITUDE_API_KEY;
    private boolean hasAmplitude;
    /**
     * Built with the first caller's context; the contexts of later callers are ignored.
     */
    private static Statistics mStatistics;

    static String ARTICLE_VIEWS = "Article Views";
    static String ISSUE_VIEWS = "Issue Views";
    static String ARTICLE_KEY = "Article";
    static String ISSUE_KEY = "Issue";
    static String ARTICLE_NUMBER = "Article Number";
    static String OPEN_APP = "Open App";
    static String APP_INSTALLS = "App Installs";
    static String ISSUE_DOWNLOADS = "Issue Downloads";
    static String APP_UPDATES = "App Updates";
    static String VIEWER_PLATFORM = "Viewer Platform";

    private Statistics(Context context) {
        hasAmplitude = AppUtilities.hasAmplitudeKey(context);
        if (hasAmplitude) {
            AMPLITUDE_API_KEY = AppUtilities.getAmplitudeKey(context);
        }
        initializeAnalytics(context);
    }

    /**
     * Synchronized so two first callers on different threads cannot each build and initialize an
     * instance.
     */
    public static synchronized Statistics getInstance(Context context) {
        if (mStatistics == null) {
            mStatistics = new Statistics(context);
        }
        return mStatistics;
    }

    public void appInstalled(){
        if (hasAmplitude) {
            Amplitude.getInstance().logEvent(APP_INSTALLS);
        }
    }

    public void appOpened() {
        if (hasAmplitude) {
            Amplitude.getInstance().logEvent(OPEN_APP);
        }
    }

    public void appUpdated() {
        if (hasAmplitude) {
            Amplitude.getInstance().logEvent(APP_UPDATES);
        }
    }

    public void issueDownloaded(String issue) {
        if (hasAmplitude) {
            JSONObject properties = new JSONObject();
            // Issue names are upper-cased, so values that differ only in case are reported as one;
            // a null issue would throw here.
            addProperty(properties, ISSUE_KEY, issue.toUpperCase());
            Amplitude.getInstance().logEvent(ISSUE_DOWNLOADS, properties);
        }
    }

    public void issueViewed(String issue) {
        if (hasAmplitude) {
            JSONObject properties = new JSONObject();
            addProperty(properties, ISSUE_KEY, issue.toUpperCase());
            Amplitude.getInstance().logEvent(ISSUE_VIEWS, properties);
        }
    }

    public void articleViewed(String issue, String article_title, int article_index) {
        if (hasAmplitude) {
            JSONObject properties = new JSONObject();
            addProperty(properties, ISSUE_KEY, issue.toUpperCase());
            addProperty(properties, ARTICLE_KEY, article_title);
            // The int overload stores the index as a JSON number, not as a string.
            addProperty(properties, ARTICLE_NUMBER, article_index);
            Amplitude.getInstance().logEvent(ARTICLE_VIEWS, properties);
        }
    }

    private void addToBundle(Bundle params, String key, String value) {
        params.putString(key, value);
    }

    private void addToBundle(Bundle params, String key, Integer value) {
        params.putInt(key, value);
    }

    private void print(String who, String value) {
        System.out.print("STATISTICS: -->\t");
        System.out.print(who);
        System.out.print("\t");
        System.out.println(value);
    }

    private void print(String who, String what, String event_value) {
        System.out.print("STATISTICS: -->\t");
        System.out.print(who);
        System.out.print("\t");
        System.out.print(what);
        System.out.print("\t");
        System.out.println(event_value);
    }

    private void print(String who, String what, int event_value) {
        System.out.print("STATISTICS: -->\t");
        System.out.print(who);
        System.out.print("\t");
        System.out.print(what);
        System.out.print("\t");
        System.out.println(event_value);
    }

    private void initializeAnalytics(Context context) {
        System.out.print("STATISTICS: INITIALIZE\t");
        System.out.println(context.getPackageName());
        if (hasAmplitude) {
            // The context is cast to Activity to reach its Application, so when a key exists the
            // first getInstance call must be given an Activity or this throws ClassCastException.
            Amplitude.getInstance().initialize(context, AMPLITUDE_API_KEY).enableForegroundTracking(((Activity) context).getApplication());
            JSONObject properties = new JSONObject();
            // Set as a user property, so it is attached to the user rather than to each event.
            addProperty(properties, VIEWER_PLATFORM, "Android");
            Amplitude.getInstance().setUserProperties(properties);
        }
    }

    /**
     * A JSONException is swallowed: the event is still logged, only without this property.
     */
    private void addProperty(JSONObject properties, String key, String value) {
        try {
            properties.put(key, value);
        } catch (JSONException e) {
        }
    }

    private void addProperty(JSONObject properties, String key, int value) {
        try {
            properties.put(key, value);
        } catch (JSONException e) {
        }
    }
}
