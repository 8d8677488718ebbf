/*
 * Checks the audio overlays on page 2. Audio 51 plays by itself, while 52 waits. Clicking 53
 * starts 52, and either 54 or 55 halts it, with 53 starting it again after each. Turning away
 * stops both, and coming back restarts only 51. playing reads the state straight from each
 * AudioView's mediaPlayer.
 */
package com.quavomex.buttonview.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavomex.buttonview.customviews.AudioView;

import org.junit.Test;

public class AudioOverlayTest extends OverlayBJobBase {

    private boolean playing(int id) {
        return ((AudioView) reader.findViewById(id)).mediaPlayer.isPlaying();
    }

    @Test
    public void autostartPlayPauseStopAndPageTurns() throws Exception {
        open(2);
        assertTrue(playing(51));
        assertFalse(playing(52));

        host.click(reader.findViewById(53));
        assertTrue(playing(52));
        host.click(reader.findViewById(54));
        assertFalse(playing(52));
        host.click(reader.findViewById(53));
        assertTrue(playing(52));
        // After 55, a click on 53 must still start the audio, just as it did after 54.
        host.click(reader.findViewById(55));
        assertFalse(playing(52));
        host.click(reader.findViewById(53));
        assertTrue(playing(52));

        // turning the page stops both; coming back starts the autostart one again
        drag(reader.mPager, 0.1f, 0.97f, 0.9f, 0.97f);
        host.advance(1000);
        assertEquals(1, reader.mPager.getCurrentItem());
        assertFalse(playing(51));
        assertFalse(playing(52));
        drag(reader.mPager, 0.9f, 0.97f, 0.1f, 0.97f);
        host.advance(1000);
        assertEquals(2, reader.mPager.getCurrentItem());
        // Only the audio that started by itself resumes; 52 stays stopped until it is clicked
        // again.
        assertTrue(playing(51));
        assertFalse(playing(52));
    }
}
