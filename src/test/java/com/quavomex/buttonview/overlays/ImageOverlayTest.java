/*
 * Checks image overlays. In article 0, image 11 shows its colour and takes its box from the XML,
 * scaled from a 768-wide page to the pager's width. In article 1, group 20 holds images 21 and 22,
 * and their positions are measured from the group's own edge. ImageOverlay must keep its id, width
 * and alpha through a round trip in a Parcel.
 */
package com.quavomex.buttonview.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;

/** Overlay kinds 1 and 2: an image, and a plain group holding images. */
public class ImageOverlayTest extends OverlayAJobBase {

    @Test
    public void imageShowsItsPictureInItsBox() throws Exception {
        openArticle(0);

        assertColour(0xE53935, 11);
        // <rectangle x="84" y="112" width="600" height="800"/> on a 768-wide page
        float scale = reader.mPager.getWidth() / 768f;
        View image = page().findViewById(11);
        // Positions round up; for example, with a 1080-wide pager, scale is 1.40625 and left is
        // ceil(118.125) = 119.
        assertEquals(Math.ceil(84 * scale), image.getLeft(), 0);
        assertEquals(Math.ceil(600 * scale), image.getWidth(), 0);
        assertEquals(Math.ceil(800 * scale), image.getHeight(), 0);
    }

    @Test
    public void groupHoldsItsChildrenInPlace() throws Exception {
        openArticle(1);

        assertColour(0x43A047, 21);
        assertColour(0x1E88E5, 22);
        View group = page().findViewById(20);
        assertSame(group, page().findViewById(21).getParent());
        assertSame(group, page().findViewById(22).getParent());
        // children at x 100 and 400 of the page in a group at x 100
        float scale = reader.mPager.getWidth() / 768f;
        // A child at the group's own x sits at left 0 inside it.
        assertEquals(0, page().findViewById(21).getLeft());
        // Each of the two rounds up on its own; with scale 1.40625, 563 − 141 gives a left of 422.
        assertEquals(Math.ceil(400 * scale) - Math.ceil(100 * scale), page().findViewById(22).getLeft(), 0);
    }

    @Test
    public void imageKeepsItsIdBoxAndAlphaThroughAParcel() {
        ImageOverlay image = new ImageOverlay();
        image.id = 11;
        image.w = 600;
        image.alpha = 1;
        // parcelled writes the overlay to a Parcel and reads back a new one.
        ImageOverlay back = parcelled(image);
        assertEquals(11, back.id);
        // A delta of 0 means the float must come back exactly.
        assertEquals(600, back.w, 0);
        assertEquals(1, back.alpha, 0);
    }
}
