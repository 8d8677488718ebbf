/*
 * A FrameLayout that carries a target view id and a three-level list of floats as public fields
 * for other code to fill and read; every constructor calls init, which adds no behavior of its
 * own.
 */
package com.quavomex.buttonview.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ScrollAnimationView extends FrameLayout {


    public int targetId;

    public ArrayList<ArrayList<ArrayList<Float>>> listOfKeyFrames = new ArrayList<>();


    public ScrollAnimationView(Context context) {
        super(context);
        init();
    }

    public ScrollAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
    }


}
