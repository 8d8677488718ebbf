/*
 * Covers the install step for an issue whose zip was downloaded but never fully unpacked. Each
 * test first builds on disk the state a stopped unpacking leaves: the zip in the Issue_42 folder,
 * a partly filled Unzipped folder, and the version stored under the zip's URL in shared
 * preferences. It then starts the newsstand and taps the tile's button. With a whole zip, the
 * unpacking runs to the end, the zip is removed and the tile turns to Read. With a zip cut in
 * half, the zip is kept and the tile stays at Install.
 */
package com.quavomex.buttonview.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;
import com.quavomex.buttonview.utils.UnzipFile;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class InstallTest extends JobTestBase {

    /**
     * The zip is fetched from this URL, and the stored version uses the same string as its key.
     */
    private static final String URL = "https://publisher.example/issues/demo.zip";

    @Test
    public void aDownloadedZipNotYetUnpackedShowsInstallAndInstalls() throws Exception {
        // What a download leaves when the app stops while unpacking: the zip, its version under
        // its url, and the first entries unpacked.
        File issue = new File(host.app.getExternalCacheDir(), "Issue_42");
        new File(issue, "Unzipped/demo/1").mkdirs();
        try (InputStream in = new URL(URL).openStream()) {
            Files.copy(in, new File(issue, "demo.zip").toPath());
        }
        // commit() writes at once rather than in the background, so the version is stored before
        // the newsstand starts and reads it.
        host.app.getSharedPreferences("shared_preferences", 0).edit().putString(URL, "1").commit();
        MenuActivity menu = startNewsstand();
        // Having both a zip and a stored version, but not a finished unpack, is what makes the
        // tile say Install.
        assertEquals("Install", tileText(menu, "Demo Issue", R.id.read_get_id));

        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.read_get_id));

        assertTrue(host.launched.stream().anyMatch(a -> a instanceof UnzipFile));
        // The "3" folder exists only if unpacking went past the "1" folder that was already there.
        assertTrue(new File(issue, "Unzipped/demo/3/Article.xml").isFile());
        assertFalse(new File(issue, "demo.zip").exists());
        assertEquals("Read", tileText(menu, "Demo Issue", R.id.read_get_id));
    }

    @Test
    public void aZipThatBreaksOffIsKeptAndStillOffersInstall() throws Exception {
        File issue = new File(host.app.getExternalCacheDir(), "Issue_42");
        new File(issue, "Unzipped/demo/1").mkdirs();
        try (InputStream in = new URL(URL).openStream()) {
            Files.copy(in, new File(issue, "demo.zip").toPath());
        }
        byte[] zip = Files.readAllBytes(new File(issue, "demo.zip").toPath());
        // Arrays.copyOf keeps only the first half of the bytes, so the zip breaks off partway; for
        // example, a 1000-byte zip becomes 500 bytes.
        Files.write(new File(issue, "demo.zip").toPath(), java.util.Arrays.copyOf(zip, zip.length / 2));
        host.app.getSharedPreferences("shared_preferences", 0).edit().putString(URL, "1").commit();
        MenuActivity menu = startNewsstand();

        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.read_get_id));

        assertTrue(host.launched.stream().anyMatch(a -> a instanceof UnzipFile));
        assertTrue(new File(issue, "demo.zip").exists());
        assertEquals("Install", tileText(menu, "Demo Issue", R.id.read_get_id));
    }
}
