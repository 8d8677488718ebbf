/*
 * Checks that Read reopens an issue at the last page read. The first tap downloads the owned issue
 * and the second opens the reader on page 0 of 3. The test jumps to page 2 and goes back to the
 * menu. Opening the issue again through its cover image must land on page 2.
 */
package com.quavomex.buttonview.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.android.vending.billing.stub.TestPurchases;
import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.InterpreterActivity;
import com.quavomex.buttonview.activities.MenuActivity;

import org.junit.Test;

public class OpenIssueTest extends JobTestBase {

    @Test
    public void readOpensTheIssueAtItsLastReadPage() {
        // Owned and on wifi, the tile's first tap downloads the issue.
        TestPurchases.setOwned("issue_42", true);
        host.setWifi(true);
        MenuActivity menu = startNewsstand();
        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.read_get_id));

        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.read_get_id));
        host.advance(1000);
        InterpreterActivity reader = host.current(InterpreterActivity.class);
        assertEquals(3, reader.mPager.getAdapter().getCount());
        assertEquals(0, reader.mPager.getCurrentItem());
        // false skips the smooth scroll, so page 2 is current at once, before back is pressed.
        reader.mPager.setCurrentItem(2, false);
        host.pressBack();
        assertSame(menu, host.current());

        // The second opening goes through the cover rather than the button, so the stored page is
        // checked on both ways in.
        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.image_id));
        host.advance(1000);
        assertEquals(2, host.current(InterpreterActivity.class).mPager.getCurrentItem());
    }
}
