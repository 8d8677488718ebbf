package com.quavomex.buttonview;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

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

    /** The newsstand tile (grid cell) that shows the issue titled TITLE, or null. */
    protected static android.view.View tile(Activity menu, String title) {
        java.util.ArrayList<android.view.View> views = new java.util.ArrayList<>();
        menu.getWindow().getDecorView().findViewsWithText(views, title, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View v : views) {
            if (v.getId() != R.id.issue_title) continue;
            while (!(v instanceof com.quavomex.buttonview.views.MenuCellLayout)) v = (android.view.View) v.getParent();
            return v;
        }
        return null;
    }

    /** The text of the view ID inside the tile of the issue titled TITLE (scrolled to). */
    protected String tileText(Activity menu, String title, int id) {
        return ((android.widget.TextView) scrollToTile(menu, title).findViewById(id)).getText().toString();
    }

    /**
     * The newsstand drawer's row labelled LABEL, scrolled into view (the drawer's list keeps
     * views for its visible rows only), or null.
     */
    protected android.view.View drawerRow(Activity menu, String label) {
        android.widget.ListView list = menu.findViewById(R.id.menu_items);
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            host.settle();
            android.view.View row = list.getChildAt(i - list.getFirstVisiblePosition());
            android.widget.TextView text = row == null ? null : (android.widget.TextView) row.findViewById(R.id.nav_item_text);
            if (text != null && label.contentEquals(text.getText())) return row;
        }
        return null;
    }

    /**
     * Scrolls the newsstand grid to the tile of the issue titled TITLE and returns the tile, or
     * null when the grid lists no such issue.
     */
    protected android.view.View scrollToTile(Activity menu, String title) {
        android.widget.GridView grid = menu.findViewById(R.id.grid_id);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof com.quavomex.buttonview.classes.Issue
                    && title.equals(((com.quavomex.buttonview.classes.Issue) item).title)) {
                grid.setSelection(i);
                host.advance(100);
                return tile(menu, title);
            }
        }
        return null;
    }

    /** Zips the folder DIR into ZIPFILE with its content under the top folder ROOT (as issues are zipped). */
    protected static void zip(File dir, String root, File zipFile) throws IOException {
        zipFile.getParentFile().mkdirs();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zipFile))) {
            java.util.List<java.nio.file.Path> files;
            try (java.util.stream.Stream<java.nio.file.Path> walk = Files.walk(dir.toPath())) {
                files = walk.filter(Files::isRegularFile).sorted().collect(java.util.stream.Collectors.toList());
            }
            for (java.nio.file.Path f : files) {
                out.putNextEntry(new java.util.zip.ZipEntry(root + "/" + dir.toPath().relativize(f).toString().replace('\\', '/')));
                Files.copy(f, out);
                out.closeEntry();
            }
        }
    }

    protected static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String child : from.list()) copy(new File(from, child), new File(to, child));
        } else {
            Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The object as it comes back from a Parcel, written and read as the app's Article does its overlays. */
    @SuppressWarnings("unchecked")
    protected static <T> T parcelled(T o) {
        Parcel p = Parcel.obtain();
        try {
            p.writeValue(o);
            p.setDataPosition(0);
            return (T) p.readValue(o.getClass().getClassLoader());
        } finally {
            p.recycle();
        }
    }
}
