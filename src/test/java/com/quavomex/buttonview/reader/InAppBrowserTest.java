/*
 * Checks the reader's in-app browser from start to finish. A tap on the link button in the first
 * article fills that page's web placeholder with a browser view. The test then drives its back,
 * forward, open-in-browser and close controls, reading the WebView's URL after each one. Link taps
 * in the page go through the WebView client's shouldOverrideUrlLoading, so the client's own
 * override is what loads the second page.
 */
package com.quavomex.buttonview.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quavomex.buttonview.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class InAppBrowserTest extends ReaderJobBase {

    private static final String PAGE1 = "https://publisher.example/web/page1.html";
    private static final String PAGE2 = "https://publisher.example/web/page2.html";

    /** Contents has a linkWeb button (23) to PAGE1. */
    @Test
    public void linkWebOpensTheBrowserWithBackForwardOpenInBrowserAndClose() throws Exception {
        open("reader", 1);
        ViewGroup placeholder = page(1).webViewPlaceholder;
        host.tap(page(1).getView().findViewById(23));
        host.advance(400);
        // The browser view is the placeholder's first child, and the WebView is the first child of
        // its second child; the casts below rely on that layout order.
        ViewGroup browser = (ViewGroup) placeholder.getChildAt(0);
        WebView web = (WebView) ((ViewGroup) browser.getChildAt(1)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(PAGE1, web.getUrl());
        // Robolectric's WebView loads nothing: the test plays the engine's history
        shadow.pushEntryToHistory(web.getUrl());

        shadow.getWebViewClient().shouldOverrideUrlLoading(web, PAGE2); // a link tapped in the page
        assertEquals(PAGE2, web.getUrl());
        shadow.pushEntryToHistory(web.getUrl());
        host.click(browser.findViewById(R.id.browser_back_id));
        assertEquals(PAGE1, web.getUrl());
        host.click(browser.findViewById(R.id.browser_forward_id));
        assertEquals(PAGE2, web.getUrl());

        host.click(browser.findViewById(R.id.browser_open_browser_id));
        // The open button fires an external VIEW intent; the newest captured intent is the one it
        // sent.
        Intent view = host.externalIntents.get(host.externalIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PAGE2, view.getDataString());

        host.click(browser.findViewById(R.id.browser_close_id));
        // Close must empty the placeholder and destroy the WebView, not only hide it.
        assertEquals(0, placeholder.getChildCount());
        assertTrue(shadow.wasDestroyCalled());
    }
}
