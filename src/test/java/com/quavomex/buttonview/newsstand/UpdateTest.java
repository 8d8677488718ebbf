/*
 * Checks what happens when the server offers a newer version of an issue already on disk. The
 * helper downloads version 1, copies the stub data into a temporary folder, and changes vers=1 to
 * vers=2 in the issue's properties. It then restarts the server on port 443 from that copy and
 * starts the newsstand again. Tapping Read now asks, in a dialog with the new-version title,
 * whether to update. Yes downloads the zip again, leaves the menu in front, and a later Read opens
 * the reader. No opens the copy on disk without fetching any zip.
 */
package com.quavomex.buttonview.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.vending.billing.stub.TestPurchases;
import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.InterpreterActivity;
import com.quavomex.buttonview.activities.MenuActivity;

import example.publisher.PublisherServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class UpdateTest extends JobTestBase {

    /**
     * Gives each test its own folder, removed afterwards, so the edited data never touches
     * stubs/data.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void yesDownloadsTheNewVersion() throws Exception {
        MenuActivity menu = downloadThenStartWithVersion2OnTheServer();

        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.read_get_id));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.dialog_new_issue_versiona_available), shadowOf(ask).getTitle());
        host.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));

        assertSame(menu, host.current());
        // A zip request answered with 200 shows that the new version was fetched.
        assertTrue(server.requests().toString(), server.requests().toString().contains("/issues/demo.zip -> 200"));
        assertTrue(new File(menu.getExternalCacheDir(), "Issue_42/Unzipped/demo/3/Article.xml").isFile());
        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.read_get_id));
        host.current(InterpreterActivity.class);
    }

    @Test
    public void noOpensTheCopyOnDisk() throws Exception {
        MenuActivity menu = downloadThenStartWithVersion2OnTheServer();

        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.read_get_id));
        host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));

        host.current(InterpreterActivity.class);
        // server now refers to the instance started in the helper, so only requests made after the
        // restart are checked.
        assertFalse(server.requests().toString(), server.requests().toString().contains(".zip"));
    }

    /** Downloads the demo issue (vers 1), then the server offers vers 2 and the app starts again. */
    private MenuActivity downloadThenStartWithVersion2OnTheServer() throws Exception {
        TestPurchases.setOwned("issue_42", true);
        host.setWifi(true);
        host.click(scrollToTile(startNewsstand(), "Demo Issue").findViewById(R.id.read_get_id));

        File data = tmp.newFolder("data");
        // The edit is made on the copy, so the stubs/data folder that the other tests read stays
        // at version 1.
        copy(new File("stubs/data"), data);
        Path properties = new File(data, "issues/demo/issue.properties").toPath();
        String text = new String(Files.readAllBytes(properties), StandardCharsets.UTF_8);
        // Only the literal "vers=1" is replaced. If the file held another spelling, it would stay
        // unchanged and no update would be offered.
        Files.write(properties, text.replace("vers=1", "vers=2").getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = PublisherServer.start(443, data, null);
        return startNewsstand();
    }
}
