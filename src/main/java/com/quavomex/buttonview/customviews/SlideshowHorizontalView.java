/*
 * Scrolls horizontally over one FrameLayout that init adds as the direct child, and redirects
 * every later addView call into that frame. Children added with layout params are placed side by
 * side: leftMargin comes from overlayAssetsToAccumulatedWidth and topMargin is forced to 0. Touch
 * events reach the children only while a direct child is not fully transparent.
 */
package com.quavomex.buttonview.customviews;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavomex.buttonview.Constants;

import java.util.LinkedHashMap;

public class SlideshowHorizontalView extends MyHorizontalScrollView {

    /**
     * False until the first addView call, which puts the frame from init directly into the scroll
     * view; each later call goes into frameLayout.
     */
    private boolean created;
    public FrameLayout frameLayout;
    public boolean mDisplayBlocked = false;

    /**
     * Maps a child view id to its horizontal start offset. It must be assigned, and hold the
     * child's id or that id minus Constants.SHIFT_VALUE, before such a child is added with layout
     * params.
     */
    public LinkedHashMap<Integer, Float> overlayAssetsToAccumulatedWidth;

    public SlideshowHorizontalView (Context context){
        super (context);
        init (context);
    }

    public SlideshowHorizontalView (Context context, AttributeSet attrs){
        super (context, attrs);
        init (context);
    }

    public SlideshowHorizontalView (Context context, AttributeSet attrs, int defStyle){
        super (context, attrs, defStyle);
        init (context);
    }

    public void init (Context context){

        setClipChildren(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            setClipToOutline(true);
        }else {
            // Below Lollipop there is no outline clipping, so one pixel of left and right padding
            // with clip-to-padding is used instead.
            setPadding(1, 0, 1, 0);
            setClipToPadding(true);
        }

        created = false;

        frameLayout = new FrameLayout(context);
        addView(frameLayout);
    }

    @Override
    public void setScrollLayout(float scrollWidth, float scrollHeight){
        super.setScrollLayout(scrollWidth, scrollHeight);
    }

    @Override
    public void addView(View child) {

        if (!created){
            super.addView(child);
            created = true;
        }
        else{
            frameLayout.addView(child);
        }
    }

    @Override
    public void addView(View child, int index) {

        if (!created){
            super.addView(child, index);
            created = true;
        }
        else {
            frameLayout.addView(child, index);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {

        if (!created){
            super.addView(child, params);
            created = true;
        }
        else {
            // params must be FrameLayout.LayoutParams, otherwise this cast throws.
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
            frameParams.topMargin = 0;

            if (overlayAssetsToAccumulatedWidth.containsKey(child.getId())){
                frameParams.leftMargin = (int) (float) overlayAssetsToAccumulatedWidth.get(child.getId());
            }
            else{
                // For example, if the map holds 5 -> 320.7f, a child with id 5 + SHIFT_VALUE also
                // gets leftMargin 320, truncated by the int cast.
                int id = child.getId() - Constants.SHIFT_VALUE;
                frameParams.leftMargin = (int) (float)overlayAssetsToAccumulatedWidth.get(id);
            }
            frameLayout.addView(child, params);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).getAlpha() != 0) {
                return super.dispatchTouchEvent(ev);
            }
        }
        // all children are transparent: consume the event only when the display is blocked
        return mDisplayBlocked;
    }

}
