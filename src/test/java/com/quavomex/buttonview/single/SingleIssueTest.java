/*
 * Checks how the single-issue build finds its one issue at start. It can be a folder already in
 * place, a zip in that folder that is unpacked and removed, or, with neither present, the first
 * issue the publisher server lists, downloaded into that folder. Each case starts MainActivity,
 * which hands over to the reader, and then reads the folder path passed in the reader's "url"
 * extra.
 */
package com.quavomex.buttonview.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.quavomex.buttonview.BuildConfig;
import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.activities.InterpreterActivity;
import com.quavomex.buttonview.activities.MainActivity;
import com.quavomex.buttonview.utils.AppUtilities;

import example.publisher.PublisherServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.List;

/** The single-issue app opens its one issue from <ext>/ButtonSingleIssues/main.<versionCode>.<package>/. */
public class SingleIssueTest extends JobTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Where the app looks for its issue; set before each case because it depends on the build's
     * version code and package name.
     */
    private File folder;

    @Before
    public void freshStart() {
        folder = new File(Environment.getExternalStorageDirectory(),
                "ButtonSingleIssues/main." + BuildConfig.VERSION_CODE + "." + host.app.getPackageName());
        AppUtilities.alreadyInstalling = false; // process state: each case is a new start of the app
    }

    private InterpreterActivity start() {
        host.start(MainActivity.class);
        host.advance(1000);
        // host.current(InterpreterActivity.class) then gives the reader that replaced it.
        assertEquals(1, host.activities().size()); // the menu finished when it opened the reader
        return host.current(InterpreterActivity.class);
    }

    @Test
    public void opensFromItsFolder() throws Exception {
        copy(new File("stubs/data/issues/demo/content"), new File(folder, "demo"));
        InterpreterActivity reader = start();
        // The "url" extra is the issue folder itself, not a zip or a server address.
        assertEquals(new File(folder, "demo").getPath(), reader.getIntent().getStringExtra("url"));
        assertEquals(3, reader.mPager.getAdapter().getCount());
        // A local issue must open without any request to the server.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void installsAZipThereAndOpensIt() throws Exception {
        zip(new File("stubs/data/issues/demo/content"), "demo", new File(folder, "demo.zip"));
        InterpreterActivity reader = start();
        assertEquals(new File(folder, "demo").getPath(), reader.getIntent().getStringExtra("url"));
        // Installing unpacks the zip next to it and deletes the archive.
        assertFalse(new File(folder, "demo.zip").exists());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void withNeitherDownloadsTheFirstIssueOfTheServer() throws Exception {
        File data = tmp.getRoot(); // the server lists dual (id 43), then demo (42)
        copy(new File("stubs/data/magazine.properties"), new File(data, "magazine.properties"));
        copy(new File("stubs/data/issues/demo"), new File(data, "issues/demo"));
        copy(new File("stubs/data/issues/dual"), new File(data, "issues/dual"));
        // The default server is swapped for one that serves the temporary folder, so the folder is
        // filled before the restart.
        server.stop();
        server = PublisherServer.start(443, data, null);
        // The download case runs with Wi-Fi reported as on.
        host.setWifi(true);

        InterpreterActivity reader = start();
        assertEquals(new File(folder, "dual").getPath(), reader.getIntent().getStringExtra("url"));
        // dual has two articles, against demo's three; this shows the first listed issue was the
        // one installed.
        assertEquals(2, reader.mPager.getAdapter().getCount());
        List<String> requests = server.requests();
        // Requests are logged as "METHOD host path" strings; the listing POST must come first,
        // before any issue file is fetched.
        assertTrue(requests.toString(), requests.get(0).startsWith("POST publisher.example /api/app/issues"));
        assertTrue(requests.toString(), requests.contains("GET publisher.example /issues/dual.zip -> 200"));
    }
}
