/*
 * Models a group of overlays whose enable switch is lopsided: turning it off disables every listed
 * child, while turning it on re-enables only the child whose id is stored as the flip button, and
 * the other children stay off. Children are kept as ids and looked up in the overlaysMap passed to
 * each call. View, content and activation calls reach the children only when withChildren is true,
 * and activation also needs this group to be enabled. The flip button id and the child list are
 * carried through a Parcel.
 */
package com.quavomex.buttonview.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.quavomex.buttonview.customviews.MyGroupView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FlipGroupOverlay extends GroupOverlay {

    /**
     * Id of the overlay that enabling this group turns back on. Overlays.getOverlay fills it from
     * its flip-button map, and the id must be a key in overlaysMap or setIsEnabled(true) throws.
     */
    public int flipButtonId;

    @Override
    public View returnView(Context context) {
        View v = new MyGroupView(context);
        v.setClickable(false);
        v.setAlpha(this.alpha);
        v.setId(this.id);
        v.layout((int) this.x,
                (int) this.y,
                ((int) (this.x + this.w)),
                ((int) (this.y + this.h)));
        return v;
    }

    @Override
    public void setIsEnabled(boolean enabled, LinkedHashMap<Integer, Overlay> overlaysMap) {
        this.isEnabled = enabled;

        // Disabling spreads through the subtree, because nested groups pass the flag on to their
        // own children.
        if (!enabled) {
            for (int child_id : children) {
                Overlay child = overlaysMap.get(child_id);

                child.setIsEnabled(enabled, overlaysMap);
            }
        } else {
            // Enabling touches only the flip button, so a child disabled earlier stays disabled.
            // If the id is missing from the map, the next call throws NullPointerException.
            Overlay flipButton = overlaysMap.get(flipButtonId);

            flipButton.setIsEnabled(enabled, overlaysMap);
        }
    }

    @Override
    public void setContentInView(ViewGroup rootView, boolean withChildren,
                          LinkedHashMap<Integer, Overlay> overlaysMap) {
        if (withChildren) {
            for (int child_id : children) {
                Overlay child = overlaysMap.get(child_id);

                child.setContentInView(rootView, withChildren, overlaysMap);
            }
        }
    }

    @Override
    public void removeContentFromView(ViewGroup rootView, boolean withChildren,
                                      LinkedHashMap<Integer, Overlay> overlaysMap) {
        if (withChildren) {
            for (int child_id : children) {
                Overlay child = overlaysMap.get(child_id);

                child.removeContentFromView(rootView, withChildren, overlaysMap);
            }
        }
    }

    @Override
    public void activateView(ViewGroup rootView, boolean withChildren,
                             LinkedHashMap<Integer, Overlay> overlaysMap) {
        // A disabled group activates none of its children, while deactivateView runs whatever the
        // group's state.
        if (this.isEnabled) {
            if (withChildren) {
                for (int child_id : children) {
                    Overlay child = overlaysMap.get(child_id);

                    child.activateView(rootView, withChildren, overlaysMap);
                }
            }
        }
    }

    @Override
    public void deactivateView(ViewGroup rootView, boolean withChildren,
                               LinkedHashMap<Integer, Overlay> overlaysMap) {
        if (withChildren) {
            for (int child_id : children) {
                Overlay child = overlaysMap.get(child_id);

                child.deactivateView(rootView, withChildren, overlaysMap);
            }
        }
    }

    public FlipGroupOverlay(){
        super();
    }

    @Override
    public boolean removeChild(Integer child_id){
        // The Integer argument selects List.remove(Object), so the id value is removed rather than
        // the element at that index, and only its first occurrence goes.
        return this.children.remove(child_id);
    }

    /**
     * Reads the group's fields, the flag byte, the list and flipButtonId in the order writeToParcel
     * writes them; a flag other than 1 leaves children null, and then every loop in this class
     * throws.
     */
    protected FlipGroupOverlay(Parcel in) {
        super(in);
        byte hasChildren = in.readByte();
        if (hasChildren == 0x01) {
            this.children = new ArrayList<>();
            in.readList(this.children, Integer.class.getClassLoader());
        } else{
            this.children = null;
        }
        this.flipButtonId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // GroupOverlay's writeToParcel has already written a flag and the list, so the parcel
        // holds the children twice. The constructor reads both copies in the same order, and the
        // second copy replaces the first.
        if (this.children == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(this.children);
        }
        dest.writeInt(this.flipButtonId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FlipGroupOverlay> CREATOR = new Parcelable.Creator<FlipGroupOverlay>() {
        @Override
        public FlipGroupOverlay createFromParcel(Parcel in) {
            return new FlipGroupOverlay(in);
        }

        @Override
        public FlipGroupOverlay[] newArray(int size) {
            return new FlipGroupOverlay[size];
        }
    };
}
