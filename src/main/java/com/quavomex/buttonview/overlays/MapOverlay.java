package com.quavomex.buttonview.overlays;

import android.content.Context;
import android.widget.LinearLayout;

public class MapOverlay extends InWebOverlay {

    public double lat;
    public double lon;

    @Override
    public LinearLayout returnView(Context context) {
        // Set here, before the view exists; lat 1.5 and lon 2.0 give a query of loc:1.5,2.0.
        this.isMapOverlay = true;
        this.userInteraction = true;
        this.web_url = "http://maps.google.com/maps?output=embed&q=loc:" + lat + "," + lon;
        return super.returnView(context);
    }

}
