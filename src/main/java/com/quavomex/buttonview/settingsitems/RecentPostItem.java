/*
 * Toggle entry for the recent posts feed. It stores the new state in shared preferences, keeps it
 * in optionSelected and tells MenuActivity to show or hide the feed.
 */
package com.quavomex.buttonview.settingsitems;

import android.content.Context;
import android.content.Intent;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;
import com.quavomex.buttonview.utils.SharedPrefUtils;

public class RecentPostItem extends ToggleMenuItem {
    public RecentPostItem(Context context, boolean showed) {
        super(context, showed);
        id=R.id.drawer_recent_posts;
        string_id = R.string.nav_show_feed;
        name = "nav_show_feed";
        istoggle = true;
    }

    @Override
    public Intent getOpenSocialNetworkIntent(Context context) {
        return null;
    }

    @Override
    public void settingsItem(Context context,  boolean checked) {
        // getRecentPostsState returns this stored value when AllDrawerOptions next builds the
        // item, and AllDrawerOptions adds the item only when some social network has a feed.
        SharedPrefUtils sharedPrefUtils=new SharedPrefUtils(context);
        sharedPrefUtils.setRecentPostsState(checked);
        this.optionSelected=checked;
        ((MenuActivity) context).hideShowRecentPosts(checked);
    }
}
