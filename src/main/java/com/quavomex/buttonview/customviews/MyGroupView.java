/*
 * A FrameLayout with public fields for toggles, target ids and radio on/off settings, plus a flag
 * that controls touch handling. Each constructor calls init, which is empty.
 */
package com.quavomex.buttonview.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MyGroupView extends FrameLayout {


    public ArrayList<Integer> toggles;
    public ArrayList<Integer> target_ids;
    public Integer radioAllOff;
    public ArrayList<Integer> radioOff;
    public LinkedHashMap<Integer, Integer> radioOn;
    public boolean initEnabled;


    public boolean mDisplayBlocked = false;


    public MyGroupView(Context context) {
        super(context);
        init();
    }

    public MyGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MyGroupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reaching this view are consumed only while mDisplayBlocked is true; otherwise
        // they pass back up to the parent.
        return mDisplayBlocked;
    }
}
