/*
 * Checks the reader used for issues that ship both orientations. A configuration change swaps each
 * article between its portrait and landscape version and keeps the pager on the same article. An
 * article picked in the overview rebuilds the pages at that article. After each change the test
 * waits until the adapter's primary item catches up with the pager's current item, and only then
 * reads the page.
 */
package com.quavomex.buttonview.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.NewOverviewActivity;
import com.quavomex.buttonview.activities.RotateInterpreterActivity;

import org.junit.Test;

public class RotationTest extends ReaderJobBase {

    /** dual: each article has an L (1024x768) and a P (768x1024) version. */
    @Test
    public void rotatingSwitchesBetweenThePAndLArticles() throws Exception {
        open("dual", 1);
        assertEquals(RotateInterpreterActivity.class, reader.getClass());
        assertFalse(page(1).article.isHorizontal);

        // Rotating changes the configuration qualifiers. The reader has to rebuild its pages, so
        // the earlier fragments cannot be trusted until the wait below passes.
        host.setQualifiers("+land");
        host.advanceUntil(() -> adapter().primaryItemPosition == reader.mPager.getCurrentItem());
        assertEquals(reader, host.current());
        assertEquals(1, reader.mPager.getCurrentItem());
        // Same position 1, but now the article loaded there is the horizontal version.
        assertTrue(page(1).article.isHorizontal);

        host.setQualifiers("+port");
        host.advanceUntil(() -> adapter().primaryItemPosition == reader.mPager.getCurrentItem());
        assertEquals(1, reader.mPager.getCurrentItem());
        assertFalse(page(1).article.isHorizontal);
    }

    /** The two-orientation reader answers an overview pick by rebuilding its pages at the pick. */
    @Test
    public void overviewPickRebuildsThePagesAtThePickedArticle() throws Exception {
        open("dual", 0);
        host.click(barButton(R.id.top_bar_overview));
        RecyclerView list = host.current(NewOverviewActivity.class).findViewById(R.id.pager);
        // Row 1 is the second article.
        host.click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.miniatureLinLayout));
        host.advanceUntil(() -> adapter().primaryItemPosition == reader.mPager.getCurrentItem());
        assertEquals(reader, host.current());
        assertEquals(1, reader.mPager.getCurrentItem());
        // The title shows that the picked article, not only its index, ended up at position 1.
        assertEquals("Reportaje", page(1).article.title);
        assertFalse(page(1).article.isHorizontal);
    }
}
