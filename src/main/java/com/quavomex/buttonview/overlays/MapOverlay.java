/*
 * Shows a map for a latitude and longitude by reusing the web overlay with a generated embed URL.
 * returnView fills in the URL and forces the map and interaction flags, so it must run before the
 * content or activation calls attach the page. lat and lon follow the web fields in the Parcel.
 */
package com.quavomex.buttonview.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.LinearLayout;

public class MapOverlay extends InWebOverlay {

    public double lat;
    public double lon;

    @Override
    public LinearLayout returnView(Context context) {
        // These assignments happen only when the view is created, so before returnView runs the
        // overlay still holds its earlier web_url and flags.
        this.isMapOverlay = true;
        this.userInteraction = true;
        // Java's double formatting puts text such as 48.1,11.5 into the query.
        this.web_url = "http://maps.google.com/maps?output=embed&q=loc:" + lat + "," + lon;
        return super.returnView(context);
    }

    public MapOverlay(){
        super();
    }

    /**
     * Reads the web overlay's fields, then lat and lon, in the order writeToParcel writes them.
     */
    protected MapOverlay(Parcel in) {
        super(in);
        this.lat = in.readDouble();
        this.lon = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
    }

    public static final Parcelable.Creator<MapOverlay> CREATOR = new Parcelable.Creator<MapOverlay>() {
        @Override
        public MapOverlay createFromParcel(Parcel in) {
            return new MapOverlay(in);
        }

        @Override
        public MapOverlay[] newArray(int size) {
            return new MapOverlay[size];
        }
    };
}
