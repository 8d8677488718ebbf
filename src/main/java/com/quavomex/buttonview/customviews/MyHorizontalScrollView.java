/*
 * A HorizontalScrollView that shares gestures with any vertical ScrollView ancestors, can snap to
 * pages one screen wide, and reports double taps. A touch listener sees each event before
 * onTouchEvent. It locks those ancestors out of intercepting on touch-down and frees them again on
 * up or cancel. onTouchEvent frees them during a drag when the content sits at an end or the drag
 * is mostly vertical. While paging is on, onScrollChanged keeps the last horizontal step in
 * mSpeed, and up or cancel pass it to paginateScroll, which posts a smooth scroll to the chosen
 * page.
 */
package com.quavomex.buttonview.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.overlays.Overlay;
import com.quavomex.buttonview.utils.DeviceUtils;

public class MyHorizontalScrollView extends HorizontalScrollView {

    public String TAG = "MyHorizontalScrollView";

    public boolean isEnabled;

    private boolean paginated;

    public int screen_width;

    /**
     * Content size supplied by setScrollLayout; paginateScroll uses scrollWidth / screen_width as
     * the highest page index a flick can reach.
     */
    public float scrollWidth, scrollHeight;

    /**
     * Cleared on every down, up and cancel; while it is true the move handling in onTouchEvent is
     * skipped.
     */
    boolean masterFound;

    /**
     * Touch-down position; it is not updated on moves, so every move is measured against where the
     * finger first landed.
     */
    float oldX;

    float newX;

    float oldY;

    float newY;

    /**
     * Index of the page the last paginateScroll snapped to; a flick moves one page from here, and
     * resetScroll leaves it as it is.
     */
    public int previousAncorPointX = 0;

    public float nextScrollWidth;

    /**
     * When true, at either end of the content the gesture is handed to ScrollView ancestors by
     * swipe direction rather than by how vertical the drag is.
     */
    public boolean swipeNextArticle;

    /**
     * Horizontal offset that resetScroll jumps to.
     */
    public int startPoint = 0;

    public boolean mDisplayBlocked = false;


    public MyHorizontalScrollView(Context context) {
        super(context);
        initMyScrollView(context,null,0,0);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMyScrollView(context,attrs,0,0);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMyScrollView(context,attrs,defStyleAttr,0);
    }

    private void initMyScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The cast requires an Activity context; the full screen width in pixels becomes the page
        // size for paginateScroll.
        screen_width = DeviceUtils.getScreenSize((Activity) getContext()).fullWidth;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyScrollView, 0, 0);
        // Pagination is off when the attribute is absent.
        paginated = a.getBoolean(R.styleable.MyScrollView_paginated, false);
        a.recycle();
        makeMyScrollSmart();
    }

    private void makeMyScrollSmart() {
        // The listener returns false, so each event still reaches onTouchEvent after the ancestor
        // lock is set or released.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    requestDisallowParentInterceptTouchEvent(v, true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
                    requestDisallowParentInterceptTouchEvent(v, false);
                }
                return false;
            }
        });
    }

    /**
     * Walks up the parents of {@code g} and asks every {@link ScrollView} among them not to
     * intercept touch events when {@code touch} is {@code true}, or to intercept them
     * normally again when {@code touch} is {@code false}.
     */
    private void requestDisallowParentInterceptTouchEvent(View g, Boolean touch) {
        // The walk climbs to the top of the hierarchy and stops at the first parent that is not a
        // View; parents that are not ScrollViews are passed over but still climbed through.
        while (g.getParent() != null && g.getParent() instanceof View) {
            if(g.getParent() instanceof ScrollView) {
                g.getParent().requestDisallowInterceptTouchEvent(touch);
            }
            g=(View)g.getParent();
        }
    }

    /**
     * Call this before paging by flick: with the default scrollWidth of 0 the upper clamp in
     * paginateScroll is 0, so a flick from page 0 gives min(1, 0.0) and lands on page 0 again.
     */
    public void setScrollLayout(float scrollWidth, float scrollHeight) {
        this.scrollWidth = scrollWidth;
        this.scrollHeight = scrollHeight;
        this.nextScrollWidth = 0;
    }

    //double click part

    int clicks = 0;
    boolean isBusy = false;
    private int TIME_TO_LISTEN_A_DOUBLE_CLICK = 250; // milliseconds

    /**
     * The first touch-down opens a 250 ms window, and each further down inside it only adds to
     * clicks. When the window ends, two or more downs count as one double tap and the counters
     * reset. For example, downs at 0 ms and 180 ms give clicks 2 and one call to onDoubleClick,
     * and a third down at 200 ms still yields a single call.
     */
    public void addDoubleClick(){
        if(isBusy == false){
            isBusy = true;
            clicks ++;

            // The Handler is bound to the looper of the calling thread, which for touch events is
            // the UI thread.
            new Handler().postDelayed(
                    new Runnable () {
                        public void run() {
                            if(clicks >= 2){
                                MyHorizontalScrollView.this.onDoubleClick();
                            }
                            clicks = 0;
                            isBusy = false;
                        }
                    }, TIME_TO_LISTEN_A_DOUBLE_CLICK
            );
        }else{
            clicks ++;
        }
    }

    public void onDoubleClick() {
        Overlay.displayTopBar(getContext());
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                masterFound = false;
                oldX = event.getX();
                oldY = event.getY();
                // Every touch-down is counted, including those that start a drag.
                addDoubleClick();
                break;

            case MotionEvent.ACTION_MOVE:
                if (!masterFound) {
                    newX = event.getX();
                    newY = event.getY();

                    // A difference of zero means the child's right edge lines up with the
                    // viewport's right edge, so the view is scrolled fully to the end.
                    if (this.getChildAt(0).getRight() - (this.getWidth() + this.getScrollX()) == 0) {
                        if (swipeNextArticle) {
                            // FORWARD means the finger has moved left since touch-down, pulling
                            // the content further past its end.
                            if (MyHorizontalScrollView.FingerDirection.FORWARD == direction(oldX, newX)) {
                                requestDisallowParentInterceptTouchEvent(this, false);
                            }
                        } else if (Math.abs(newY - oldY) > Math.abs(newX - oldX) * 2) {
                            requestDisallowParentInterceptTouchEvent(this, false);
                        }
                    } else if (this.getScrollX() == 0) {
                        if (swipeNextArticle) {
                            if (MyHorizontalScrollView.FingerDirection.BACKWARDS == direction(oldX, newX)) {
                                requestDisallowParentInterceptTouchEvent(this, false);
                            }
                        } else  if (Math.abs(newY - oldY) > Math.abs(newX - oldX) * 2) {
                            requestDisallowParentInterceptTouchEvent(this, false);
                        }
                    }else if (Math.abs(newY - oldY) > Math.abs(newX - oldX) * 2) {
                        requestDisallowParentInterceptTouchEvent(this, false);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL :
                masterFound = false;
                // Returning true skips super.onTouchEvent for the release, so the view's own
                // release handling, such as a fling, does not compete with the page snap.
                if (paginated) {
                    paginateScroll(mSpeed);
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                masterFound = false;
                if (paginated) {
                    paginateScroll(mSpeed);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Posting defers the smooth scroll until the current touch event has been handled; the scroll
     * acts on the view passed in.
     */
    public final void focusOnView(final MyHorizontalScrollView scroll, final int x, final int y) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scroll.smoothScrollTo(x, y);
            }
        });
    }

    public void setPaginated(boolean paginated) {
        this.paginated = paginated;
    }


    /**
     * Store speed.
     */
    private int mSpeed;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only the horizontal step of the most recent scroll change is kept, positive when
        // scrolling toward the end; paginateScroll uses it as the release speed.
        if (paginated) {
            mSpeed = l - oldl;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void paginateScroll(int speed) {
        int currentScreenMidPoint = getScrollX();
        int nextAnchorPointX;

        // A step under 13 px snaps to the nearest page; anything larger moves one page in the
        // direction of its sign.
        if (Math.abs(speed) < 13) {
            // Slow release: snap to the page whose middle is closest to the current position.
            double localMid = screen_width / 2.0;
            // Example with a screen width of 1080: scrollX 1700 plus 540 gives 2240, and integer
            // division gives page 2, so the target offset is 2160.
            int globalMid = (int) (currentScreenMidPoint + localMid);
            nextAnchorPointX = globalMid/screen_width;

        } else { // This is a sharp edge or a quick flip -> move one page in the scroll direction.
            // Example: speed -20 gives signum -1, so from page 2 the next page is 1. The result is
            // clamped to 0 through scrollWidth / screen_width, and the float minimum is truncated
            // back to an int.
            Integer flooredSpeed = Integer.valueOf((int) Math.signum(speed));
            int nextPoint  = previousAncorPointX + flooredSpeed;
            int lastPoint =(int)Math.min(nextPoint,scrollWidth/screen_width);
            nextAnchorPointX= Math.max(lastPoint,0);
        }

        // Pages start at multiples of the screen width; the vertical target stays 0.
        int nextMidPoint_x = screen_width * nextAnchorPointX ;
        int nextMidPoint_y = 0 ;

        focusOnView(MyHorizontalScrollView.this, nextMidPoint_x, nextMidPoint_y);
        previousAncorPointX = nextAnchorPointX;
    }


    public enum FingerDirection {
        FORWARD,BACKWARDS,STILL;
    }

    /**
     * The sign of oldPos minus newPos decides: a positive difference (finger moved toward smaller
     * x) is FORWARD, a negative one is BACKWARDS, and no change is STILL.
     */
    public FingerDirection direction (float oldPos, float newPos){
        float delta = oldPos - newPos;

        if (delta > 0){
            return FingerDirection.FORWARD;
        }else if (delta<0){
            return FingerDirection.BACKWARDS;
        }else {
            return FingerDirection.STILL;
        }
    }

    public void resetScroll() {
        // Jumps without animation and leaves previousAncorPointX unchanged.
        setScrollX(startPoint);
    }
}
