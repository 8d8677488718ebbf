/*
 * Turns a SlideshowOverlay description into a scrollable slideshow container and controls how that
 * container is shown and hidden. fillNewSlideshowGroupFromSlideshowOverlay or
 * fillExistingSlideshowGroupFromSlideshowOverlay copies the flags and sizes and builds the map of
 * each asset's starting offset, and setSlideshowContentHeight sums the direct children's heights
 * into scrollHeight. returnView reads these fields to build a horizontal or vertical view, hands
 * it the offset map, and starts it at alpha 0, so the fill and height steps must come first.
 * setContentInView and removeContentFromView later find that view by id, size it or shrink it, and
 * then pass the work on to GroupOverlay.
 */
package com.quavomex.buttonview.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.quavomex.buttonview.customviews.MyHorizontalScrollView;
import com.quavomex.buttonview.customviews.MyScrollView;
import com.quavomex.buttonview.customviews.SlideshowHorizontalView;
import com.quavomex.buttonview.customviews.SlideshowView;

import java.util.LinkedHashMap;
import java.util.Map;

public class SlideshowGroupOverlay extends GroupOverlay {
    /**
     * Total content height of a vertical slideshow. setSlideshowContentHeight sets it, and
     * returnView passes it to setScrollLayout. It stays 0 until that runs.
     */
    public float scrollHeight;
    /**
     * Content width passed to the horizontal view's setScrollLayout. It is 0 unless something
     * assigns it.
     */
    public float scrollWidth;
    /**
     * Alpha that makeVisible applies. Since returnView starts the view at 0, the slideshow only
     * appears once setContentInView runs while the overlay is enabled.
     */
    public float alpha = 1;
    public boolean pagingEnabled;
    public boolean swipeNextArticle;
    public boolean isHorizontal;
    public boolean isTextSlideshow;
    public boolean isInfinite;

    /**
     * Maps each asset overlay id to the summed heights of the assets before it, in insertion
     * order. returnView hands this same map object, not a copy, to the view it builds.
     */
    LinkedHashMap<Integer, Float> overlayAssetsToAccumulatedHeight = new LinkedHashMap<Integer, Float>();

    @Override
    public void setIsEnabled(boolean enabled, LinkedHashMap<Integer, Overlay> overlays) {
        super.setIsEnabled(enabled, overlays);
    }

    @Override
    public void setContentInView(ViewGroup view, boolean withChildren, LinkedHashMap<Integer, Overlay> overlays) {
        // Both branches look the view up by id and cast it, so the view from returnView must
        // already be in this hierarchy. isHorizontal decides which type it is cast to.
        if(isEnabled == true) {
            if(isHorizontal) {
                SlideshowHorizontalView slideshow = (SlideshowHorizontalView) view.findViewById(id);
                makeVisible(slideshow);
            }
            else {
                MyScrollView slideshow = (MyScrollView) view.findViewById(id);
                makeVisible(slideshow);
            }

            super.setContentInView(view, withChildren, overlays);
        }
        else { // isEnabled == false
            if(isHorizontal) {
                SlideshowHorizontalView slideshow = (SlideshowHorizontalView) view.findViewById(id);
                makeInvisible(slideshow);
            }
            else {
                MyScrollView slideshow = (MyScrollView) view.findViewById(id);
                makeInvisible(slideshow);
            }

            // Children are passed to GroupOverlay whether the slideshow is being shown or hidden.
            super.setContentInView(view, withChildren, overlays);
        }
    }

    @Override
    public void removeContentFromView(ViewGroup view, boolean withChildren, LinkedHashMap<Integer, Overlay> overlays) {
        // Only a disabled slideshow is shrunk here. An enabled one keeps its size and alpha, and
        // GroupOverlay handles the children in both cases.
        if(!isEnabled) {
            if(isHorizontal) {
                MyHorizontalScrollView slideshow = (MyHorizontalScrollView) view.findViewById(id);
                makeInvisible(slideshow);
            }
            else {
                SlideshowView slideshow = (SlideshowView) view.findViewById(id);
                makeInvisible(slideshow);
            }
        }
        super.removeContentFromView(view, withChildren, overlays);
    }

    @Override
    public View returnView(Context context) {
        // The horizontal view scrolls across scrollWidth with a screen width of w. The vertical
        // one scrolls through scrollHeight with a screen height of h.
        if(isHorizontal) {
            SlideshowHorizontalView scrollView = new SlideshowHorizontalView(context);
            scrollView.swipeNextArticle = this.swipeNextArticle;
            scrollView.overlayAssetsToAccumulatedWidth = overlayAssetsToAccumulatedHeight;
            scrollView.setPaginated(this.pagingEnabled);
            scrollView.layout((int) this.x, (int) this.y, (int) (this.x + this.w), (int) (this.y + this.h));
            scrollView.setId(this.id);
            scrollView.setAlpha(0);
            scrollView.isEnabled = this.isEnabled;
            scrollView.TAG = String.valueOf(id);
            scrollView.setScrollLayout(this.scrollWidth, this.h); // sets scroll layout to scrollWidth because the children are aligned horizontally
            scrollView.screen_width = (int) w;
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setVerticalScrollBarEnabled(false);
            return scrollView;
        }
        else {
            SlideshowView scrollView = new SlideshowView(context);
            scrollView.overlayAssetsToAccumulatedHeight = overlayAssetsToAccumulatedHeight;
            scrollView.setPaginated(this.pagingEnabled);
            scrollView.layout((int) this.x, (int) this.y, (int) (this.x + this.w), (int) (this.y + this.h));
            scrollView.setId(this.id);
            scrollView.setAlpha(0);
            scrollView.isEnabled = this.isEnabled;
            scrollView.TAG = String.valueOf(id);
            scrollView.setScrollLayout(this.w, this.scrollHeight);
            scrollView.screen_height = (int) h;
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setVerticalScrollBarEnabled(false);
            return scrollView;
        }
    }

    /**
     * Restores the overlay's size through the view's existing layout params. The view must already
     * have params, or getLayoutParams returns null and this throws.
     */
    public void makeVisible(View view) {
        view.setAlpha(alpha);
        view.getLayoutParams().width = (int) this.w;
        view.getLayoutParams().height = (int) this.h;
    }

    /**
     * Hides the view by setting alpha 0 and shrinking its layout params to 1x1 pixels. makeVisible
     * undoes both.
     */
    public void makeInvisible(View view) {
        view.setAlpha(0);
        view.getLayoutParams().width = 1;
        view.getLayoutParams().height = 1;
    }

    public SlideshowGroupOverlay() {}

    /**
     * Copies a parsed slideshow's settings onto this group and leaves id, parent_id, x and y as
     * they are. swipeNextArticle is taken only for horizontal slideshows, so a vertical one keeps
     * its current value, which is false on a new group.
     */
    public void fillExistingSlideshowGroupFromSlideshowOverlay(SlideshowOverlay overlay) {
        this.pagingEnabled = overlay.pagingEnabled;
        this.isEnabled = overlay.isEnabled;
        this.isHorizontal = overlay.isHorizontal;
        this.isInfinite = overlay.isInfinite;

        if(this.isHorizontal) {
            this.swipeNextArticle = overlay.swipeNextArticle;
        }

        addOverlayAssetsToHeight(overlay);

        this.h = overlay.h;
        this.w = overlay.w;
    }

    /**
     * Builds running offsets, where each asset gets the total height of those inserted before it.
     * Heights 100, 250 and 80 give offsets 0, 100 and 350. The map is not cleared first, so a
     * second call overwrites the ids it sees and keeps the rest.
     */
    private void addOverlayAssetsToHeight(SlideshowOverlay overlay) {
        float accumulatedHeight = 0;
        for(Map.Entry<Integer, Float> assetHeight : overlay.overlayAssetsToHeight.entrySet()) {
            overlayAssetsToAccumulatedHeight.put(assetHeight.getKey(), accumulatedHeight);
            accumulatedHeight += assetHeight.getValue();
        }
    }

    /**
     * Puts every child of the original slideshow's parent into overlaysToPutInUI. It also sets
     * scrollHeight to the summed height of the children whose parent is slideshowOverlay.
     * overlayHashMaps must hold an entry for originalSlideshow.parent_id, and slideshowOverlay
     * must be a SlideshowGroupOverlay.
     */
    public static void setSlideshowContentHeight(LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps,
                                          LinkedHashMap<Integer, Overlay> overlaysToPutInUI,
                                          Overlay slideshowOverlay,
                                          SlideshowOverlay originalSlideshow) {
        // contentHeight is an int, so each += of a fractional height drops the fraction at that
        // step. For example, adding 10.6 twice gives 10 and then 20.
        int contentHeight = 0;

        // Iteration runs over a copy of the parent's child map. A missing entry for parent_id
        // passes null to this constructor, which throws.
        LinkedHashMap<Integer, Overlay> originalSlideshowChilds = new LinkedHashMap<Integer, Overlay>(overlayHashMaps.get(originalSlideshow.parent_id));

        for(Map.Entry<Integer, Overlay> childs : originalSlideshowChilds.entrySet()) {
            // Only direct children of the slideshow add to the height. Every entry, siblings
            // included, is still put into overlaysToPutInUI under its own key.
            if(childs.getValue().parent_id == slideshowOverlay.id) {
                childs.getValue().y = childs.getValue().y;
                contentHeight += childs.getValue().h;
            }
            overlaysToPutInUI.put(childs.getKey(), childs.getValue());
        }
        ((SlideshowGroupOverlay) slideshowOverlay).scrollHeight = contentHeight;
    }

    /**
     * Sets up a new group. id and parent_id are copied first, then the shared settings, then x and
     * y, which the existing-group fill leaves untouched.
     */
    public void fillNewSlideshowGroupFromSlideshowOverlay(SlideshowOverlay overlay) {
        this.id = overlay.id;
        this.parent_id = overlay.parent_id;

        fillExistingSlideshowGroupFromSlideshowOverlay(overlay);

        this.x = overlay.x;
        this.y = overlay.y;
    }

    /**
     * Only the group's fields and these four flags are read back. Their order must match
     * writeToParcel, and all other fields keep their defaults.
     */
    protected SlideshowGroupOverlay(Parcel in) {
        super(in);
        pagingEnabled = in.readByte() != 0x00;
        swipeNextArticle = in.readByte() != 0x00;
        isHorizontal = in.readByte() != 0x00;
        isInfinite = in.readByte() != 0x00;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four flags are written after GroupOverlay's data, in the order the Parcel
        // constructor reads them. scrollHeight, scrollWidth, alpha and the offset map are not
        // written, so after a round trip they come back as 0, 0, 1 and empty.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (pagingEnabled ? 0x01 : 0x00));
        dest.writeByte((byte) (swipeNextArticle ? 0x01 : 0x00));
        dest.writeByte((byte) (isHorizontal ? 0x01 : 0x00));
        dest.writeByte((byte) (isInfinite ? 0x01 : 0x00));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a group from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<SlideshowGroupOverlay> CREATOR = new Parcelable.Creator<SlideshowGroupOverlay>() {
        @Override
        public SlideshowGroupOverlay createFromParcel(Parcel in) {
            return new SlideshowGroupOverlay(in);
        }

        @Override
        public SlideshowGroupOverlay[] newArray(int size) {
            return new SlideshowGroupOverlay[size];
        }
    };
}
