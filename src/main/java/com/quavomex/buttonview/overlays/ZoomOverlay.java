/*
 * Describes an overlay that becomes a ZoomView sized to the overlay's w and h and carrying its id,
 * and that can be passed between components as a Parcelable. Reading and writing the parcel go
 * through Overlay first, then levels, imgWidth, imgHeight and ext in that same order. The article
 * folder path is held outside the parcel and is filled in by setArticlePath.
 */
package com.quavomex.buttonview.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavomex.buttonview.classes.Article;
import com.quavomex.buttonview.customviews.ZoomView;

public class ZoomOverlay extends Overlay {
    /**
     * Not written to or read from the parcel, so an overlay rebuilt by CREATOR has it null until
     * setArticlePath runs again.
     */
    private String articlePath;

    public int levels;
    public float imgWidth, imgHeight;
    public String ext;

    public ZoomOverlay() { }

    @Override
    public ZoomView returnView(Context context) {
        ZoomView zoomView = new ZoomView(context);

        // Lays the view out before initWithOverlay runs, giving it bounds from (0, 0) to w by h,
        // each truncated to int.
        zoomView.layout(0, 0, (int) w, (int) h);

        zoomView.initWithOverlay(this);
        zoomView.setId(this.id);

        return zoomView;
    }

    public static final Parcelable.Creator<ZoomOverlay> CREATOR
            = new Parcelable.Creator<ZoomOverlay>() {
        public ZoomOverlay createFromParcel(Parcel in) {
            return new ZoomOverlay(in);
        }

        public ZoomOverlay[] newArray(int size) {
            return new ZoomOverlay[size];
        }
    };

    /**
     * Field order here must match writeToParcel exactly: the Overlay part first, then levels,
     * imgWidth, imgHeight and ext. A change on one side must be mirrored on the other.
     */
    protected ZoomOverlay(Parcel in) {
        super(in);
        levels = in.readInt();
        imgWidth = in.readFloat();
        imgHeight = in.readFloat();
        ext = in.readString();
    }

    public void setArticlePath(Article article) {
        // Adds a trailing slash so callers can append file names directly, e.g. "issue/3" becomes
        // "issue/3/"; a null file_string gives an empty prefix.
        this.articlePath = article.file_string != null ? article.file_string + "/" : "";
    }

    public String getArticlePath() {
        return articlePath;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(levels);
        dest.writeFloat(imgWidth);
        dest.writeFloat(imgHeight);
        dest.writeString(ext);
    }
}
