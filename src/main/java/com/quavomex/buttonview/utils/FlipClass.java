/*
 * Runs a two-half card flip between two views, played in order by one AnimatorSet. fromView turns
 * from 0 to 90 degrees around its vertical axis and is hidden, then toView is shown and turns from
 * -90 to 0. The set is kept in a field, so a new call made while a flip runs cancels the old one
 * first.
 */
package com.quavomex.buttonview.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.quavomex.buttonview.overlays.Overlay;

import java.util.LinkedHashMap;

public class FlipClass {
    /**
     * Length of each half in milliseconds, so a full flip takes 800 ms.
     */
    int flipTime = 400;

    private ObjectAnimator animation1;
    private ObjectAnimator animation2;
    private AnimatorSet animatorSet;

    public void flipInOrder(final View fromView,
                            final View toView,
                            final Overlay fromOverlay,
                            final Overlay toOverlay,
                            final LinkedHashMap<Integer, Overlay> overlayList) {

        if (animatorSet != null && animatorSet.isRunning()) {
            // The set is cancelled as a whole: the first half's cancel listener replaces the
            // animation fields, so cancelling them one by one misses the running second half.
            animatorSet.cancel();
        }

        // At 90 and -90 degrees a view is edge-on, so the swap between the halves happens while
        // neither face shows.
        animation1 = ObjectAnimator.ofFloat(fromView, "rotationY", 0.0f, 90f);
        animation2 = ObjectAnimator.ofFloat(toView, "rotationY", -90f, 0f);

        animation1.setDuration(flipTime);
        animation1.setInterpolator(new LinearInterpolator());

        animation2.setDuration(flipTime);
        animation2.setInterpolator(new LinearInterpolator());

        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animation1, animation2);

        /*Animation listener control, that updates the visibility of the views
         * when requested*/
        animation1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hides fromView once its half ends, before toView starts.
                fromView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animation1 = ObjectAnimator.ofFloat(fromView, "rotationY", 0.0f, 90f);
                animation2 = ObjectAnimator.ofFloat(toView, "rotationY", -90f, 0f);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        /*Animation listener control, that updates the visibility of the views
         * when requested*/
        animation2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Made visible only as the second half begins, so both views never show face-on at
                // the same moment.
                toView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancel during the second half puts the views back as they were before the
                // flip, with fromView shown and toView hidden.
                fromView.setVisibility(View.VISIBLE);
                toView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animatorSet.start();
    }
}
