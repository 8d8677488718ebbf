package com.quavomex.buttonview.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quavomex.buttonview.activities.InterpreterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CorruptedIssueTest extends ReaderJobBase {

    @Test
    public void failedArticlesAskTheReaderNoneParsedClosesTheIssue() throws Exception {
        // reader-broken: article 2 fails, 1 and 3 parse; Stop (the negative button) shows the rest
        reader = (InterpreterActivity) openIssue("reader-broken", 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Some pages of this issue are damaged.", shadowOf(dialog).getTitle().toString());
        host.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        host.advance(500);
        assertEquals(2, adapter().getCount());
        assertEquals("First", page(0).article.title);
        assertEquals("Third", page(1).article.title);

        // reader-empty: nothing parses; the quick parse says so and OK goes back
        openIssue("reader-empty", 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This issue is damaged and cannot be opened.", shadowOf(dialog).getTitle().toString());
        host.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        assertEquals(reader, host.current());
    }
}
