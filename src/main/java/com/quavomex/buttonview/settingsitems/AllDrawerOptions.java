/*
 * Builds, once per process, the ordered social network entries and settings entries for the
 * navigation drawer. getInstance creates the single instance on first use from the given context,
 * drawer mode and issue list, and every later call returns that same object whatever arguments it
 * receives. Both collections are LinkedHashMaps keyed by name, so entries come back in the order
 * they were inserted.
 */
package com.quavomex.buttonview.settingsitems;

import android.content.Context;

import com.quavomex.buttonview.classes.Issue;
import com.quavomex.buttonview.classes.Language;
import com.quavomex.buttonview.menuitems.DrawerMenuItem;
import com.quavomex.buttonview.socialmedia.SocialMedia;
import com.quavomex.buttonview.socialmedia.SocialMediaUtilities;
import com.quavomex.buttonview.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class AllDrawerOptions {

    private static AllDrawerOptions instance;

    private LinkedHashMap<String, SocialMedia> socialDrawerHashMap = new LinkedHashMap<>();
    private LinkedHashMap<String, SettingsItem> settingsItemHashMap = new LinkedHashMap<>();

    /**
     * Synchronized so two concurrent first calls can't build two instances; arguments passed after
     * the first call have no effect.
     */
    public static synchronized AllDrawerOptions getInstance(Context context, boolean useFullDrawer, ArrayList<Issue> newsstandIssues){
        if(instance==null){
            instance = new AllDrawerOptions(context,useFullDrawer,newsstandIssues);
        }
        return instance;
    }

    public static String getNameText(Context context, DrawerMenuItem drawerMenuItem){
        // A stringId of 0 means there is no string resource, so the plain name is used instead.
        if(drawerMenuItem.stringId != 0){
            return context.getString(drawerMenuItem.stringId);
        }else{
            return drawerMenuItem.name;
        }
    }



    public AllDrawerOptions(Context context, boolean useFullDrawer,ArrayList<Issue> newsstandIssues) {

        ArrayList<Language> avaliable_languages = Language.getLanguages(newsstandIssues);

        // social network items

        ArrayList<String> drawerItems = SocialMediaUtilities.getListOfDrawerItems(context);
        HashMap<String, SocialMedia> socialMediaHashMap = SocialMediaUtilities.getFeedFromSocialMedia(context);


        // Follows the order of drawerItems and keeps only names that have an entry in the feed
        // map; names without one are dropped.
        for (String socialMediaItemName : drawerItems) {
            if (socialMediaHashMap.containsKey(socialMediaItemName)) {
                socialDrawerHashMap.put(socialMediaItemName, socialMediaHashMap.get(socialMediaItemName));
            }
        }

        // settings items

        SharedPrefUtils sharedPrefUtils = new SharedPrefUtils(context);
        ManualItem manualItem = new ManualItem(context, sharedPrefUtils.getManualState());
        RecentPostItem recentPostItem = new RecentPostItem(context, sharedPrefUtils.getRecentPostsState());
        HelpContactItem helpContactItem = new HelpContactItem(context);
        ShareOurAppItem shareOurAppItem = new ShareOurAppItem(context);
        LanguageItem languageItem = new LanguageItem(context);
        ResetPurchasesItem resetPurchasesItem = new ResetPurchasesItem(context);
        EraseAllItem eraseAllItem = new EraseAllItem(context);

        // we add them to the settings item hashmap

        // if there are any social networks with feed we show this option
        // otherwise we hide this option
        if(SocialMediaUtilities.hasFeed(socialMediaHashMap))
            settingsItemHashMap.put(recentPostItem.name, recentPostItem);

        // When the recent posts entry is present it always comes first. Full mode then adds the
        // manual entry and places help before share; the other mode has no manual entry and puts
        // share before help.
        if (useFullDrawer) {
            settingsItemHashMap.put(manualItem.name, manualItem);
            // More than two languages are needed for the language entry; with 0, 1 or 2 it is left
            // out.
            if (avaliable_languages.size() > 2) {
                settingsItemHashMap.put(languageItem.name, languageItem);
            }
            settingsItemHashMap.put(helpContactItem.name, helpContactItem);
            settingsItemHashMap.put(shareOurAppItem.name, shareOurAppItem);
        }else{
            if (avaliable_languages.size() > 2) {
                settingsItemHashMap.put(languageItem.name, languageItem);
            }
            settingsItemHashMap.put(shareOurAppItem.name, shareOurAppItem);
            settingsItemHashMap.put(helpContactItem.name, helpContactItem);
        }
    }

    /**
     * Returns the live map, so changes a caller makes are seen by every later user of the
     * singleton.
     */
    public LinkedHashMap<String, SocialMedia> getSocialNetworkHashMap(){
        return socialDrawerHashMap;
    }

    public LinkedHashMap<String, SettingsItem> getSettingsItemHashMap(){
        return settingsItemHashMap;
    }

    public SettingsItem getSettingsItem(String key){
        return settingsItemHashMap.get(key);
    }

}
