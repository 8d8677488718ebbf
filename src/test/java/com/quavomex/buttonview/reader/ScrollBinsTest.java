package com.quavomex.buttonview.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.quavomex.buttonview.customviews.MyScrollView;

import org.junit.Test;

public class ScrollBinsTest extends ReaderJobBase {

    /**
     * Long Read is four pages tall, paged: image 31 on its first page, image 32 and audio 33
     * (autoStart) on its last.
     */
    @Test
    public void scrollingFillsAndEmptiesTheBinsAndSnapsToPages() throws Exception {
        open("reader", 2);
        MyScrollView scroll = page(2).getArticleScrollView();
        int pageHeight = scroll.screen_height;
        host.advanceUntil(() -> image(31) != null);
        assertNull(image(32));
        assertFalse(playing(2, 33));

        // a slow drag of 0.6 page, let go: the article snaps to its second page
        host.drag(scroll, 0, -pageHeight * 0.6f, 60);
        host.advance(1000);
        assertEquals(pageHeight, scroll.getScrollY());

        for (int i = 0; i < 2; i++) {
            host.drag(scroll, 0, -pageHeight * 0.6f, 60);
            host.advance(1000);
        }
        assertEquals(scroll.getChildAt(0).getHeight() - scroll.getHeight(), scroll.getScrollY()); // the end
        host.advanceUntil(() -> image(32) != null);
        assertNull(image(31));
        assertTrue(playing(2, 33));

        for (int i = 0; i < 3; i++) {
            host.drag(scroll, 0, pageHeight * 0.6f, 60);
            host.advance(1000);
        }
        assertEquals(0, scroll.getScrollY());
        assertFalse(playing(2, 33));
        host.advanceUntil(() -> image(31) != null);
        assertNotNull(image(31));
        assertNull(image(32));
    }

    /** Paging: a short quick flick turns one page, a short slow drag falls back to the page. */
    @Test
    public void aShortFlickTurnsAPageAShortSlowDragSnapsBack() throws Exception {
        open("reader", 2);
        MyScrollView scroll = page(2).getArticleScrollView();
        int pageHeight = scroll.screen_height;

        host.drag(scroll, 0, -pageHeight * 0.3f, 3);
        host.advance(1000);
        assertEquals(pageHeight, scroll.getScrollY());

        host.drag(scroll, 0, pageHeight * 0.3f, 40);
        host.advance(1000);
        assertEquals(pageHeight, scroll.getScrollY());
    }

    private Object image(int id) {
        return ((ImageView) page(2).getView().findViewById(id)).getDrawable();
    }
}
