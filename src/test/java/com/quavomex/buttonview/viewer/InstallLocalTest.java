/*
 * Checks local issues in the newsstand's preview folder. A zip shows an Install button; the
 * install unpacks it into a folder named after the zip and deletes the archive. The same button
 * then reads View and opens the reader on the unpacked issue. The cases cover a plain zip, a zip
 * whose issue sits under a phone device folder, and a zip name with an extra dot.
 */
package com.quavomex.buttonview.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.InterpreterActivity;
import com.quavomex.buttonview.activities.MenuActivity;

import org.junit.Test;

import java.io.File;

public class InstallLocalTest extends JobTestBase {

    @Test
    public void aLocalZipIsInstalledInPlaceAndOpens() throws Exception {
        // The preview folder the newsstand scans for local issues.
        File previews = new File(Environment.getExternalStorageDirectory(), "Documents/ButtonPreview");
        File zip = new File(previews, "flavor-zip.zip");
        zip(new File("stubs/data/issues/demo/content"), "demo", zip);
        MenuActivity menu = startNewsstand();

        // The same read_get_id button serves Install and, after the install, View.
        host.click(scrollToTile(menu, "flavor-zip").findViewById(R.id.read_get_id)); // Install
        assertFalse(zip.exists());
        // info.txt in the new folder shows that it was installed from a zip.
        assertTrue(new File(previews, "flavor-zip/info.txt").exists());
        // The tile is looked up again after the install, because grid items can be rebound when
        // the list changes.
        TextView read = scrollToTile(menu, "flavor-zip").findViewById(R.id.read_get_id);
        assertEquals(menu.getString(R.string.issue_view), read.getText().toString());

        host.click(read);
        InterpreterActivity reader = host.current(InterpreterActivity.class);
        // The reader is given the issue folder inside the installed folder.
        assertEquals(new File(previews, "flavor-zip/demo").getPath(), reader.getIntent().getStringExtra("url"));
        assertEquals(3, reader.mPager.getAdapter().getCount());
    }

    @Test
    public void anInstalledZipWithADeviceFolderOpensThatDevicesCopy() throws Exception {
        // <zip>/<folder>/androidMobile/<issue>: the copy for phones (AppUtilities.getDevice)
        File previews = new File(Environment.getExternalStorageDirectory(), "Documents/ButtonPreview");
        // The zip's entries sit under pack/androidMobile/demo, so the issue is two folders deeper
        // than in the plain case.
        zip(new File("stubs/data/issues/demo/content"), "pack/androidMobile/demo", new File(previews, "flavor-zip.zip"));
        MenuActivity menu = startNewsstand();
        host.click(scrollToTile(menu, "flavor-zip").findViewById(R.id.read_get_id)); // Install
        host.click(scrollToTile(menu, "flavor-zip").findViewById(R.id.read_get_id)); // Read
        // The phone copy is the one opened, so the path keeps the device folder.
        assertEquals(new File(previews, "flavor-zip/pack/androidMobile/demo").getPath(),
                host.current(InterpreterActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void aZipWithTwoDotsInItsNameIsInstalledUnderItsNameWithoutZip() throws Exception {
        File previews = new File(Environment.getExternalStorageDirectory(), "Documents/ButtonPreview");
        // flavor.v2.zip has two dots; only the final .zip is stripped, which gives the tile and
        // folder the name flavor.v2.
        zip(new File("stubs/data/issues/demo/content"), "demo", new File(previews, "flavor.v2.zip"));
        MenuActivity menu = startNewsstand();
        host.click(scrollToTile(menu, "flavor.v2").findViewById(R.id.read_get_id)); // Install
        // An article file at the expected depth proves the whole issue was unpacked there.
        assertTrue(new File(previews, "flavor.v2/demo/1/Article.xml").exists());
    }
}
