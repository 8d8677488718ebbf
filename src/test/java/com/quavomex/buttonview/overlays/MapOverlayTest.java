package com.quavomex.buttonview.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.ViewGroup;

import com.quavomex.buttonview.customviews.MyWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class MapOverlayTest extends OverlayBJobBase {

    @Test
    public void mapShowsItsPlaceFillingTheBoxAndTakesTheFinger() throws Exception {
        open(0);
        ViewGroup box = reader.findViewById(11);
        MyWebView map = (MyWebView) ((ViewGroup) box.getChildAt(0)).getChildAt(0);

        // the engine reads loadData's markup as a data URL: base64 whole, otherwise up to its first '#'
        ShadowWebView.LoadData load = shadowOf(map).getLastLoadData();
        String page = "base64".equals(load.encoding)
                ? new String(Base64.decode(load.data, Base64.DEFAULT), "UTF-8") : load.data.split("#")[0];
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
