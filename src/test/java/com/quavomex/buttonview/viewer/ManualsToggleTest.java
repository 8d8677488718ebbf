/*
 * Checks that the drawer's manuals switch filters manual issues out of the newsstand and back in.
 * The test starts its own publisher server on a copy of the sample data plus one extra issue whose
 * properties mark it as a manual. It then flips the switch twice, checking the tiles after each
 * flip.
 */
package com.quavomex.buttonview.viewer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;

import example.publisher.PublisherServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ManualsToggleTest extends JobTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theDrawerToggleHidesAndShowsTheManuals() throws Exception {
        // The server's issues plus a manual (the app knows manuals by the ids 613, 269 and 400).
        File data = tmp.getRoot();
        // A copy, so that writing the manual does not change the shared sample data.
        copy(new File("stubs/data"), data);
        File manual = new File(data, "issues/flavor-manual");
        copy(new File("stubs/data/issues/demo/content"), new File(manual, "content"));
        // The issue_id here is what makes the app treat this issue as a manual.
        Files.write(new File(manual, "issue.properties").toPath(), ("issue_id=613\nvers=1\nlang=English\n"
                + "title=Flavor Manual\nissue_sku=issue_613\n").getBytes(StandardCharsets.UTF_8));
        server.stop();
        // Restarted on the copied folder so the app lists the manual too.
        server = PublisherServer.start(443, data, null);

        MenuActivity menu = startNewsstand();
        assertNotNull(scrollToTile(menu, "Flavor Manual"));

        SwitchCompat toggle = manualsToggle(menu);
        // Manuals are shown by default.
        assertTrue(toggle.isChecked());
        host.click(toggle);
        assertNull(scrollToTile(menu, "Flavor Manual"));
        // Only manuals go; other issues stay listed.
        assertNotNull(scrollToTile(menu, "Demo Issue"));

        // The switch is fetched again, after reopening the drawer, instead of reusing the old
        // view.
        toggle = manualsToggle(menu);
        assertFalse(toggle.isChecked());
        host.click(toggle);
        assertNotNull(scrollToTile(menu, "Flavor Manual"));
    }

    /**
     * Opens the drawer through the menu icon and finds the switch in the row labelled with the
     * nav_show_manual text.
     */
    private SwitchCompat manualsToggle(MenuActivity menu) {
        host.click(menu.findViewById(R.id.menu_icon));
        return drawerRow(menu, menu.getString(R.string.nav_show_manual)).findViewById(R.id.preference_item_toggle);
    }
}
