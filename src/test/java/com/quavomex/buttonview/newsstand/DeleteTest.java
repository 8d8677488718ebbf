/*
 * Checks the delete path for an owned issue that has already been downloaded. The delete button
 * first asks for confirmation, and a negative answer keeps the unpacked files and the Read label.
 * A positive answer removes the issue's Unzipped folder and turns the tile back to Download and
 * Preview.
 */
package com.quavomex.buttonview.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.vending.billing.stub.TestPurchases;
import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class DeleteTest extends JobTestBase {

    @Test
    public void deleteAsksThenRemovesTheIssueAndTheTileTurnsBackToDownload() {
        TestPurchases.setOwned("issue_42", true);
        // With ownership and Wi-Fi both on, the Read click downloads and installs the issue
        // without a mobile-data question coming in between.
        host.setWifi(true);
        MenuActivity menu = startNewsstand();
        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.read_get_id));
        File unzipped = new File(menu.getExternalCacheDir(), "Issue_42/Unzipped");

        // The tile is looked up again rather than kept, since the grid may rebind or recycle its
        // cell views after the state change.
        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.preview_delete_close_id));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.dialog_are_you_sure_delete), shadowOf(ask).getTitle());
        // Declining must leave an article file of the unpacked issue in place.
        host.click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(new File(unzipped, "demo/1/Article.xml").isFile());
        assertEquals("Read", tileText(menu, "Demo Issue", R.id.read_get_id));

        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.preview_delete_close_id));
        host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        // The whole Unzipped folder must be gone, not just one article.
        assertFalse(unzipped.exists());
        assertEquals("Download", tileText(menu, "Demo Issue", R.id.read_get_id));
        assertEquals("Preview", tileText(menu, "Demo Issue", R.id.preview_delete_close_id));
    }
}
