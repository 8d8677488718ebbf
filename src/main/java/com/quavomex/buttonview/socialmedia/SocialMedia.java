package com.quavomex.buttonview.socialmedia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

/**
 * One configured social network (config.xml): its name (also its key in
 * SocialMediaUtilities.getFeedFromSocialMedia and its drawer label), the page its drawer entry
 * opens, and its feed URLs by language code ("en", "fr", "es", "de", "default").
 */
public class SocialMedia {

    private static final String DEFAULT_LANGUAGE = "default";

    private final String socialName;
    private final String link;
    private final HashMap<String, String> feedUrls;

    public SocialMedia(String socialName, String link, HashMap<String, String> feedUrls) {
        this.socialName = socialName;
        this.link = link;
        this.feedUrls = (feedUrls == null) ? new HashMap<String, String>() : feedUrls;
    }

    public String getSocialName() {
        return socialName;
    }

    /**
     * Feed URL by language code; empty when the network has no feed.
     */
    public HashMap<String, String> getFeedUrls() {
        return feedUrls;
    }

    /**
     * The feed URL for langCode, else the "default" one, else any one; null when there is no feed.
     * A null langCode means "default".
     */
    public String getFeedUrl(String langCode) {
        if (langCode != null && feedUrls.containsKey(langCode)) {
            return feedUrls.get(langCode);
        }
        if (feedUrls.containsKey(DEFAULT_LANGUAGE)) {
            return feedUrls.get(DEFAULT_LANGUAGE);
        }
        for (String url : feedUrls.values()) {
            return url;
        }
        return null;
    }

    /**
     * Opens the network's page. Throws when the network has no page configured (the drawer shows
     * its "not working" message then).
     */
    public Intent getOpenSocialNetworkIntent(Context context) {
        if (link == null || link.trim().length() == 0) {
            throw new IllegalStateException("No link configured for " + socialName);
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim()));
    }
}
