/*
 * Taps link overlays in overlays-a. In article 5, link 61 scrolls the article one screen down, and
 * link 62 turns the pager to article 4, where flip card 53 exists. In article 6, link 72 sends a
 * chooser that wraps a SEND mail intent. Link 71 opens a browser whose web view takes drags, so
 * the reader stays on article 6.
 */
package com.quavomex.buttonview.overlays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quavomex.buttonview.customviews.ArticleScrollView;
import com.quavomex.buttonview.customviews.MyWebView;

import org.junit.Test;

public class LinkOverlayTest extends OverlayAJobBase {

    @Test
    public void linkPageScrollsAndLinkAppJumpsToTheArticle() throws Exception {
        openArticle(5);
        // The page's first child is the article's scroll view. One page of it is screen_height
        // tall.
        ArticleScrollView scroll = (ArticleScrollView) page().getChildAt(0);

        tap(61); // linkPage [1]: the article's second page
        // Page index 1 times screen_height is the expected offset. For example, a height of 1024
        // gives scrollY 1024.
        assertEquals(scroll.screen_height, scroll.getScrollY());

        tap(62); // linkApp [4, 0]: the flip card article
        assertEquals(4, reader.mPager.getCurrentItem());
        // View 53 is found here only if the flip card article is now the page shown.
        assertNotNull(page().findViewById(53));
    }

    @Test
    public void mailLinkSendsAMail() throws Exception {
        openArticle(6);

        tap(72);
        // The host records outgoing intents in order, so the last one comes from the mail link.
        Intent chooser = host.externalIntents.get(host.externalIntents.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the SEND intent in EXTRA_INTENT, and its recipients arrive as a
        // String array in EXTRA_EMAIL.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"editor@publisher.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** The reader's InAppBrowserTest opens the browser and uses its bar; here: the page in it. */
    @Test
    public void webLinkBrowserTakesTheUsersGestures() throws Exception {
        openArticle(6);
        tap(71);
        // The browser is the page's second child. Its MyWebView is dug out of that subtree.
        MyWebView web = find(page().getChildAt(1), MyWebView.class);
        assertEquals("https://publisher.example/web/page1.html", shadowOf(web).getLastLoadedUrl());

        host.drag(web, -250, 0, 10); // the page in the browser, not the reader behind it
        host.advance(1000);
        // The pager is still at 6, so the drag stayed in the browser's page.
        assertEquals(6, reader.mPager.getCurrentItem());
    }
}
