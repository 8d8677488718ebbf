/*
 * A group overlay that also carries the id of a scroll animation overlay and that animation's
 * target id, both set by Overlays.getOverlay. Enabling and disabling reach every child as in
 * GroupOverlay, and the two ids are appended to the group's Parcel layout.
 */
package com.quavomex.buttonview.overlays;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

public class ScrollAnimationGroupOverlay extends GroupOverlay {

    /**
     * Id of the ScrollAnimationOverlay registered for this group in Overlays.getOverlay.
     */
    public int animationOverlayId;

    public int targetID;

    @Override
    public void setIsEnabled(boolean enabled, LinkedHashMap<Integer, Overlay> overlaysMap) {
        this.isEnabled = enabled;

        // Like the base class, this visits the children regardless of withChildren, and a child id
        // missing from overlaysMap throws NullPointerException.
        for (int child_id : children) {
            Overlay child = overlaysMap.get(child_id);

            child.setIsEnabled(enabled, overlaysMap);
        }
    }

    @Override
    public boolean getIsEnabled(){
        return isEnabled;
    }

    public ScrollAnimationGroupOverlay(){
        super();
    }

    /**
     * Reads back the group's fields and the two ints that writeToParcel writes.
     */
    protected ScrollAnimationGroupOverlay(Parcel in) {
        super(in);
        this.animationOverlayId = in.readInt();
        this.targetID = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.animationOverlayId);
        dest.writeInt(this.targetID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ScrollAnimationGroupOverlay> CREATOR = new Parcelable.Creator<ScrollAnimationGroupOverlay>() {
        @Override
        public ScrollAnimationGroupOverlay createFromParcel(Parcel in) {
            return new ScrollAnimationGroupOverlay(in);
        }

        @Override
        public ScrollAnimationGroupOverlay[] newArray(int size) {
            return new ScrollAnimationGroupOverlay[size];
        }
    };
}
