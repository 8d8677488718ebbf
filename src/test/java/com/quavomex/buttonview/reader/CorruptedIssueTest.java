/*
 * Opens damaged sample issues. In reader-broken one article fails, so a dialog asks the reader.
 * Stop finishes the reader, while Continue leaves a pager of the two good articles, and the
 * overview then lists only those two, with a tap on the second returning to pager position 1.
 * reader-empty parses nothing, so a different dialog appears, and OK dismisses it while the
 * earlier reader stays current.
 */
package com.quavomex.buttonview.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import com.quavomex.buttonview.R;

import com.quavomex.buttonview.activities.InterpreterActivity;
import com.quavomex.buttonview.activities.NewOverviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CorruptedIssueTest extends ReaderJobBase {

    @Test
    public void failedArticlesAskTheReaderNoneParsedClosesTheIssue() throws Exception {
        // reader-broken: article 2 fails, 1 and 3 parse; Continue shows the rest, Stop closes the issue
        reader = (InterpreterActivity) openIssue("reader-broken", 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Some pages of this issue are damaged.", shadowOf(dialog).getTitle().toString());
        assertEquals("Stop", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button is Stop.
        host.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(reader.isFinishing());

        // The issue is opened again to get a fresh dialog.
        reader = (InterpreterActivity) openIssue("reader-broken", 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Continue", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        host.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        host.advance(500);
        // The failed article is dropped, so Third moves from position 2 to position 1.
        assertEquals(2, adapter().getCount());
        assertEquals("First", page(0).article.title);
        assertEquals("Third", page(1).article.title);

        // reader-empty: nothing parses; the quick parse says so and OK goes back
        openIssue("reader-empty", 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This issue is damaged and cannot be opened.", shadowOf(dialog).getTitle().toString());
        host.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        // The empty issue never becomes current, and the reader opened before stays on top.
        assertEquals(reader, host.current());
    }

    @Test
    public void afterContinueTheOverviewListsTheShownPages() throws Exception {
        reader = (InterpreterActivity) openIssue("reader-broken", 0);
        host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        host.advance(500);
        host.click(barButton(R.id.top_bar_overview));
        RecyclerView list = host.current(NewOverviewActivity.class).findViewById(R.id.pager);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the second page shown, Third. Overview positions follow the pages shown
        // rather than the issue's article numbering.
        host.click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.miniatureLinLayout));
        host.advance(1000);
        assertEquals(reader, host.current());
        assertEquals(1, reader.mPager.getCurrentItem());
        assertEquals("Third", page(1).article.title);
    }
}
