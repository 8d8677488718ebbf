/*
 * Checks a viewer that starts without storage permission and gets it when it asks at first start.
 * After the grant, the download button goes through the purchase check, which does not fetch the
 * issue. A preview pushed into the preview folder is still picked up and opened in the reader.
 */
package com.quavomex.buttonview.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.InterpreterActivity;
import com.quavomex.buttonview.activities.MenuActivity;

import org.junit.Test;

import java.io.File;

/** The viewer asks for storage at its first start; the user allows it only then. */
public class PermissionLaterTest extends JobTestBase {

    @Test
    public void allowedAtTheFirstStartTheViewerStillSellsAndWatchesForPreviews() throws Exception {
        // Both storage permissions are denied before start, so the first start has to ask for
        // them.
        shadowOf(host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MenuActivity menu = startNewsstand();
        // Answers the request that startNewsstand brought up, granting it.
        host.answerPermissionRequest(true);

        // Download goes to the purchase gate, which answers "not purchased": nothing is fetched.
        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.read_get_id));
        // The newsstand stays on top: no reader or other screen opened.
        assertSame(menu, host.current());
        // No request for the issue's zip reached the server.
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("/issues/demo.zip")));

        // A pushed preview is picked up.
        File previews = new File(Environment.getExternalStorageDirectory(), "Documents/ButtonPreview");
        zip(new File("stubs/data/issues/demo/content"), "demo", new File(previews, "tmpPreview.zip"));
        assertTrue(new File(previews, "previewFile.txt").createNewFile());
        // advanceUntil returns false when no reader ever comes up; the assertion catches that.
        assertTrue(host.advanceUntil(() -> host.current() instanceof InterpreterActivity));
        assertEquals(new File(previews, "tmpPreview/demo").getPath(),
                host.current().getIntent().getStringExtra("url"));
    }
}
