/*
 * Embeds a web page in a LinearLayout placed at the overlay's bounds, passing the layout and both
 * URLs to MyWebFragment.getWebView to build the web view. The loaded flag records whether a page
 * is attached. setContentInView and activateView attach one, and activateView does so only when
 * none is loaded. removeContentFromView and deactivateView kill the web view and empty the layout.
 * web_url and base_web_url come from setWebUrl, or from a subclass, before any page is attached.
 */
package com.quavomex.buttonview.overlays;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavomex.buttonview.auxclasses.MyWebFragment;
import com.quavomex.buttonview.classes.Article;
import com.quavomex.buttonview.utils.FileUtils;

import java.io.File;
import java.util.LinkedHashMap;

public class InWebOverlay extends Overlay implements Parcelable {

    /**
     * True from the moment a page is attached until one of the removal calls clears it.
     * activateView and removeContentFromView both read it.
     */
    public boolean loaded;

    public String web_url;
    public String base_web_url;

    public boolean scaleToFit;
    public boolean userInteraction;

    @Deprecated
    public boolean isMapOverlay;


    @Override
    public LinearLayout returnView(Context context) {
        LinearLayout ll = new LinearLayout(context);
        ll.setId(this.id);
        ll.layout((int) this.x,
                (int) this.y,
                ((int) (this.x + this.w)),
                ((int) (this.y + this.h)));
        return ll;
    }

    public void setWebUrl(Context context, Article article, String assigned_url){
        File articleDirFile = new File(article.file_string);

        // Relative URLs are resolved against the directory that holds article.file_string. With
        // file_string "/a/b/page" and assigned_url "x.html", web_url becomes "/a/b/web/x.html" and
        // base_web_url becomes "/a/b/".
        String article_dir = articleDirFile.getParent();

        if (!FileUtils.isWebUrl(assigned_url)) {
            this.web_url = article_dir + "/web/" + assigned_url;
        } else{
            this.web_url = assigned_url;
        }
        this.base_web_url = article_dir + "/";
    }

    @Override
    public void setContentInView(ViewGroup rootView, boolean withChildren,
                                 LinkedHashMap<Integer, Overlay> overlaysMap) {
        if (this.isEnabled) {
            // The layout must already be under rootView; if it is not, the next line throws
            // NullPointerException.
            LinearLayout ll = rootView.findViewById(this.id);
            ll.setBackgroundColor(Color.TRANSPARENT);

            MyWebFragment mwf = new MyWebFragment();

            // Marks the page as loaded so that a later activateView does not attach it again.
            mwf.getWebView(ll, web_url, base_web_url, true, false, userInteraction, isMapOverlay);
            loaded = true;
        }
    }

    @Override
    public void removeContentFromView(ViewGroup rootView, boolean withChildren,
                                      LinkedHashMap<Integer, Overlay> overlaysMap) {
        super.removeContentFromView(rootView, withChildren, overlaysMap);

        // Nothing is torn down when no page was attached, so a layout that was never filled is
        // left alone.
        if (loaded) {
            LinearLayout ll = rootView.findViewById(this.id);

            if (ll.getChildCount() > 0) {

                MyWebFragment.killWebView(ll);
                ll.setBackgroundColor(Color.TRANSPARENT);
                ll.removeAllViews();
            }

            loaded = false;
        }
    }

    @Override
    public void activateView(ViewGroup rootView, boolean withChildren,
                             LinkedHashMap<Integer, Overlay> overlaysMap) {
        // The base call does nothing. The load below depends on this overlay's own isEnabled, and
        // the loaded check stops a second web view from being built for a page already shown.
        super.activateView(rootView, withChildren, overlaysMap);

        if (this.isEnabled) {
            if (!loaded) {
                LinearLayout ll = rootView.findViewById(this.id);
                ll.setBackgroundColor(Color.TRANSPARENT);

                MyWebFragment mwf = new MyWebFragment();

                mwf.getWebView(ll, web_url, base_web_url, true, false, userInteraction, isMapOverlay);

                loaded = true;
            }
        }
    }

    @Override
    public void deactivateView(ViewGroup rootView, boolean withChildren,
                               LinkedHashMap<Integer, Overlay> overlaysMap) {
        // Unlike removeContentFromView, this ignores loaded and tears down whenever the layout has
        // children, then always clears the flag.
        LinearLayout ll = rootView.findViewById(this.id);

        if (ll.getChildCount() > 0) {

            MyWebFragment.killWebView(ll);
            ll.setBackgroundColor(Color.TRANSPARENT);
            ll.removeAllViews();
        }

        loaded = false;
    }

    public InWebOverlay(){
        super();
    }

    /**
     * Reads in the order writeToParcel writes: the base fields, loaded, the two urls, then four
     * flag bytes.
     */
    protected InWebOverlay(Parcel in) {
        super(in);
        this.loaded = in.readByte() != 0;
        this.web_url = in.readString();
        this.base_web_url = in.readString();
        this.scaleToFit = in.readByte() != 0;
        this.userInteraction = in.readByte() != 0;
        // The base constructor has already read isEnabled; this later byte, written from the same
        // field, sets it again.
        this.isEnabled = in.readByte() != 0;
        this.isMapOverlay = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (this.loaded ? 1 : 0));
        dest.writeString(this.web_url);
        dest.writeString(this.base_web_url);
        dest.writeByte((byte) (this.scaleToFit ? 1 : 0));
        dest.writeByte((byte) (this.userInteraction ? 1 : 0));
        dest.writeByte((byte) (this.isEnabled ? 1 : 0));
        dest.writeByte((byte) (this.isMapOverlay ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<InWebOverlay> CREATOR = new Parcelable.Creator<InWebOverlay>() {
        @Override
        public InWebOverlay createFromParcel(Parcel in) {
            return new InWebOverlay(in);
        }

        @Override
        public InWebOverlay[] newArray(int size) {
            return new InWebOverlay[size];
        }
    };
}
