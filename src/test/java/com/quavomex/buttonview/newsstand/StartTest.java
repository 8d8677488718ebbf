/*
 * Checks the first start against the server. The first launched activity is the splash, and its
 * logo must show. Each of the two issues needs a tile with a cover, its progress view gone, the
 * server's description, and the labels Preview and Download.
 */
package com.quavomex.buttonview.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MainActivity;
import com.quavomex.buttonview.activities.MenuActivity;

import org.junit.Test;

public class StartTest extends JobTestBase {

    @Test
    public void newsstandListsTheIssuesFromTheServer() {
        MenuActivity menu = startNewsstand();

        // host.launched keeps launch order, so index 0 is the first activity started.
        MainActivity splash = (MainActivity) host.launched.get(0);
        assertNotNull(((ImageView) splash.findViewById(R.id.imgLogo)).getDrawable());
        String[][] issues = {
                {"Demo Issue", "A portrait issue: cover, contents (the summary page) and a feature."},
                {"Número Doble", "Un número con artículos en horizontal (L) y vertical (P)."}};
        for (String[] issue : issues) {
            View tile = scrollToTile(menu, issue[0]);
            assertNotNull(issue[0], ((ImageView) tile.findViewById(R.id.image_id)).getDrawable());
            // The issue title is the message of each assertion, so a failure names the tile.
            assertEquals(issue[0], View.GONE, tile.findViewById(R.id.tile_progress).getVisibility());
            assertEquals(issue[1], tileText(menu, issue[0], R.id.issue_description));
            assertEquals("Preview", tileText(menu, issue[0], R.id.preview_delete_close_id));
            assertEquals("Download", tileText(menu, issue[0], R.id.read_get_id));
        }
    }
}
