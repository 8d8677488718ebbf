/*
 * Opens the three-article issue reader at position 2 and checks the page titles. It then swipes to
 * position 1 and leaves with back, which must store 1 under _index_*37 in shared_preferences. A
 * second test writes a page's Article to a Parcel and reads it back through CREATOR, comparing
 * title, overlay order, classes, ids and widths.
 */
package com.quavomex.buttonview.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Parcel;

import com.quavomex.buttonview.classes.Article;

import org.junit.Test;

import java.util.ArrayList;

public class FullParseTest extends ReaderJobBase {

    @Test
    public void readerOpensAtTheLastPageReadAndLeavingSavesThePage() throws Exception {
        open("reader", 2);
        assertEquals(3, adapter().getCount());
        assertEquals(2, reader.mPager.getCurrentItem());
        assertEquals("Long Read", page(2).article.title);
        assertEquals("Contents", page(1).article.title);

        swipe(1);
        host.pressBack();
        // After back no activity remains.
        assertNull(host.current());
        // The saved value is the position shown when the reader closed, not the one it opened at.
        assertEquals(1, host.app.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE)
                .getInt("_index_*37", -1));
    }

    /** A page's Article (a fragment argument) comes back from a Parcel with its overlays in order. */
    @Test
    public void aPageComesBackFromAParcelWithItsOverlays() throws Exception {
        open("reader", 0);
        Article article = page(0).article;
        Parcel parcel = Parcel.obtain();
        article.writeToParcel(parcel, 0);
        // The parcel is rewound before reading, or createFromParcel would start at its end.
        parcel.setDataPosition(0);
        Article copy = Article.CREATOR.createFromParcel(parcel);
        assertEquals(article.title, copy.title);
        // Comparing the keys as lists checks their order, not just membership.
        assertEquals(new ArrayList<>(article.overlayHashMap.keySet()), new ArrayList<>(copy.overlayHashMap.keySet()));
        for (Integer id : article.overlayHashMap.keySet()) {
            assertEquals(article.overlayHashMap.get(id).getClass(), copy.overlayHashMap.get(id).getClass());
            assertEquals(id.intValue(), copy.overlayHashMap.get(id).id);
            assertEquals(article.overlayHashMap.get(id).w, copy.overlayHashMap.get(id).w, 0f);
        }
    }
}
