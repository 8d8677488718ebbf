package com.quavomex.buttonview.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.quavomex.buttonview.classes.Issue;
import com.quavomex.buttonview.classes.Language;

/**
 * One private preference file holds the app settings and three entries per issue. The issue URL
 * maps to its version, ISSUE_RT plus the URL holds the resolution flag, and ISSUE_INDEX plus
 * issue_id holds the last viewed index.
 */
public class SharedPrefUtils {

    private SharedPreferences sharedpreferences;
    String APP_VERSION = "app_version";
    String APP_LANGUAGE = "app_lang";
    String DRAWER_MANUAL_STATE = "drawer_manual_state";
    String DRAWER_RECENT_POST_STATE = "drawer_recent_post_state";
    String ISSUE_RT = "_rt_*";
    String ISSUE_INDEX = "_index_*";
    String SHARED_PREFERENCES = "shared_preferences";

    public SharedPrefUtils(Context context) {
        sharedpreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * An issue counts as downloaded once its URL key exists, which addIssueToPreference writes.
     */
    public boolean isIssueDownloaded (Issue issue) {
        return sharedpreferences.contains(issue.url);
    }

    public void removeIssueFromSharedPreferences(Issue issue) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.remove(issue.url);
        // The index is keyed by issue_id, while the other two entries are keyed by URL.
        editor.remove(ISSUE_INDEX + issue.issue_id);  // remove the index of the issue
        if (sharedpreferences.contains(ISSUE_RT + issue.url)) {  // could not be set
            editor.remove(ISSUE_RT + issue.url);
        }
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        editor.commit();
    }

    public void addIssueToPreference(Activity activity, Issue issue) {
        // An existing entry is never overwritten, so the stored version stays old. Remove the
        // issue first to record a newer version.
        if (!sharedpreferences.contains(issue.url)) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(issue.url, issue.vers);
            // Stores "1" when the device has high resolution, otherwise "0".
            editor.putString(ISSUE_RT + issue.url, DeviceUtils.hasHighResolution(activity) ? "1" : "0");
            editor.commit();
        }
    }

    public void addChosenLanguage(String language){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(APP_LANGUAGE, language);
        editor.commit();
    }

    public void setManualState(boolean open) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(DRAWER_MANUAL_STATE,open);
        editor.commit();
    }

    public boolean getManualState() {
        return sharedpreferences.getBoolean(DRAWER_MANUAL_STATE, true);  // the manual state is by default open
    }

    public void setRecentPostsState(boolean open){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(DRAWER_RECENT_POST_STATE, open);
        editor.commit();
    }

    public boolean getRecentPostsState() {
        return sharedpreferences.getBoolean(DRAWER_RECENT_POST_STATE, true);  // the recent posts state is by default open
    }

    public String getChosenLanguage() {
        return sharedpreferences.getString(APP_LANGUAGE, Language.ALL_LANGUAGE);
    }

    public String getAppVersion() {
        return sharedpreferences.getString(APP_VERSION, "");
    }

    public void addAppVersionToPreference(Context context) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(APP_VERSION, AppUtilities.getAppVersion(context));
        editor.commit();
    }

    public String getOldIssueVersion(Issue issue) {
        return sharedpreferences.getString(issue.url, "");
    }

    public boolean thereIsAnIssueUpdate(Issue issue) {
        // Also true for an issue never stored, because the default "" differs from any non-empty
        // vers. A null vers also counts as an update.
        return !getOldIssueVersion(issue).equals(issue.vers); // new and old versions are not equal
    }

    /**
     * Returns the stored resolution type of the issue ("1" high, "0" otherwise), or null if none was stored.
     */
    public String getIssueRT(Activity activity, Issue issue) {
        return sharedpreferences.getString(ISSUE_RT + issue.url, null);
    }

    // ---------## functions to get and set a preference of the issue-----------------------------------------------------
    /**
     * if the issue has not a preference for the latest index of the issue, 0 is returned by default to get the first
     * article of the issue
     *
     * @param issue the issue being viewed
     * @return the latest index of the viewed issue
     */
    public int getLatestIssueIndex(Issue issue) {
        return sharedpreferences.getInt(ISSUE_INDEX + issue.issue_id, 0);
    }

    /**
     * the function saves the latest index of the issue being viewed to the shared preferences
     *
     * @param issue_id
     * @param value
     */
    public void setLatestIssueIndex(String issue_id, int value) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(ISSUE_INDEX + issue_id, value);
        editor.commit();
    }
}
