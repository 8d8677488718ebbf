/*
 * Checks that autoStart audio follows the visible page as the pager is swiped back and forth.
 */
package com.quavomex.buttonview.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SwipeMediaTest extends ReaderJobBase {

    /** Article 1 plays audio 12, article 2 audio 22 (both autoStart): only the page shown plays. */
    @Test
    public void onlyTheVisiblePagesMediaPlays() throws Exception {
        open("reader", 0);
        assertTrue(playing(0, 12));
        assertFalse(playing(1, 22));

        // swipe(-1) drags leftwards by 0.6 of the pager width, which turns to the next article.
        swipe(-1);
        assertEquals(1, reader.mPager.getCurrentItem());
        assertTrue(playing(1, 22));
        assertFalse(playing(0, 12));

        swipe(1);
        assertEquals(0, reader.mPager.getCurrentItem());
        assertTrue(playing(0, 12));
        assertFalse(playing(1, 22));
    }
}
