/*
 * Opens the overview from the reader's top bar and checks two things. Its list has one row per
 * article, with that article's miniatures in each row. Picking a row, or using the overview's own
 * index, reset and close buttons, brings the reader back at the expected pager position.
 */
package com.quavomex.buttonview.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.NewOverviewActivity;

import org.junit.Test;

import java.util.Arrays;

import stubhost.Host;

public class OverviewTest extends ReaderJobBase {

    /**
     * The overview button sits on the reader's top bar; barButton double-taps first when the bar
     * is hidden, so this works from any page.
     */
    private NewOverviewActivity overview() {
        host.click(barButton(R.id.top_bar_overview));
        return host.current(NewOverviewActivity.class);
    }

    /** The miniature column of the overview's row for the article at POSITION. */
    private static ViewGroup miniatures(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // must be on screen before this is called.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.miniatureLinLayout);
    }

    @Test
    public void overviewShowsMiniaturesAndItsButtonsMoveTheReader() throws Exception {
        open("reader", 2);
        NewOverviewActivity overview = overview();
        RecyclerView list = overview.findViewById(R.id.pager);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(Host.texts(overview).containsAll(Arrays.asList("2", "Contents", "3", "Long Read")));
        assertEquals(2, miniatures(list, 1).getChildCount()); // miniature.jpg, miniature1.jpg
        assertEquals(1, miniatures(list, 2).getChildCount());

        // The list opens at the reader's current article (position 2). A rightward drag of 300 px
        // brings row 0 back into view before its miniatures are clicked.
        host.drag(list, 300, 0, 10); // back to the first article's row, and tap it
        host.click(miniatures(list, 0));
        host.advance(1000);
        assertEquals(reader, host.current());
        assertEquals(0, reader.mPager.getCurrentItem());

        // Each call to overview() opens a new overview from the page the reader shows now.
        host.click(overview().findViewById(R.id.top_bar_index)); // the summary page, article 2
        host.advance(1000);
        assertEquals(1, reader.mPager.getCurrentItem());

        host.click(overview().findViewById(R.id.top_bar_reset));
        host.advance(1000);
        assertEquals(0, reader.mPager.getCurrentItem());

        // Close returns without moving the pager, so the position stays 0.
        host.click(overview().findViewById(R.id.top_bar_close));
        assertEquals(reader, host.current());
        assertEquals(0, reader.mPager.getCurrentItem());
    }
}
