/*
 * Base overlay: holds an element's id, parent id, absolute and in-parent position, size, opacity,
 * enabled flag and type string, and builds a plain View at those bounds. Its content, removal and
 * activation hooks do nothing here; subclasses fill them in and receive the whole id-to-overlay
 * map so that groups can reach their children. The static helpers move an overlay together with
 * its descendants and reach the top bar of the fragment the activity's pager shows. The Parcel
 * layout starts with a class-wide value.
 */
package com.quavomex.buttonview.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.quavomex.buttonview.activities.InterpreterActivity;
import com.quavomex.buttonview.adapters.MyFragmentStatePagerAdapter;
import com.quavomex.buttonview.fragments.ArticleFragment;

import java.util.LinkedHashMap;

public class Overlay implements Parcelable {

    /**
     * Class-wide, not per overlay: every write puts the current value first, and every read
     * overwrites it with the sender's value.
     */
    public static int EXT_VAL = 99999;

    // any override in this base class defaults to no action!
    // (the subclasses apply the action)

    public int id;
    public int parent_id;

    public float x;
    public float y;
    public float xInParent;
    public float yInParent;
    public float w;
    public float h;
    public float alpha;

    /**
     * True for new overlays; groups pass changes on to their children through setIsEnabled.
     */
    protected boolean isEnabled = true;

    public String type;


    public View returnView(Context context){
        View v = new View(context);

        v.setAlpha(this.alpha);
        v.setId(this.id);
        v.layout((int) this.x,
                (int) this.y,
                ((int) (this.x + this.w)),
                ((int) (this.y + this.h)));
        return v;
    }
    public void setIsEnabled(boolean enabled, LinkedHashMap<Integer, Overlay> overlaysMap){
        this.isEnabled = enabled;
    }

    public boolean getIsEnabled(){
        return this.isEnabled;
    }
    public void setContentInView(ViewGroup rootView, boolean withChildren, LinkedHashMap<Integer, Overlay> overlaysMap){
    }
    public void removeContentFromView(ViewGroup rootView, boolean withChildren, LinkedHashMap<Integer, Overlay> overlaysMap){

    }

    public void activateView(ViewGroup rootView, boolean withChildren, LinkedHashMap<Integer, Overlay> overlaysMap){
    }
    public void deactivateView(ViewGroup rootView, boolean withChildren, LinkedHashMap<Integer, Overlay> overlaysMap){
    }

    public Overlay(){

    }

    protected Overlay(Parcel in) {
        Overlay.EXT_VAL = in.readInt();

        this.id = in.readInt();
        this.parent_id = in.readInt();

        this.x = in.readFloat();
        this.y = in.readFloat();

        this.xInParent = in.readFloat();
        this.yInParent = in.readFloat();

        this.w = in.readFloat();
        this.h = in.readFloat();

        this.alpha = in.readFloat();

        this.isEnabled = in.readByte() != 0;

        this.type = in.readString();
    }

    public static Fragment getCurrentFragment(Context context){
        // The context must be an InterpreterActivity whose pager uses MyFragmentStatePagerAdapter,
        // or the casts throw ClassCastException.
        ViewPager mPager = ((InterpreterActivity)context).mPager;
        MyFragmentStatePagerAdapter pagerAdapter = (MyFragmentStatePagerAdapter) mPager.getAdapter();

        return pagerAdapter.getItem(mPager.getCurrentItem());
    }

    static public void changeCoordinatesIncludingChildren(Overlay ovr, Float newX, Float newY,
                                                          LinkedHashMap<Integer, Overlay> overlaysMap){
        // The offsets are taken before x and y change. A null coordinate leaves that axis
        // untouched for this overlay and for all its children.
        Float diffX = (newX != null) ? (newX - ovr.x) : null;
        Float diffY = (newY != null) ? (newY - ovr.y) : null;

        ovr.x = (newX != null) ? newX : ovr.x;
        ovr.y = (newY != null) ? newY : ovr.y;

        if (ovr instanceof GroupOverlay) {
            for (int child_id : ((GroupOverlay) ovr).children) {
                // Each child moves by the same offset and then recurses, so nested groups carry
                // their own children along: moving a group from x 100 to 150 moves a child at 120
                // to 170.
                Float childX = (newX != null) ? ((overlaysMap.get(child_id).x + diffX)) : null;
                Float childY = (newY != null) ? ((overlaysMap.get(child_id).y + diffY)) : null;

                Overlay currOvr = overlaysMap.get(child_id);

                changeCoordinatesIncludingChildren(currOvr, childX, childY, overlaysMap);
            }
        }
    }

    static public void displayTopBar(Context context){
        // Any exception, including a failed cast, is only printed, so a wrong context leaves the
        // bar unchanged and reports no error to the caller.
        try {
            Fragment currentFragment = getCurrentFragment(context);

            ((ArticleFragment) currentFragment).topBarClass.displayTopBar(context);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; subclasses append their
        // own fields after this call.
        dest.writeInt(Overlay.EXT_VAL);

        dest.writeInt(this.id);
        dest.writeInt(this.parent_id);

        dest.writeFloat(this.x);
        dest.writeFloat(this.y);

        dest.writeFloat(this.xInParent);
        dest.writeFloat(this.yInParent);

        dest.writeFloat(this.w);
        dest.writeFloat(this.h);

        dest.writeFloat(this.alpha);

        dest.writeByte((byte) (this.isEnabled ? 1 : 0));

        dest.writeString(this.type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Overlay> CREATOR = new Parcelable.Creator<Overlay>() {
        @Override
        public Overlay createFromParcel(Parcel in) {
            return new Overlay(in);
        }

        @Override
        public Overlay[] newArray(int size) {
            return new Overlay[size];
        }
    };
}
