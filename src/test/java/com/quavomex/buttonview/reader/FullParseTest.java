package com.quavomex.buttonview.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;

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
        assertNull(host.current());
        assertEquals(1, host.app.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE)
                .getInt("_index_*37", -1));
    }
}
