/*
 * Drags slideshows in the overlays-b article at position 5. Slideshow 80 pages across through H1
 * to H3, and slideshow 85 pages down from V1 to V2. Colours are read at each box's centre from the
 * drawn screen and compared as six-digit hex. A further swipe once 80 shows its last slide turns
 * the reader to article 6. The slideshow also keeps its assets in order through a parcel.
 */
package com.quavomex.buttonview.overlays;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import java.util.Arrays;

public class SlideshowOverlayTest extends OverlayBJobBase {

    /**
     * Centre colours of each slide: H for the horizontal slideshow, V for the vertical one.
     */
    private static final int H1 = 0xAD1457, H2 = 0x00838F, H3 = 0xEF6C00, V1 = 0x5E35B1, V2 = 0x9E9D24;

    private String colour(View v) {
        return String.format("%06X", colourAt(v, 0.5f, 0.5f));
    }

    private String colour(int rgb) {
        return String.format("%06X", rgb);
    }

    @Test
    public void slideshowsPageAcrossAndDownAndTheLastSwipeTurnsToTheNextArticle() throws Exception {
        open(5);
        View across = reader.findViewById(80), down = reader.findViewById(85);
        assertEquals(colour(H1), colour(across));
        assertEquals(colour(V1), colour(down));

        // The drag runs from 90% to 20% of the width. The advance lets the slide settle before the
        // screen is read.
        drag(across, 0.9f, 0.5f, 0.2f, 0.5f);
        host.advance(1000);
        assertEquals(colour(H2), colour(across));
        drag(across, 0.9f, 0.5f, 0.2f, 0.5f);
        host.advance(1000);
        assertEquals(colour(H3), colour(across));
        // a short drag snaps back to the page it started from
        drag(down, 0.5f, 0.6f, 0.5f, 0.4f);
        host.advance(1000);
        assertEquals(colour(V1), colour(down));
        // A drag over 70% of the height pages down, unlike the short drag above.
        drag(down, 0.5f, 0.9f, 0.5f, 0.2f);
        host.advance(1000);
        assertEquals(colour(V2), colour(down));

        assertEquals(5, reader.mPager.getCurrentItem());
        // H3 is the last slide, so this swipe goes to the reader's pager instead.
        drag(across, 0.9f, 0.5f, 0.1f, 0.5f);
        host.advance(1000);
        assertEquals(6, reader.mPager.getCurrentItem());
    }

    @Test
    public void theAssetsKeepTheirOrderThroughAParcel() {
        SlideshowOverlay slideshow = new SlideshowOverlay();
        slideshow.addOverlayAssets(65, 300f);
        slideshow.addOverlayAssets(63, 200f);
        slideshow.addOverlayAssets(64, 100f);
        // Asset ids map to heights. The expected 65, 63, 64 is insertion order, neither sorted by
        // id nor by height.
        assertEquals(Arrays.asList(65, 63, 64), Arrays.asList(parcelled(slideshow).getOverlayAssetsToHeight().keySet().toArray()));
    }
}
