package com.quavomex.buttonview;

import android.app.Activity;
import android.content.Intent;

import com.quavomex.buttonview.activities.MainActivity;
import com.quavomex.buttonview.activities.MenuActivity;
import com.quavomex.buttonview.activities.ParserActivity;

import example.publisher.PublisherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import stubhost.Host;

/**
 * Runs a job as a user would: the publisher's stand-in server on this machine, the app on the
 * host stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected PublisherServer server;
    protected Host host;

    @Before
    public void startServerAndHost() throws Exception {
        server = PublisherServer.start(443);
        host = new Host();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app from its launcher and follows it to the newsstand. */
    protected MenuActivity startNewsstand() {
        host.start(MainActivity.class);
        host.advance(1000);
        return host.current(MenuActivity.class);
    }

    /**
     * Puts the sample issue stubs/data/issues/NAME where a download unpacks it and opens it as
     * the newsstand's openMag does (ParserActivity with the same extras), then settles.
     */
    protected Activity openIssue(String name, int latestIndex) throws IOException {
        File sample = new File("stubs/data/issues/" + name);
        Properties meta = new Properties();
        try (InputStream in = new FileInputStream(new File(sample, "issue.properties"))) {
            meta.load(new java.io.InputStreamReader(in, "UTF-8"));
        }
        File folder = new File(host.app.getExternalCacheDir(),
                "Issue_" + meta.getProperty("issue_id") + "/Unzipped/" + name);
        copy(new File(sample, "content"), folder);
        Host.registerMedia(folder);
        Intent intent = new Intent();
        intent.putExtra("url", folder.getPath());
        intent.putExtra("latestIndex", latestIndex);
        intent.putExtra("issueId", meta.getProperty("issue_id"));
        intent.putExtra("issueTitle", meta.getProperty("title"));
        intent.putExtra("SummaryPage", Integer.parseInt(meta.getProperty("summary_page", "0")));
        host.start(ParserActivity.class, intent);
        host.advance(1000);
        return host.current();
    }

    protected static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String child : from.list()) copy(new File(from, child), new File(to, child));
        } else {
            Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
