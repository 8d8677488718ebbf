package com.quavomex.buttonview.socialmedia;

import android.content.Context;
import android.content.res.Resources;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.utils.AppUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The social networks of config.xml. Three parallel string-arrays describe them, in drawer order:
 * social_networks (names: "blog", "instagram", "youtube", ...), social_network_links (the page a
 * drawer entry opens, empty for none) and social_network_feeds (one feed URL, empty for none).
 * The "blog" feed is the RSS feed of the rss_feed_url_* strings, one per language
 * (AppUtilities.getRssFeedLanguages). A "youtube" feed that is not a URL is a user name, read
 * from Constants.YOUTUBE_FEED_URL + name.
 *
 * Only "blog" (RSS), "instagram" (JSON) and "youtube" (Atom) have feed readers (FeedView), so
 * only these three get feed URLs: FeedView waits for one answer per network with a feed.
 */
public class SocialMediaUtilities {

    public static final String BLOG = "blog";
    public static final String INSTAGRAM = "instagram";
    public static final String YOUTUBE = "youtube";

    private static final String DEFAULT_LANGUAGE = "default";

    /**
     * Every configured network, keyed by its name, in config order.
     */
    public static HashMap<String, SocialMedia> getFeedFromSocialMedia(Context context) {
        Resources resources = context.getResources();
        String[] names = resources.getStringArray(R.array.social_networks);
        String[] links = resources.getStringArray(R.array.social_network_links);
        String[] feeds = resources.getStringArray(R.array.social_network_feeds);

        HashMap<String, SocialMedia> socialMediaHashMap = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();
            if (name.length() == 0) {
                continue;
            }
            String link = valueAt(links, i);
            String feed = valueAt(feeds, i);

            HashMap<String, String> feedUrls = new HashMap<>();
            switch (name) {
                case BLOG:
                    feedUrls.putAll(AppUtilities.getRssFeedLanguages(context));
                    if (feed != null && !feedUrls.containsKey(DEFAULT_LANGUAGE)) {
                        feedUrls.put(DEFAULT_LANGUAGE, feed);
                    }
                    break;
                case INSTAGRAM:
                    if (feed != null) {
                        feedUrls.put(DEFAULT_LANGUAGE, feed);
                    }
                    break;
                case YOUTUBE:
                    if (feed != null) {
                        feedUrls.put(DEFAULT_LANGUAGE, feed.contains("://") ? feed : Constants.YOUTUBE_FEED_URL + feed);
                    }
                    break;
                default:
                    // no feed reader for this network: a drawer link only
            }
            socialMediaHashMap.put(name, new SocialMedia(name, link, feedUrls));
        }
        return socialMediaHashMap;
    }

    /**
     * Names of the networks that have a page to open, in drawer order.
     */
    public static ArrayList<String> getListOfDrawerItems(Context context) {
        Resources resources = context.getResources();
        String[] names = resources.getStringArray(R.array.social_networks);
        String[] links = resources.getStringArray(R.array.social_network_links);

        ArrayList<String> drawerItems = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();
            if (name.length() > 0 && valueAt(links, i) != null && !drawerItems.contains(name)) {
                drawerItems.add(name);
            }
        }
        return drawerItems;
    }

    /**
     * true when any of the networks has a feed.
     */
    public static boolean hasFeed(HashMap<String, SocialMedia> socialMediaHashMap) {
        if (socialMediaHashMap == null) {
            return false;
        }
        for (SocialMedia socialMedia : socialMediaHashMap.values()) {
            if (hasFeed(socialMedia)) {
                return true;
            }
        }
        return false;
    }

    /**
     * true when socialMedia exists and has at least one feed URL (FeedView's own count rule).
     */
    public static boolean hasFeed(SocialMedia socialMedia) {
        return socialMedia != null && socialMedia.getFeedUrls() != null && socialMedia.getFeedUrls().size() > 0;
    }

    /**
     * The trimmed item at index, or null when it is missing or empty.
     */
    private static String valueAt(String[] values, int index) {
        if (values == null || index >= values.length || values[index] == null) {
            return null;
        }
        String value = values[index].trim();
        return value.length() == 0 ? null : value;
    }
}
