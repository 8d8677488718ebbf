/*
 * Taps buttons in the overlays-a articles at positions 2, 3 and 4 and reads the screen colour at
 * each view's centre. White means a hidden target; any other colour is the target or button shown.
 * The cases are toggle 32 with target 31, toggle 37 that starts enabled with copy target 100035, a
 * radio set 43/44 with off buttons 45/46 and all-off button 47, and flip card 53 with faces 51 and
 * 52. It ends with parcel round trips of a flip group and a radio group.
 */
package com.quavomex.buttonview.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;

/** Overlay kinds 3 to 5: buttons that show and hide parts of a group (toggle, radio set, flip). */
public class ToggleOverlayTest extends OverlayAJobBase {

    /**
     * BUTTON is the grey of the on buttons and toggles, OFF the off buttons, and ALL_OFF the
     * all-off button.
     */
    private static final int BUTTON = 0x757575, OFF = 0x212121, ALL_OFF = 0xC62828;

    @Test
    public void toggleShowsAndHidesItsTarget() throws Exception {
        openArticle(2);
        assertColour(BUTTON, 32);
        assertColour(WHITE, 31);

        tap(32);
        assertColour(0xFDD835, 31);

        tap(32);
        assertColour(WHITE, 31);
    }

    @Test
    public void toggleWithInitEnabledStartsOpenAndFindsItsTargetUnderTheCopyId() throws Exception {
        openArticle(2);
        assertColour(BUTTON, 37);
        assertColour(0x00897B, 100035); // the toggle's target 36 is the layer copy 36 + 99999

        tap(37);
        // Because this toggle starts enabled, its first tap hides the target.
        assertColour(WHITE, 100035);

        tap(37);
        assertColour(0x00897B, 100035);
    }

    @Test
    public void radioSetOpensOnePanelClosesItAndClosesAll() throws Exception {
        final int panel1 = 0x8E24AA, panel2 = 0x00ACC1;
        openArticle(3);
        assertColour(BUTTON, 43);
        assertColour(WHITE, 41);
        assertColour(WHITE, 42);
        assertColour(WHITE, 45);
        assertColour(WHITE, 47);

        tap(43); // on: panel 1, with its off button and the all-off button
        assertColour(panel1, 41);
        assertColour(WHITE, 42);
        assertColour(OFF, 45);
        assertColour(ALL_OFF, 47);

        tap(45); // off: panel 1 and its off button close
        assertColour(WHITE, 41);
        assertColour(WHITE, 45);

        // Panel 1 is reopened first, so the asserts show that tapping 44 closes panel 1 and its
        // off button 45 while opening panel 2.
        tap(43);
        tap(44); // on: panel 2 replaces panel 1
        assertColour(WHITE, 41);
        assertColour(panel2, 42);
        assertColour(WHITE, 45);
        assertColour(OFF, 46);

        tap(47); // all off
        assertColour(WHITE, 42);
        assertColour(WHITE, 46);
        // The all-off button hides itself along with the panels.
        assertColour(WHITE, 47);
    }

    @Test
    public void flipTurnsTheCardOverAndBack() throws Exception {
        final int front = 0xF4511E, back = 0x6D4C41;
        openArticle(4);
        assertColour(front, 53);
        // Before any tap the back face 52 is GONE.
        assertEquals(View.GONE, page().findViewById(52).getVisibility());

        tap(53);
        assertColour(back, 53);
        assertEquals(View.GONE, page().findViewById(51).getVisibility());
        // Rotation 0 on the back face shows the turn has finished rather than stopping mid-flip.
        assertEquals(0f, page().findViewById(52).getRotationY(), 0f);

        tap(53);
        assertColour(front, 53);
    }

    @Test
    public void flipAndRadioGroupsKeepTheirButtonsThroughAParcel() {
        FlipGroupOverlay flip = new FlipGroupOverlay();
        flip.flipButtonId = 53;
        Overlay flipButton = new Overlay();
        flipButton.setIsEnabled(false, null);
        LinkedHashMap<Integer, Overlay> overlays = new LinkedHashMap<>();
        overlays.put(53, flipButton);
        // Enabling the parcelled copy turns on overlay 53 from the given map, which shows that
        // flipButtonId came through the parcel.
        parcelled(flip).setIsEnabled(true, overlays);
        assertTrue(flipButton.getIsEnabled());

        ToggleGroupOverlay radios = new ToggleGroupOverlay();
        radios.radioOn = new LinkedHashMap<>();
        radios.radioOn.put(44, 46);
        // Key 44 goes in before 43, so matching order afterwards proves that insertion order, not
        // sort order, survives.
        radios.radioOn.put(43, 45);
        LinkedHashMap<Integer, Integer> back = parcelled(radios).radioOn;
        assertEquals(Arrays.asList(44, 43), Arrays.asList(back.keySet().toArray()));
        assertEquals(45, (int) back.get(43));
    }
}
