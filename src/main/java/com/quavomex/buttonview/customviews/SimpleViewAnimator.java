/*
 * Plays an animation when the layout's visibility changes: the in animation on becoming VISIBLE,
 * the out animation on becoming INVISIBLE or GONE. Either one may be left null, and then the
 * change happens without animation.
 */
package com.quavomex.buttonview.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

public class SimpleViewAnimator extends LinearLayout {
    private Animation inAnimation;
    private Animation outAnimation;

    public SimpleViewAnimator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SimpleViewAnimator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimpleViewAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleViewAnimator(Context context) {
        super(context);
    }


    public void setInAnimation(Animation inAnimation) {
        this.inAnimation = inAnimation;
    }


    public void setOutAnimation(Animation outAnimation) {
        this.outAnimation = outAnimation;
    }



    @Override
    public void setVisibility(int visibility) {
        // Only a real change animates, so setting VISIBLE on a view that is already visible does
        // not replay the in animation.
        if (getVisibility() != visibility) {
            if (visibility == View.VISIBLE) {
                if (inAnimation != null) startAnimation(inAnimation);
            } else if (visibility == View.INVISIBLE
                    || visibility == View.GONE) {
                if (outAnimation != null) startAnimation(outAnimation);
            }
        }
        // Runs in every case, after any animation has been started, so the visibility change
        // itself never waits for an animation.
        super.setVisibility(visibility);
    }
}
