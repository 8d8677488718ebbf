/*
 * Checks the folder cleanup that runs when the screen's density class changes between starts. The
 * helper downloads the demo issue at mdpi, then adds a stray __MACOSX folder beside the issue's
 * folder. Restarting at xhdpi launches OptimizeFolders, which deletes the stray folder but keeps
 * the issue readable. Restarting at the same density launches nothing and deletes nothing.
 */
package com.quavomex.buttonview.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.vending.billing.stub.TestPurchases;
import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;
import com.quavomex.buttonview.activities.OptimizeFolders;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * mdpi is fixed for the first start, so that adding xhdpi later counts as a change of class.
 */
@Config(qualifiers = "mdpi")
public class OptimizeTest extends JobTestBase {

    @Test
    public void afterAChangeOfResolutionClassTheFoldersThatDoNotFitAreDeleted() {
        File stray = downloadWithAFolderThatDoesNotFit();

        // The leading "+" adds xhdpi to the current qualifiers instead of replacing all of them.
        RuntimeEnvironment.setQualifiers("+xhdpi");
        MenuActivity menu = startNewsstand();

        // get() throws if no OptimizeFolders was launched, so this line is itself a check.
        Activity optimize = host.launched.stream().filter(a -> a instanceof OptimizeFolders).findFirst().get();
        assertNotNull(optimize.findViewById(R.id.optimize_progress));
        assertFalse(stray.exists());
        // The issue's own demo folder survives the cleanup next to the deleted one.
        assertTrue(new File(stray.getParentFile(), "demo/3/Article.xml").isFile());
        assertEquals("Read", tileText(menu, "Demo Issue", R.id.read_get_id));
    }

    @Test
    public void withTheSameResolutionClassNothingIsDeleted() {
        File stray = downloadWithAFolderThatDoesNotFit();

        startNewsstand();

        assertFalse(host.launched.stream().anyMatch(a -> a instanceof OptimizeFolders));
        assertTrue(stray.isDirectory());
    }

    /** Downloads the demo issue and puts beside its folder one that is not part of it. */
    private File downloadWithAFolderThatDoesNotFit() {
        TestPurchases.setOwned("issue_42", true);
        host.setWifi(true);
        MenuActivity menu = startNewsstand();
        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.read_get_id));
        // The stray folder sits in Unzipped beside the issue's demo folder and holds a demo folder
        // of its own.
        File stray = new File(menu.getExternalCacheDir(), "Issue_42/Unzipped/__MACOSX");
        // mkdirs returns false if the folders already exist or cannot be made, so this asserts a
        // fresh folder.
        assertTrue(new File(stray, "demo").mkdirs());
        return stray;
    }
}
