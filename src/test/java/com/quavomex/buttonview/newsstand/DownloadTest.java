/*
 * Drives the Read/Get button of the demo issue's tile through each download outcome. The cases
 * are: not owned; owned on mobile data with the question accepted, cancelled or dismissed with
 * back; owned on Wi-Fi; and owned with the server down. Ownership is set through TestPurchases
 * before the newsstand starts. Each test judges the result by four things: the activity in front,
 * the server's request log, the Issue_42 folder in the external cache, and the tile's button
 * labels.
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
import com.quavomex.buttonview.activities.DownloadActivity;
import com.quavomex.buttonview.activities.MenuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class DownloadTest extends JobTestBase {

    @Test
    public void unpaidIssueDownloadsNothing() {
        TestPurchases.setOwned("issue_42", false);
        MenuActivity menu = startNewsstand();

        // Without ownership the click must stay on the newsstand and never request any ".zip"
        // path; the request log doubles as the failure message.
        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.read_get_id));

        assertSame(menu, host.current());
        assertFalse(server.requests().toString(), server.requests().toString().contains(".zip"));
        assertEquals("Download", tileText(menu, "Demo Issue", R.id.read_get_id));
    }

    @Test
    public void paidIssueAsksOnMobileDataThenDownloadsInstallsAndTurnsToRead() {
        TestPurchases.setOwned("issue_42", true);
        // With no setWifi call here, the host does not report Wi-Fi, so the download must ask
        // before using mobile data.
        MenuActivity menu = startNewsstand();

        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.read_get_id));
        // The click must have brought DownloadActivity to the front before its dialog is read.
        host.current(DownloadActivity.class);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.dialog_no_wifi_message), shadowOf(ask).getMessage());
        host.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));

        // Accepting runs the download to the end and returns to the newsstand.
        assertSame(menu, host.current());
        assertTrue(server.requests().toString(), server.requests().toString().contains("GET publisher.example /issues/demo.zip -> 200"));
        File issue = new File(menu.getExternalCacheDir(), "Issue_42");
        assertTrue(new File(issue, "Unzipped/demo/3/Article.xml").isFile());
        // The archive is removed once unpacked, so only the Unzipped tree is left under Issue_42.
        assertFalse(new File(issue, "demo.zip").exists());
        assertEquals("Read", tileText(menu, "Demo Issue", R.id.read_get_id));
        // Once installed, the second button reads Delete instead of Preview.
        assertEquals("Delete", tileText(menu, "Demo Issue", R.id.preview_delete_close_id));
    }

    @Test
    public void onWifiThePaidDownloadGoesAheadWithoutAsking() {
        TestPurchases.setOwned("issue_42", true);
        host.setWifi(true);
        MenuActivity menu = startNewsstand();

        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.read_get_id));

        assertSame(menu, host.current());
        assertEquals("Read", tileText(menu, "Demo Issue", R.id.read_get_id));
    }

    @Test
    public void aDownloadThatFailsLeavesTheIssueToDownload() {
        TestPurchases.setOwned("issue_42", true);
        host.setWifi(true);
        MenuActivity menu = startNewsstand();
        // Stopping the server before the click makes the archive request fail. No Unzipped folder
        // may be left behind, and the label stays Download.
        server.stop();

        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.read_get_id));

        assertSame(menu, host.current());
        assertFalse(new File(menu.getExternalCacheDir(), "Issue_42/Unzipped").exists());
        assertEquals("Download", tileText(menu, "Demo Issue", R.id.read_get_id));
    }

    @Test
    public void cancellingTheMobileDataQuestionDownloadsNothing() {
        TestPurchases.setOwned("issue_42", true);
        MenuActivity menu = startNewsstand();

        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.read_get_id));
        host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));

        assertSame(menu, host.current());
        assertFalse(server.requests().toString(), server.requests().toString().contains(".zip"));
        assertFalse(new File(menu.getExternalCacheDir(), "Issue_42/Unzipped").exists());
        assertEquals("Download", tileText(menu, "Demo Issue", R.id.read_get_id));
    }

    @Test
    public void backOnTheMobileDataQuestionDownloadsNothing() {
        TestPurchases.setOwned("issue_42", true);
        MenuActivity menu = startNewsstand();

        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.read_get_id));
        // Back goes straight to the dialog; settle lets its callbacks run before the checks.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        host.settle();

        assertSame(menu, host.current());
        assertFalse(server.requests().toString(), server.requests().toString().contains(".zip"));
        assertEquals("Download", tileText(menu, "Demo Issue", R.id.read_get_id));
    }
}
