/*
 * Drives the video overlays in the overlays-b article at position 1. The poster colour at 100020
 * tells whether the poster covers the video. Buttons 21, 22 and 23 play, pause and stop video
 * 100019. Fullscreen moves the player into the page view four levels above button 25 and back
 * again. Video 100039, started by button 41, opens straight into fullscreen. Autostart video
 * 100029 plays while its page shows and stops when the pager leaves it.
 */
package com.quavomex.buttonview.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quavomex.buttonview.customviews.MyFullscreenVideoLayout;
import com.quavomex.buttonview.customviews.MyVideoView;

import org.junit.Test;

import java.util.ArrayList;

public class VideoOverlayTest extends OverlayBJobBase {

    private static final int POSTER = 0xF9A825;

    private MyFullscreenVideoLayout video(int id) {
        // The id names a MyVideoView wrapper, and the player is that wrapper's videoView.
        return ((MyVideoView) reader.findViewById(id)).videoView;
    }

    private View controlsButton(MyFullscreenVideoLayout video, String description) {
        ArrayList<View> found = new ArrayList<>(); // shown controls only
        video.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The controls must be showing: with none found, get(0) throws.
        return found.get(0);
    }

    @Test
    public void posterPlayPauseStop() throws Exception {
        open(1);
        MyFullscreenVideoLayout video = video(100019);
        assertEquals(POSTER, colourAt(100020));
        // Before play the player is invisible and the poster is drawn.
        assertEquals(View.INVISIBLE, video.getVisibility());

        host.click(reader.findViewById(21));
        host.advance(1000);
        assertTrue(video.isPlaying());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertNotEquals(POSTER, colourAt(100020));

        host.click(reader.findViewById(22));
        host.advance(300);
        assertFalse(video.isPlaying());

        host.click(reader.findViewById(23));
        host.advance(1000);
        // Stop, unlike pause, hides the player and brings the poster back.
        assertEquals(View.INVISIBLE, video.getVisibility());
        assertEquals(POSTER, colourAt(100020));
    }

    @Test
    public void fullscreenFromTheControlsAndAtStart() throws Exception {
        open(1);
        // page is four parents up from button 25, the view that fullscreen attaches the player to.
        View page = ((View) reader.findViewById(25).getParent().getParent().getParent().getParent());
        MyFullscreenVideoLayout video = video(100019);
        host.click(reader.findViewById(21));
        host.advance(1000);

        host.click(controlsButton(video, "Fullscreen"));
        host.advance(100);
        assertSame(page, video.getParent());
        assertTrue(video.isPlaying());
        host.click(controlsButton(video, "Fullscreen"));
        host.advance(100);
        // Leaving fullscreen puts the player back in wrapper 100019. Playback goes on through both
        // moves.
        assertSame(reader.findViewById(100019), video.getParent());
        assertTrue(video.isPlaying());

        MyFullscreenVideoLayout startsFull = video(100039);
        host.click(reader.findViewById(41));
        host.advance(1000);
        assertSame(page, startsFull.getParent());
        assertTrue(startsFull.isPlaying());
    }

    @Test
    public void autostartVideoPlaysWithoutItsPosterWhileItsPageShows() throws Exception {
        open(1);
        assertTrue(video(100029).isPlaying());
        assertNotEquals(POSTER, colourAt(100030));

        // A drag along the pager's bottom edge, left to right, moves away from the page; the drag
        // back returns to it.
        drag(reader.mPager, 0.1f, 0.97f, 0.9f, 0.97f);
        host.advance(1000);
        assertFalse(video(100029).isPlaying());
        drag(reader.mPager, 0.9f, 0.97f, 0.1f, 0.97f);
        host.advance(1000);
        assertTrue(video(100029).isPlaying());
        assertNotEquals(POSTER, colourAt(100030));
    }
}
