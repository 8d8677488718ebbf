/*
 * Describes an image-sequence overlay shown in a SequenceFrameLayout and carries its settings
 * across a Parcel. returnView builds the frame with the overlay's id and bounds, and the other
 * view methods find that frame by id inside the given ViewGroup, so it must already be attached
 * there. Enabled overlays load the first target image on setContentInView and may autoplay on
 * activateView; deactivateView stops the timer and removeContentFromView clears the image.
 */
package com.quavomex.buttonview.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.classes.Article;
import com.quavomex.buttonview.customviews.SequenceFrameLayout;
import com.quavomex.buttonview.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SequenceOverlay extends Overlay {

    public boolean autoPlay;


    public boolean loop;
    public boolean reverse;
    public boolean swipeToChange;
    public boolean tapToPlay;

    public float time;

    /**
     * Image file paths built by addTargetIds as the article's file_string, a slash and the id;
     * setContentInView reads entry 0.
     */
    public ArrayList<String> target_ids = new ArrayList<>();


    // Implements Parcelable
    public static final Parcelable.Creator<SequenceOverlay> CREATOR = new Parcelable.Creator<SequenceOverlay>() {
        @Override
        public SequenceOverlay createFromParcel(Parcel in) {
            return new SequenceOverlay(in);
        }

        @Override
        public SequenceOverlay[] newArray(int size) {
            return new SequenceOverlay[size];
        }
    };

    /* Constructors */
    public SequenceOverlay(){}

    /**
     * Reads follow writeToParcel's order, base fields first. A null target_ids is restored as null through the
     * presence byte.
     */
    protected SequenceOverlay(Parcel in) {
        super(in);

        autoPlay = in.readByte() != 0;

        loop = in.readByte() != 0;

        reverse = in.readByte() != 0;

        swipeToChange = in.readByte() != 0;

        tapToPlay = in.readByte() != 0;

        time = in.readFloat();

        if (in.readByte() == 1){
            //if target_ids is not null
            target_ids = new ArrayList<String>();
            in.readList(target_ids, String.class.getClassLoader());
        } else {
            //if target_ids is null
            target_ids = null;
        }


    }

    // Overrides Overlay
    public SequenceFrameLayout returnView(Context context){

        SequenceFrameLayout s = new SequenceFrameLayout(context);
        s.setId(id);
        // Bounds run from absolute x, y to x + w, y + h, each truncated to int.
        s.layout((int) x,  (int) y, (int)(x + w), (int)(y + h));

        return s;
    }

    public void setContentInView(ViewGroup v, boolean withChildren, LinkedHashMap<Integer,Overlay> overlays){

        // Disabled overlays skip loading; enabled ones need at least one entry in target_ids or
        // get(0) throws.
        if (isEnabled){
            SequenceFrameLayout frameLayout = v.findViewById(id);
            frameLayout.initializeWithOverlay(this);
            ViewUtils.loadImageIntoImageView(new File(target_ids.get(0)), frameLayout.sequenceView);
        }
    }

    public void removeContentFromView(ViewGroup v, boolean withChildren, LinkedHashMap<Integer,Overlay> overlays){

        SequenceFrameLayout sequenceFrameLayout = v.findViewById(id);
        // Clears the bitmap whether or not the overlay is enabled; the frame must be found by id
        // or this throws.
        sequenceFrameLayout.sequenceView.setImageBitmap(null);

        // Any exception from removing the rv_sequence child is printed and ignored, so removal of
        // the rest still finishes.
        try{
            sequenceFrameLayout.removeView(sequenceFrameLayout.findViewById(R.id.rv_sequence));
        } catch (Exception e){
            e.printStackTrace();
        }


    }

    public void activateView(ViewGroup v, boolean withChildren, LinkedHashMap<Integer,Overlay> overlays){

        if (isEnabled){
            SequenceFrameLayout frameLayout = v.findViewById(id);

            // Swipe-driven sequences never autoplay, even with autoPlay set.
            if (!swipeToChange && autoPlay){
                frameLayout.sequenceView.autoPlay();
            }
        }

    }

    public void deactivateView(ViewGroup v, boolean withChildren, LinkedHashMap<Integer,Overlay> overlays){
        SequenceFrameLayout frameLayout = v.findViewById(id);

        // Stopping mirrors the autoplay rule and is skipped when the frame has no sequenceView.
        if (!swipeToChange && frameLayout.sequenceView != null){
            frameLayout.sequenceView.stopTimer();
        }
    }

    @Override
    public void setIsEnabled(boolean isEnabled, LinkedHashMap<Integer,Overlay> overlays){
        // The overlays map is unused; only this overlay's flag changes.
        this.isEnabled = isEnabled;
    }

    @Override
    public boolean getIsEnabled(){
        return isEnabled;
    }

    public void addTargetIds(Article article, String id){
        target_ids.add(article.file_string + "/" + id);
    }

    public int describeContents() {return 0;}
    /**
     * Writes base fields first, then five flags, time and a presence byte before target_ids, in
     * the order the Parcel constructor reads them.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeByte((byte) (autoPlay ? 1 : 0));
        dest.writeByte((byte) (loop ? 1 : 0));
        dest.writeByte((byte) (reverse ? 1 : 0));
        dest.writeByte((byte) (swipeToChange ? 1 : 0));
        dest.writeByte((byte) (tapToPlay ? 1 : 0));

        dest.writeFloat(time);

        if (target_ids == null){
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(target_ids);
        }

    }
}
