/*
 * Checks the in-web overlay in the overlays-a article at pager position 7. Box 81 loads markup
 * from the unzipped issue with a base URL in its web folder, and box 82 loads a remote URL. A drag
 * over 81 leaves the pager where it is, while the same drag over 82 turns it back one article. An
 * InWebOverlay also keeps its id, width and map flag through a parcel.
 */
package com.quavomex.buttonview.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quavomex.buttonview.customviews.MyWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

public class InWebOverlayTest extends OverlayAJobBase {

    @Test
    public void inWebShowsALocalAndARemotePage() throws Exception {
        openArticle(7);
        File root = new File(host.app.getExternalCacheDir(), "Issue_33/Unzipped/overlays-a");

        // find searches the box's subtree depth first and returns the first MyWebView. The equal
        // heights show that the web view fills its box.
        MyWebView local = find(page().findViewById(81), MyWebView.class);
        assertEquals(page().findViewById(81).getHeight(), local.getHeight());
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(local).getLastLoadDataWithBaseURL();
        assertEquals("file://" + root.getPath() + "/web/", loaded.baseUrl);
        assertTrue(loaded.data, loaded.data.contains("<h1>Local page</h1>"));

        MyWebView remote = find(page().findViewById(82), MyWebView.class);
        assertEquals(page().findViewById(82).getWidth(), remote.getWidth());
        assertEquals("https://publisher.example/web/page1.html", shadowOf(remote).getLastLoadedUrl());
    }

    @Test
    public void onlyAPageWithUserInteractionKeepsTheSwipe() throws Exception {
        openArticle(7);

        host.drag(page().findViewById(81), 250, 0, 10);
        host.advance(1000);
        // The pager is still at 7, so the local page took the drag.
        assertEquals(7, reader.mPager.getCurrentItem());

        host.drag(page().findViewById(82), 250, 0, 10); // userInteraction="NO": the reader pages
        host.advance(1000);
        // Over box 82 the same drag reaches the pager, which moves from 7 to 6.
        assertEquals(6, reader.mPager.getCurrentItem());
    }

    @Test
    public void webPageKeepsItsIdBoxAndMapFlagThroughAParcel() {
        InWebOverlay web = new InWebOverlay();
        web.id = 81;
        web.w = 500;
        web.isMapOverlay = true;
        // parcelled writes the overlay to a parcel and reads it back. The id, the width w and
        // isMapOverlay must all come through.
        InWebOverlay back = parcelled(web);
        assertEquals(81, back.id);
        assertEquals(500, back.w, 0);
        assertTrue(back.isMapOverlay);
    }
}
