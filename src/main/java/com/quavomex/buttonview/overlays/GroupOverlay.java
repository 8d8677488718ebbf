/*
 * Holds a tree node whose children are overlay ids looked up in a shared overlaysMap, and passes
 * enabling, content, activation and deactivation calls down that tree. setIsEnabled always reaches
 * the children, and the other calls reach them only when withChildren is true. activateView also
 * needs this group to be enabled. The group's own view is a non-clickable MyGroupView at its
 * absolute bounds, and the child list crosses a Parcel behind a presence flag.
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

public class GroupOverlay extends Overlay {

    /**
     * Holds ids, not overlays. Each id must be a key in the overlaysMap given to the calls below,
     * or the loop throws NullPointerException on the missing child. The list keeps insertion order
     * and keeps duplicates.
     */
    public ArrayList<Integer> children = new ArrayList<>();

    @Override
    public View returnView(Context context) {
        MyGroupView v = new MyGroupView(context);
        v.setClickable(false);
        v.setAlpha(this.alpha);
        // Children may draw outside the group's bounds
        v.setClipChildren(false);
        v.setId(this.id);
        // layout takes left, top, right and bottom, each truncated to int. With x 10.7 and w 20.6
        // the view gets left 10 and right 31.
        v.layout((int) this.x,
                (int) this.y,
                ((int) (this.x + this.w)),
                ((int) (this.y + this.h)));
        return v;
    }

    @Override
    public void setIsEnabled(boolean enabled, LinkedHashMap<Integer, Overlay> overlaysMap) {
        this.isEnabled = enabled;
            // Runs regardless of withChildren, so a nested group passes the flag on to its own
            // children as well.
            for (int child_id : children) {
                Overlay child = overlaysMap.get(child_id);

                child.setIsEnabled(enabled, overlaysMap);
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
        // Skipped entirely while disabled, children included; deactivateView has no such check.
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

    @Override
    public boolean getIsEnabled() {
        return this.isEnabled;
    }

    /**
     * Duplicates are not checked, so an id added twice makes every cascade visit that child twice.
     */
    public void addChild(Integer child_id){
        this.children.add(child_id);
    }

    public boolean removeChild(Integer child_id){
        // The boxed Integer selects List.remove(Object), so the value is removed rather than the
        // index. The call returns false when the id is absent.
        return this.children.remove(child_id);
    }

    public GroupOverlay(){
        super();
    }

    /**
     * The layout is the base fields, one flag byte (1 means a list follows) and then the list; any
     * other flag leaves children null, and then addChild and every loop throw.
     */
    protected GroupOverlay(Parcel in) {
        super(in);
        byte hasChildren = in.readByte();
        if (hasChildren == 0x01) {
            this.children = new ArrayList<>();
            in.readList(this.children, Integer.class.getClassLoader());
        } else{
            this.children = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null list and an empty list differ in the parcel: null writes only a 0 flag, while an
        // empty list writes 1 and then a list of size zero.
        if (this.children == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(this.children);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GroupOverlay> CREATOR = new Parcelable.Creator<GroupOverlay>() {
        @Override
        public GroupOverlay createFromParcel(Parcel in) {
            return new GroupOverlay(in);
        }

        @Override
        public GroupOverlay[] newArray(int size) {
            return new GroupOverlay[size];
        }
    };
}
