/*
 * Checks the newsstand's list of local issues. A folder in the preview directory shows View and a
 * zip shows Install. An issue added after start only appears after a pull-to-refresh rescan. The
 * refresh spinner cannot finish its animation here, so the test calls the layout's refresh
 * listener itself and lets the work settle.
 */
package com.quavomex.buttonview.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class LocalIssuesTest extends JobTestBase {

    @Test
    public void localIssuesAreListedAndPullToRefreshRescans() throws Exception {
        File content = new File("stubs/data/issues/demo/content");
        File previews = new File(Environment.getExternalStorageDirectory(), "Documents/ButtonPreview");
        // A folder copied as-is counts as an installed issue.
        copy(content, new File(previews, "flavor-folder"));
        // The same content as a zip counts as not yet installed.
        zip(content, "demo", new File(previews, "flavor-zip.zip"));
        MenuActivity menu = startNewsstand();

        assertEquals(menu.getString(R.string.issue_view), text(scrollToTile(menu, "flavor-folder"), R.id.read_get_id));
        assertEquals(menu.getString(R.string.issue_install), text(scrollToTile(menu, "flavor-zip"), R.id.read_get_id));
        // scrollToTile gives null when no tile has that name.
        assertNull(scrollToTile(menu, "flavor-later"));

        // Added after the menu has loaded, so only a rescan can find it.
        copy(content, new File(previews, "flavor-later"));
        SwipeRefreshLayout refresh = menu.findViewById(R.id.swipe_refresh_layout);
        ((GridView) menu.findViewById(R.id.grid_id)).setSelection(0); // a pull works at the top
        // Gives the grid time to scroll to the top before the pull.
        host.advance(100);
        // Dragging down 600 px over 20 steps is the pull that starts the refresh.
        host.drag(refresh, 0, 600, 20);
        assertTrue(refresh.isRefreshing());
        // The spinner then animates into place and its animation's end calls the listener; the
        // host draws no frames with a running drawing time (View.getDrawingTime() stays 0), so
        // the test hands the refresh to that listener.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(refresh, "mListener");
        listener.onRefresh();
        // Runs the rescan and its list update to the end before the checks.
        host.settle();

        assertNotNull(scrollToTile(menu, "flavor-later"));
        // The spinner must stop once the rescan is done.
        assertFalse(refresh.isRefreshing());
    }

    private static String text(View tile, int id) {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }
}
