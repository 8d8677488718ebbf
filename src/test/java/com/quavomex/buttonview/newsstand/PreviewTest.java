/*
 * Exercises the preview screen opened from a newsstand tile. The first test checks the three
 * pages, their images, the dots and the texts. It then checks that the preview's download button
 * leads back to the menu without fetching a zip while the issue is unowned, and opens
 * DownloadActivity once it is owned. The second test checks that both close controls return to the
 * same menu without downloading. The third compares image widths before and after a turn to
 * landscape. Two helpers walk a view tree recursively: widestImage takes the largest layout width
 * of any ImageView, and imagesShown counts ImageViews that have a drawable.
 */
package com.quavomex.buttonview.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.vending.billing.stub.TestPurchases;
import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.DownloadActivity;
import com.quavomex.buttonview.activities.MenuActivity;
import com.quavomex.buttonview.activities.PreviewActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubhost.Host;

public class PreviewTest extends JobTestBase {

    @Test
    public void previewShowsCoverPagesDotsAndTextAndItsDownloadGoesThroughTheBillingGate() {
        // Unowned, so the preview's download button must not start a download.
        TestPurchases.setOwned("issue_42", false);
        MenuActivity menu = startNewsstand();

        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.preview_delete_close_id));
        host.advance(500);
        PreviewActivity preview = host.current(PreviewActivity.class);
        ViewPager pager = preview.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, imagesShown(pager));
        // The dot count is read by reflection from the dots view and must match the three pages.
        assertEquals(3, (int) ReflectionHelpers.getField(preview.findViewById(R.id.tabDots), "numberOfItems"));
        // Shows that the second preview image was actually fetched and answered with 200.
        assertTrue(server.requests().toString(), server.requests().toString().contains("/images/issues/demo/preview2.png -> 200"));
        List<String> texts = Host.texts(preview);
        assertTrue(texts.toString(), texts.contains("Demo Issue"));
        assertTrue(texts.toString(), texts.contains("A portrait issue: cover, contents (the summary page) and a feature."));

        host.click(preview.findViewById(R.id.read_get_id));
        assertSame(menu, host.current());
        // Nothing with ".zip" appears in the request log, so no issue download was started.
        assertFalse(server.requests().toString(), server.requests().toString().contains(".zip"));

        TestPurchases.setOwned("issue_42", true);
        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.preview_delete_close_id));
        host.click(host.current(PreviewActivity.class).findViewById(R.id.read_get_id));
        // The call is used here only as the check that DownloadActivity is now current.
        host.current(DownloadActivity.class);
    }

    @Test
    public void closeAndTheCloseIconLeaveWithoutDownloading() {
        TestPurchases.setOwned("issue_42", true);
        MenuActivity menu = startNewsstand();

        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.image_id));
        host.click(host.current(PreviewActivity.class).findViewById(R.id.preview_delete_close_id));
        assertSame(menu, host.current());
        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.image_id));
        host.click(host.current(PreviewActivity.class).findViewById(R.id.close_preview));
        assertSame(menu, host.current());
        // Closing returns to the first menu rather than starting a new one, so exactly one
        // MenuActivity was ever launched.
        assertEquals(1, host.launched.stream().filter(a -> a instanceof MenuActivity).count());
        assertFalse(host.launched.stream().anyMatch(a -> a instanceof DownloadActivity));
    }

    /** Turned to landscape, the preview lays its pages out for the wider screen. */
    @Test
    public void rotatedPreviewLaysItsPagesOutForTheNewScreen() {
        MenuActivity menu = startNewsstand();
        host.click(scrollToTile(menu, "Demo Issue").findViewById(R.id.preview_delete_close_id));
        host.advance(500);
        int portrait = widestImage(host.current(PreviewActivity.class).findViewById(R.id.pager));

        // Adds the landscape qualifier. The preview is looked up again afterwards, and its widest
        // image must grow.
        host.setQualifiers("+land");
        host.advance(500);
        int landscape = widestImage(host.current(PreviewActivity.class).findViewById(R.id.pager));
        assertTrue(portrait + " -> " + landscape, landscape > portrait);
    }

    /**
     * Returns an ImageView's layout width as it stands. In a group, Math.max against 0 drops the
     * negative MATCH_PARENT and WRAP_CONTENT values; for example, images of width 400 and 600 give
     * 600.
     */
    private static int widestImage(View v) {
        if (v instanceof ImageView) return v.getLayoutParams().width;
        int widest = 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) widest = Math.max(widest, widestImage(((ViewGroup) v).getChildAt(i)));
        }
        return widest;
    }

    /**
     * Views that are neither images nor groups add 0, so only images with a drawable set are
     * counted.
     */
    private static int imagesShown(View v) {
        if (v instanceof ImageView) return ((ImageView) v).getDrawable() != null ? 1 : 0;
        int n = 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += imagesShown(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }
}
