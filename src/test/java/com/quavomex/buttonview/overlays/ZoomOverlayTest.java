/*
 * Double-taps zoom overlay 61 in the overlays-b article at position 3. The centre colour must
 * change from the level-500 tile colour to the level-1000 one, and it is polled because the tiles
 * load on other threads.
 */
package com.quavomex.buttonview.overlays;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class ZoomOverlayTest extends OverlayBJobBase {

    private static final int LEVEL_500 = 0x1E88E5, LEVEL_1000 = 0x43A047;

    /** Lets the tiles arrive: they load on TileView's own threads, then reach the screen. */
    private int colourOnceLoaded(View zoom, int otherThan) throws InterruptedException {
        int colour = colourAt(zoom, 0.5f, 0.5f);
        // Makes up to 50 tries, each with a 20 ms real sleep and 50 ms of looper time, while the
        // centre still shows the old colour, white or 0xF5F5F5. Passing -1 means no old colour,
        // since masked colours are never negative.
        for (int i = 0; i < 50 && (colour == otherThan || colour == 0xFFFFFF || colour == 0xF5F5F5); i++) {
            Thread.sleep(20);
            host.advance(50);
            colour = colourAt(zoom, 0.5f, 0.5f);
        }
        return colour;
    }

    @Test
    public void tilesShowAndADoubleTapZoomsToTheSharperLevel() throws Exception {
        open(3);
        View zoom = reader.findViewById(61);
        assertEquals(String.format("%06X", LEVEL_500), String.format("%06X", colourOnceLoaded(zoom, -1)));

        // Two taps 100 ms apart make the double tap.
        tapAt(zoom, 0.5f, 0.5f);
        host.advance(100);
        tapAt(zoom, 0.5f, 0.5f);
        host.advance(500);
        assertEquals(String.format("%06X", LEVEL_1000), String.format("%06X", colourOnceLoaded(zoom, LEVEL_500)));
    }
}
