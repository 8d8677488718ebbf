/*
 * Checks the newsstand's side drawer, which is opened with the menu icon. The recent-posts
 * preference hides and restores the feed headers above the issue grid and also closes the drawer.
 * The menu icon closes an open drawer, and the share, help, social and privacy entries hand
 * intents to apps outside this one. Those intents are read from host.externalIntents in the order
 * they were sent.
 */
package com.quavomex.buttonview.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;

import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubhost.Host;

public class DrawerTest extends JobTestBase {

    private MenuActivity openDrawer() {
        MenuActivity menu = startNewsstand();
        host.click(menu.findViewById(R.id.menu_icon));
        return menu;
    }

    @Test
    public void recentPostsToggleHidesAndShowsTheFeedHeaders() {
        MenuActivity menu = openDrawer();
        // drawerRow scrolls the drawer list to the row, since only visible rows have views. The
        // switch is kept and clicked twice.
        SwitchCompat toggle = drawerRow(menu, "Show recent posts").findViewById(R.id.preference_item_toggle);
        assertTrue(Host.texts(menu).containsAll(Arrays.asList("Recent posts", "Blog post two", "Recent magazines")));

        host.click(toggle);
        List<String> hidden = Host.texts(menu);
        // None of the three header texts may still show; the list of texts is the failure message.
        assertFalse(hidden.toString(), hidden.contains("Recent posts") || hidden.contains("Blog post two")
                || hidden.contains("Recent magazines"));
        // Toggling the preference also closes the drawer.
        assertFalse(((DrawerLayout) menu.findViewById(R.id.menu_framelayout)).isDrawerOpen(Gravity.START));

        host.click(toggle);
        assertTrue(Host.texts(menu).containsAll(Arrays.asList("Recent posts", "Blog post two", "Recent magazines")));
    }

    /** The latest issue's cover goes out through the FileProvider with the app's store link. */
    @Test
    public void shareTheAppSendsTheLatestCoverAndTheStoreLink() throws Exception {
        MenuActivity menu = openDrawer();
        // Builds the log entry for the latest issue's thumbnail cover. Counting it before and
        // after the click shows that sharing fetches the cover exactly once more.
        String coverGet = "GET publisher.example " + new URL(menu.getLatestIssue().coverimage_thumb_vertical).getPath() + " -> 200";
        int before = Collections.frequency(server.requests(), coverGet);
        host.click(drawerRow(menu, "Share the app"));

        Intent send = host.externalIntents.get(0);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("Read our magazine on your phone: https://play.google.com/store/apps/details?id=com.quavomex.EnduroMag",
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content URI, and the file behind it in the cache's images folder
        // must not be empty.
        assertEquals("content://com.quavomex.EnduroMag/images/share_im.png", image.toString());
        assertTrue(new File(menu.getCacheDir(), "images/share_im.png").length() > 0);
        assertEquals(before + 1, Collections.frequency(server.requests(), coverGet));
    }

    @Test
    public void theMenuIconClosesTheOpenDrawer() {
        MenuActivity menu = openDrawer();
        // Advancing 500 ms lets the drawer's animation finish before its state is read; the same
        // wait follows the second click.
        host.advance(500);
        DrawerLayout drawer = menu.findViewById(R.id.menu_framelayout);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        host.click(menu.findViewById(R.id.menu_icon));
        host.advance(500);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void helpSocialLinkAndPrivacyPolicyOpenOutsideTheApp() {
        MenuActivity menu = openDrawer();
        host.click(drawerRow(menu, "Help and contact"));
        // A menu-icon click follows each row so the drawer is open for the next one. The privacy
        // link is found by its id, not through drawerRow.
        host.click(menu.findViewById(R.id.menu_icon));
        host.click(drawerRow(menu, "facebook"));
        host.click(menu.findViewById(R.id.menu_icon));
        host.click(menu.findViewById(R.id.privacy_policy_tv));

        List<String> opened = new ArrayList<>();
        for (Intent intent : host.externalIntents) opened.add(intent.getAction() + " " + intent.getDataString());
        // The three intents must arrive in click order: a mail to the help address, then two web
        // pages.
        assertEquals("[" + Intent.ACTION_SENDTO + " mailto:help@publisher.example, "
                + Intent.ACTION_VIEW + " https://publisher.example/facebook, "
                + Intent.ACTION_VIEW + " https://publisher.example/privacy]", opened.toString());
    }
}
