/*
 * Plays the sequence overlays of overlays-b. Sequence 71, in the article at position 4, autoplays
 * through F1, F2 and F3; one tap pauses it and a second tap resumes it. Horizontal drags scrub
 * sequence 76. Sequence 111 autoplays on a page whose neighbour also holds a sequence. A frame is
 * identified by the top-left pixel of the bitmap shown. The polling runs on wall-clock time
 * because the sequence timer does. Two more checks cover the parcel round trip and a tap-to-play
 * sequence with time 0.
 */
package com.quavomex.buttonview.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.quavomex.buttonview.customviews.SequenceFrameLayout;
import com.quavomex.buttonview.customviews.SequenceView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SequenceOverlayTest extends OverlayBJobBase {

    /**
     * These are the top-left pixel colours of the three frame images.
     */
    private static final int F1 = 0xC62828, F2 = 0x2E7D32, F3 = 0x1565C0;

    private int frame(int id) {
        SequenceView view = ((SequenceFrameLayout) reader.findViewById(id)).sequenceView;
        // Only pixel (0,0) of the current drawable is read, masked to 0xRRGGBB.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) & 0xFFFFFF;
    }

    /** The frames shown one after another during MS (the sequence's timer runs in real time). */
    private List<Integer> framesDuring(int id, long ms) throws InterruptedException {
        List<Integer> frames = new ArrayList<>();
        // Polls every 20 ms of real time, idling the main looper each round so that posted frame
        // changes run.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            int f = frame(id);
            // Only changes are recorded, so a frame held across many polls counts once, and a
            // frame that comes back after another counts again.
            if (frames.isEmpty() || frames.get(frames.size() - 1) != f) frames.add(f);
        }
        return frames;
    }

    /** At least N frames were shown, and the first N follow F1, F2, F3 round from whichever came first. */
    private static void assertInOrder(List<Integer> frames, int n) {
        assertTrue(frames.toString(), frames.size() >= n);
        List<Integer> order = java.util.Arrays.asList(F1, F2, F3, F1, F2, F3, F1);
        // order repeats the cycle so that any starting frame has enough entries after it. For
        // example, frames beginning at F2 with n = 4 must equal F2, F3, F1, F2.
        int start = order.indexOf(frames.get(0));
        assertEquals(order.subList(start, start + n), frames.subList(0, n));
    }

    @Test
    public void autoplayRunsTheFramesInOrderAndATapStopsAndRestartsIt() throws Exception {
        open(4);
        // In 2.6 s at least four frames must show, in cycle order.
        assertInOrder(framesDuring(71, 2600), 4);

        host.click(((SequenceFrameLayout) reader.findViewById(71)).sequenceView);
        // This drains a frame change that was already scheduled when the tap came, so the next
        // window sees only the paused state.
        framesDuring(71, 100); // a frame on its way when the tap came
        // While paused, only one frame shows across 1.2 s.
        assertEquals(1, framesDuring(71, 1200).size());
        host.click(((SequenceFrameLayout) reader.findViewById(71)).sequenceView);
        // The second tap resumes playback, so at least two frames show.
        assertTrue(framesDuring(71, 1200).size() >= 2);
    }

    @Test
    public void autoplayPlaysBesideAPageThatHoldsASequence() throws Exception {
        open(8); // article 9; its neighbour, article 10, holds a sequence
        assertInOrder(framesDuring(111, 2600), 3);
    }

    @Test
    public void swipingScrubsThroughTheFrames() throws Exception {
        open(4);
        SequenceFrameLayout sequence = reader.findViewById(76);
        assertEquals(F1, frame(76));
        // Each drag starts at F1, F2 or F3 in turn, and the asserts fix which frame each drag span
        // leads to.
        drag(sequence, 0.95f, 0.5f, 0.62f, 0.5f);
        assertEquals(F2, frame(76));
        drag(sequence, 0.95f, 0.5f, 0.75f, 0.5f);
        assertEquals(F3, frame(76));
        drag(sequence, 0.2f, 0.5f, 0.6f, 0.5f);
        assertEquals(F1, frame(76));
    }

    @Test
    public void sequenceKeepsItsIdBoxAndStateThroughAParcel() {
        SequenceOverlay sequence = new SequenceOverlay();
        sequence.id = 71;
        sequence.h = 300;
        // The null map is passed with the disabled state, and that state must survive the parcel.
        sequence.setIsEnabled(false, null);
        SequenceOverlay back = parcelled(sequence);
        assertEquals(71, back.id);
        assertEquals(300, back.h, 0);
        assertEquals(false, back.getIsEnabled());
    }

    @Test
    public void aSequenceWithNoTimeStartsOnATapWithoutCrashing() {
        SequenceOverlay overlay = new SequenceOverlay();
        overlay.tapToPlay = true;
        // Time 0 is the case checked. performClick returns true only if the view's click handler
        // ran.
        overlay.time = 0; // <sequenceConf time="0">
        overlay.target_ids.add("f1.png");
        overlay.target_ids.add("f2.png");
        SequenceFrameLayout layout = new SequenceFrameLayout(host.app);
        // The layout is built straight from the overlay, so no issue is opened.
        layout.initializeWithOverlay(overlay);
        assertTrue(layout.sequenceView.performClick());
        // The timer is stopped so that it does not keep running after the test.
        layout.sequenceView.stopTimer();
    }
}
