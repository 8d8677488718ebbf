/*
 * Checks the reader's top bar. A double tap shows Index, Overview, Reset and Close. Index and
 * Reset move the pager, Overview opens a screen that Back leaves, and Close ends the reader. A
 * second case checks that media playback still follows the visible page after a reset jump.
 */
package com.quavomex.buttonview.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.NewOverviewActivity;
import com.quavomex.buttonview.activities.PortraitInterpreterActivity;

import org.junit.Test;

import java.util.Arrays;

import stubhost.Host;

public class TopBarTest extends ReaderJobBase {

    @Test
    public void doubleTapBringsTheBarWithIndexOverviewResetAndClose() throws Exception {
        open("reader", 0);
        doubleTap();
        assertTrue(Host.texts(reader).containsAll(Arrays.asList("Index", "Overview", "Reset", "Close")));

        host.click(barButton(R.id.top_bar_index)); // the summary page is article 2
        host.advance(1000);
        assertEquals(1, reader.mPager.getCurrentItem());

        host.click(barButton(R.id.top_bar_reset));
        host.advance(1000);
        assertEquals(0, reader.mPager.getCurrentItem());

        host.click(barButton(R.id.top_bar_overview));
        // Back from the overview must return to the same portrait reader, not start a new one.
        host.current(NewOverviewActivity.class);
        host.pressBack();
        host.current(PortraitInterpreterActivity.class);

        host.click(barButton(R.id.top_bar_close));
        // With the reader closed, no activity is left on top.
        assertNull(host.current());
    }

    /** Reset (as an overview pick) jumps pages; the pager must keep stopping the media it leaves. */
    @Test
    public void afterResetSwipingStillPlaysOnlyTheVisiblePage() throws Exception {
        // The test starts on article 2, so the reset has to jump back to position 0 before the
        // media checks.
        open("reader", 1);
        host.click(barButton(R.id.top_bar_reset));
        host.advance(1000);
        assertTrue(playing(0, 12));
        assertFalse(playing(1, 22));

        swipe(-1);
        assertEquals(1, reader.mPager.getCurrentItem());
        assertTrue(playing(1, 22));
        assertFalse(playing(0, 12));
    }
}
