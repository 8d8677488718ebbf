/*
 * Describes a group of toggle and radio controls and hands its id lists to a MyGroupView.
 * setIsEnabled passes an enabled state down to every child overlay, looking each one up by id in
 * the shared overlay map. returnView copies the group's frame and its list references into the new
 * view. The Parcel constructor and writeToParcel mark each nullable field with a presence byte so
 * null survives a round trip.
 */
package com.quavomex.buttonview.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.quavomex.buttonview.customviews.MyGroupView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ToggleGroupOverlay extends GroupOverlay {
    public ArrayList<Integer> target_ids;

    public LinkedHashMap<Integer, Integer> radioOn;
    public ArrayList<Integer> radioOff;
    public ArrayList<Integer> toggles;
    public Integer radioAllOff;

    public boolean initEnabled;

    @Override
    public void setIsEnabled(boolean enabled, LinkedHashMap<Integer, Overlay> overlays) {
        // Sets this group's own flag directly and then recurses into each child. Every id in
        // children must be a key of overlays; otherwise the lookup yields null and the call
        // throws.
        this.isEnabled = enabled;

        for(Integer childId : this.children) {
            overlays.get(childId).setIsEnabled(enabled, overlays);
        }
    }

    @Override
    public boolean getIsEnabled() {
        return isEnabled;
    }

    @Override
    public View returnView(Context context) {
        MyGroupView containerView = new MyGroupView(context);
        containerView.setId(this.id);
        containerView.layout((int) this.x, (int) this.y, (int) (this.x + this.w), (int) (this.y + this.h));
        // The view gets the same list and map objects, not copies, so later edits to these fields
        // show up in the view.
        containerView.target_ids = this.target_ids;
        containerView.radioOn = this.radioOn;
        containerView.radioOff = this.radioOff;
        containerView.radioAllOff = this.radioAllOff;
        containerView.toggles = this.toggles;
        containerView.initEnabled = initEnabled;
        return containerView;
    }

    public ToggleGroupOverlay() {}

    /**
     * Each list and the radioOn map is preceded by a presence byte, and 0x00 restores it as null.
     * The field order must match writeToParcel.
     */
    protected ToggleGroupOverlay(Parcel in) {
        super(in);
        if (in.readByte() == 0x01) {
            target_ids = new ArrayList<Integer>();
            in.readList(target_ids, Integer.class.getClassLoader());
        } else {
            target_ids = null;
        }
        if (in.readByte() == 0x01) {
            radioOn = new LinkedHashMap<Integer, Integer>();
            in.readMap(radioOn, Integer.class.getClassLoader());
        } else {
            radioOn = null;
        }
        if (in.readByte() == 0x01) {
            radioOff = new ArrayList<Integer>();
            in.readList(radioOff, Integer.class.getClassLoader());
        } else {
            radioOff = null;
        }
        if (in.readByte() == 0x01) {
            toggles = new ArrayList<Integer>();
            in.readList(toggles, Integer.class.getClassLoader());
        } else {
            toggles = null;
        }
        // radioAllOff has a presence byte followed by an int only when it was non-null at write
        // time.
        if (in.readByte() == 0x00) {
            radioAllOff = null;
        } else {
            radioAllOff = in.readInt();
        }
        // initEnabled has no presence byte because a primitive boolean cannot be null.
        initEnabled = in.readByte() != 0x00;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each nullable field is written either as 0x00 alone, or as 0x01 followed by its data,
        // which matches the reads in the Parcel constructor.
        if (target_ids == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(target_ids);
        }
        if (radioOn == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeMap(radioOn);
        }
        if (radioOff == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(radioOff);
        }
        if (toggles == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(toggles);
        }
        // radioAllOff is a boxed Integer, so null is marked by the byte rather than by a reserved
        // int value.
        if (radioAllOff == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(radioAllOff);
        }
        dest.writeByte((byte) (initEnabled ? 0x01 : 0x00));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a toggle group from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ToggleGroupOverlay> CREATOR = new Parcelable.Creator<ToggleGroupOverlay>() {
        @Override
        public ToggleGroupOverlay createFromParcel(Parcel in) {
            return new ToggleGroupOverlay(in);
        }

        @Override
        public ToggleGroupOverlay[] newArray(int size) {
            return new ToggleGroupOverlay[size];
        }
    };
}
