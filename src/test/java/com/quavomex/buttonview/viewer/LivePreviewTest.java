/*
 * Checks the live preview started from outside the app. A zip named tmpPreview.zip plus the marker
 * file previewFile.txt make the newsstand unpack the issue into tmpPreview and open a reader on
 * it. A second push replaces both the folder's content and the reader. Timers watch the folder in
 * real time, so the test polls until a new, unfinished reader is on top.
 */
package com.quavomex.buttonview.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.activities.InterpreterActivity;
import com.quavomex.buttonview.activities.MenuActivity;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class LivePreviewTest extends JobTestBase {

    /**
     * Shared by the push helper and the path checks; previews are unpacked under it into
     * tmpPreview.
     */
    private final File previews = new File(Environment.getExternalStorageDirectory(), "Documents/ButtonPreview");

    @Test
    public void aPushedPreviewOpensAndTheNextOneReplacesIt() throws Exception {
        MenuActivity menu = startNewsstand();

        push("demo");
        InterpreterActivity first = readerOpened(null);
        assertEquals(new File(previews, "tmpPreview/demo").getPath(), first.getIntent().getStringExtra("url"));
        // The marker is removed once the preview is taken, so the same push is not picked up
        // twice.
        assertFalse(new File(previews, "previewFile.txt").exists());

        push("dual");
        InterpreterActivity second = readerOpened(first);
        // The earlier reader is destroyed, not just covered.
        assertTrue(first.isDestroyed());
        assertEquals(new File(previews, "tmpPreview/dual").getPath(), second.getIntent().getStringExtra("url"));
        // the first preview was cleaned up before the next one was unpacked in its place
        String[] left = new File(previews, "tmpPreview").list();
        // File.list() gives no fixed order, so the names are sorted before the compare.
        Arrays.sort(left);
        // Only the new issue and info.txt remain; the demo folder from the first push is gone.
        assertArrayEquals(new String[] {"dual", "info.txt"}, left);
        // The back stack is the newsstand with just the second reader above it.
        assertEquals(Arrays.asList(menu, second), host.activities());
    }

    /** What the desktop tool does: the issue as tmpPreview.zip, then the marker file. */
    private void push(String issue) throws IOException {
        // Each push overwrites the same tmpPreview.zip, which the app expects under that fixed
        // name.
        zip(new File("stubs/data/issues/" + issue + "/content"), issue, new File(previews, "tmpPreview.zip"));
        assertTrue(new File(previews, "previewFile.txt").createNewFile());
    }

    /** The watchers tick each real second (java.util.Timer): waits for a reader other than OLD. */
    private InterpreterActivity readerOpened(Activity old) {
        // advanceUntil returns whether the condition came true; the message names what is on top
        // when it does not.
        assertTrue("no new reader, on top: " + host.current(), host.advanceUntil(() -> {
            Activity top = host.current();
            // A reader that is finishing is being closed, so it cannot count as the new one.
            return top instanceof InterpreterActivity && top != old && !top.isFinishing();
        }));
        return (InterpreterActivity) host.current();
    }
}
