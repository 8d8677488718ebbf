/*
 * A ViewPager that pages vertically. The page transformer undoes the normal sideways slide and
 * moves each page up or down instead. Touch events are passed to the superclass with x and y
 * swapped in proportion, so a vertical drag is read as the horizontal swipe the ViewPager expects.
 */
package com.quavomex.buttonview.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ViewPagerVertical extends ViewPager {
    public ViewPagerVertical(Context context) {
        super(context);
        init();
    }

    public ViewPagerVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }


    /**
     * For position 0.5, a page is shifted left by half its width, which cancels the pager's own
     * slide, and down by half its height. Pages past -1 or 1 are hidden.
     */
    private class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            if (position < -1)
                page.setAlpha(0);
            else if (position <= 1) {
                page.setAlpha(1);
                page.setTranslationX(page.getWidth() * -position);
                float yPosition = position * page.getHeight();
                page.setTranslationY(yPosition);
            } else
                page.setAlpha(0);
        }

    }


    /**
     * Swaps the axes while keeping proportions, and changes the event in place. For a view 1000
     * wide and 2000 tall, a touch at (250, 1000) becomes (500, 500).
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float newX = ev.getY() / height * width;
        float newY = ev.getX() / width * height;
        ev.setLocation(newX, newY);
        return ev;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));

        // Swaps the axes back, because the same event object may still be passed on to children if
        // it was not intercepted.
        swapXY(ev);
        return intercepted;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Paging is driven by the swapped coordinates.
        return super.onTouchEvent(swapXY(ev));
    }

}
