/*
 * Shows an image file in a non-clickable ImageView stretched to the overlay's bounds. setImagePath
 * builds the path from the article, and setContentInView loads the file into the view found by
 * this overlay's id once that view is attached. removeContentFromView cancels the load and clears
 * the picture. The path crosses a Parcel after the base fields.
 */
package com.quavomex.buttonview.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavomex.buttonview.classes.Article;
import com.quavomex.buttonview.utils.ViewUtils;

import java.io.File;
import java.util.LinkedHashMap;

public class ImageOverlay extends Overlay implements Parcelable {

    /**
     * Full path built by setImagePath; stays null until that method or the Parcel constructor sets
     * it.
     */
    private String image_path;

    public void setImagePath(Article article, String path){
        // With file_string "art/3" and path "pic.png" the result is "art/3/pic.png"; a null
        // file_string keeps the path as given.
        this.image_path = article.file_string != null  ?  article.file_string + "/" + path  :  path;
    }
    public String getImagePath(){
        return this.image_path;
    }

    @Override
    public void setContentInView(ViewGroup rootView, boolean withChildren,
                          LinkedHashMap<Integer, Overlay> overlaysMap) {
        // Disabled overlays get no image, and the lookup finds nothing until the view from
        // returnView sits under rootView with this id.
        if (this.isEnabled) {
            ImageView image = rootView.findViewById(this.id);
            if (image != null) {
                ViewUtils.loadImageIntoImageView(new File(this.getImagePath()), image);
            }
        }
    }

    @Override
    public void removeContentFromView(ViewGroup rootView, boolean withChildren,
                                      LinkedHashMap<Integer, Overlay> overlaysMap) {
        // Runs whether or not the overlay is enabled, and does nothing if no view with this id is
        // under rootView.
        ImageView image = rootView.findViewById(this.id);

        if (image != null) {
            ViewUtils.cancelImageLoad(image);
            image.setImageDrawable(null);
        }
    }

    @Override
    public ImageView returnView(Context context) {
        ImageView v = new ImageView(context);
        v.setClickable(false);
        v.setAdjustViewBounds(true);
        // FIT_XY stretches the image to the overlay's width and height without keeping its aspect
        // ratio.
        v.setScaleType(ImageView.ScaleType.FIT_XY);
        v.setAlpha(this.alpha);
        v.setId(this.id);
        v.layout((int) this.x,
                (int) this.y,
                ((int) (this.x + this.w)),
                ((int) (this.y + this.h)));
        return v;
    }

    public ImageOverlay(){
        super();
    }

    /**
     * The Parcel carries the base fields, then image_path.
     */
    protected ImageOverlay(Parcel in) {
        super(in);
        this.image_path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.image_path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ImageOverlay> CREATOR = new Parcelable.Creator<ImageOverlay>() {
        @Override
        public ImageOverlay createFromParcel(Parcel in) {
            return new ImageOverlay(in);
        }

        @Override
        public ImageOverlay[] newArray(int size) {
            return new ImageOverlay[size];
        }
    };
}
