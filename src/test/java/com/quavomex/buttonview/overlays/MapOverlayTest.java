package com.quavomex.buttonview.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.quavomex.buttonview.customviews.MyWebView;

import org.junit.Test;

public class MapOverlayTest extends OverlayBJobBase {

    @Test
    public void mapShowsItsPlaceFillingTheBoxAndTakesTheFinger() throws Exception {
        open(0);
        ViewGroup box = reader.findViewById(11);
        MyWebView map = (MyWebView) ((ViewGroup) box.getChildAt(0)).getChildAt(0);

        String page = shadowOf(map).getLastLoadData().data;
        assertTrue(page, page.contains("src=\"http://maps.google.com/maps?output=embed&q=loc:41.3851,2.1734&dynamic=true\""));
        assertTrue(page, page.contains(" height=\"100%\""));
        // the map takes the finger: a drag across it pans the map instead of turning the page
        drag(map, 0.9f, 0.5f, 0.1f, 0.5f);
        host.advance(1000);
        assertEquals(0, reader.mPager.getCurrentItem());
    }

    @Test
    public void mapKeepsItsPlaceThroughAParcel() {
        MapOverlay map = new MapOverlay();
        map.lat = 41.3851;
        map.lon = 2.1734;
        Overlay back = parcelled((Overlay) map);
        assertTrue(back instanceof MapOverlay);
        assertEquals(41.3851, ((MapOverlay) back).lat, 0);
        assertEquals(2.1734, ((MapOverlay) back).lon, 0);
    }
}
