/*
 * Holds a parsed slideshow's flags and an ordered map from each asset overlay id to its height.
 * SlideshowGroupOverlay turns that map into running offsets. A new instance starts as a text
 * slideshow with swipeNextArticle on. The flags and the map travel through a Parcel in the fixed
 * order set by writeToParcel.
 */
package com.quavomex.buttonview.overlays;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

public class SlideshowOverlay extends Overlay {
    /**
     * Insertion order decides each asset's offset in the group. Putting an id that is already
     * present changes its height but not its place in the order.
     */
    LinkedHashMap<Integer, Float> overlayAssetsToHeight = new LinkedHashMap<>();
    public boolean pagingEnabled;
    public boolean swipeNextArticle;
    public boolean isHorizontal;
    public boolean isTextSlideshow;
    public boolean isInfinite;

    public SlideshowOverlay() {
        this.isTextSlideshow = true; // assumes that a slideshow is a text slideshow until otherwise known
        this.swipeNextArticle = true;
    }

    /**
     * Records the asset with height 0. It takes a place in the order but adds nothing to later
     * offsets until a height is put under the same id.
     */
    public void addOverlayAssets(int overlayId) {
        overlayAssetsToHeight.put(overlayId, 0F);
    }

    public void addOverlayAssets(int overlayId, float height) {
        overlayAssetsToHeight.put(overlayId, height);
    }

    /**
     * Returns the live map, so changes made by the caller affect later offset calculations.
     */
    public LinkedHashMap<Integer, Float> getOverlayAssetsToHeight() {
        return overlayAssetsToHeight;
    }

    protected SlideshowOverlay(Parcel in) {
        super(in);
        swipeNextArticle = in.readByte() != 0x00;
        isTextSlideshow = in.readByte() != 0x00;
        pagingEnabled = in.readByte() != 0x00;
        isHorizontal = in.readByte() != 0x00;
        isInfinite = in.readByte() != 0x00;
        // The field initializer has already run before this constructor body, so the map exists
        // when readMap fills it.
        in.readMap(overlayAssetsToHeight, Float.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags go out after Overlay's data in this exact order, followed by the map. The Parcel
        // constructor must read them the same way.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (swipeNextArticle ? 0x01 : 0x00));
        dest.writeByte((byte) (isTextSlideshow ? 0x01 : 0x00));
        dest.writeByte((byte) (pagingEnabled ? 0x01 : 0x00));
        dest.writeByte((byte) (isHorizontal ? 0x01 : 0x00));
        dest.writeByte((byte) (isInfinite ? 0x01 : 0x00));
        dest.writeMap(overlayAssetsToHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SlideshowOverlay> CREATOR = new Parcelable.Creator<SlideshowOverlay>() {
        @Override
        public SlideshowOverlay createFromParcel(Parcel in) {
            return new SlideshowOverlay(in);
        }

        @Override
        public SlideshowOverlay[] newArray(int size) {
            return new SlideshowOverlay[size];
        }
    };
}
