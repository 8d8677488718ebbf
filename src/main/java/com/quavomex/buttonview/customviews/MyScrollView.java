/*
 * A vertical ScrollView that fills its viewport, never shows overscroll, can snap to pages one
 * screen tall, and reports double taps. A touch listener locks any ScrollView ancestors out of
 * intercepting on touch-down and frees them on up or cancel. During a drag, onTouchEvent frees
 * them early in two cases: the content is at its top or bottom and the drag points past that edge,
 * or the drag is mostly horizontal. With paging on, onScrollChanged keeps the last vertical step
 * in mSpeed, and release hands it to paginateScroll, which posts a smooth scroll to the chosen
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
import android.widget.ScrollView;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.overlays.Overlay;
import com.quavomex.buttonview.utils.DeviceUtils;

public class MyScrollView extends ScrollView {

    public String TAG = "MyScrollView";

    public boolean isEnabled;

    private boolean paginated;

    public int screen_height;

    /**
     * Content size from setScrollLayout; paginateScroll uses scrollHeight / screen_height as the
     * last page a flick can reach.
     */
    public float scrollWidth, scrollHeight;

    /**
     * Reset on each down, up and cancel; the move check runs only while it is false.
     */
    boolean masterFound;

    /**
     * Recorded at touch-down and kept for the whole gesture, so moves are compared with the first
     * contact point.
     */
    float oldX;

    float newX;

    float oldY;

    float newY;

    /**
     * Page index reached by the last paginateScroll.
     */
    public int previousAnchorPointY =0;

    public float nextScrollHeight;

    /**
     * Vertical offset used by resetScroll.
     */
    public int startPoint = 0;

    public boolean isBackgroundScroll =false;


    public MyScrollView(Context context) {
        super(context);
        initMyScrollView(context,null,0,0);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMyScrollView(context,attrs,0,0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMyScrollView(context,attrs,defStyleAttr,0);
    }

    private void initMyScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.setHorizontalScrollBarEnabled(false);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Stretch the content to fill the viewport
        this.setFillViewport(true);


        // The cast requires an Activity context; the full screen height in pixels serves as the
        // page size for paginateScroll.
        screen_height = DeviceUtils.getScreenSize((Activity) getContext()).fullHeight;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyScrollView, 0, 0);
        // Pagination is off when the attribute is absent.
        paginated = a.getBoolean(R.styleable.MyScrollView_paginated, false);
        a.recycle();
        makeMyScrollSmart();
    }

    private void makeMyScrollSmart() {
        // Returning false lets each event continue to onTouchEvent after the ancestor lock is
        // changed.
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
        // Climbs until a parent is not a View, changing only the ScrollView ancestors on the way.
        while (g.getParent() != null && g.getParent() instanceof View) {
            if(g.getParent() instanceof ScrollView) {
                g.getParent().requestDisallowInterceptTouchEvent(touch);
            }
            g=(View)g.getParent();
        }
    }

    /**
     * Call this before flick paging; while scrollHeight is 0 the clamp in paginateScroll pins
     * every flick to page 0.
     */
    public void setScrollLayout(float scrollWidth, float scrollHeight) {
        this.scrollWidth = scrollWidth;
        this.scrollHeight = scrollHeight;
        this.nextScrollHeight = 0;
    }

    //double click part

    int clicks = 0;
    boolean isBusy = false;
    private int TIME_TO_LISTEN_A_DOUBLE_CLICK = 250; // milliseconds


    /**
     * Opens a 250 ms window on the first down; later downs inside it only raise clicks. When the
     * window closes, two or more downs trigger onDoubleClick once and both counters reset. Downs
     * at 0 ms and 100 ms fire it; a lone down does not.
     */
    public void addDoubleClick(){
        if(!isBusy){
            isBusy = true;
            clicks ++;

            new Handler().postDelayed(
                    new Runnable () {
                        public void run() {
                            if(clicks >= 2){
                                MyScrollView.this.onDoubleClick();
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
        Overlay.displayTopBar(this.getContext());
    }


    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                masterFound = false;
                oldX = event.getX();
                oldY = event.getY();
                addDoubleClick();
                break;

            case MotionEvent.ACTION_MOVE:
                if (!masterFound) {
                    newX = event.getX();
                    newY = event.getY();

                    // At the bottom, a DOWN result (finger moved up the screen) hands the gesture
                    // to the ScrollView ancestors.
                    if (this.getChildAt(0).getBottom() - (this.getHeight() + this.getScrollY()) == 0) {        //if we reach the bottom of the scrollview
                        if (FingerDirection.DOWN == direction(oldY, newY)) {
                            requestDisallowParentInterceptTouchEvent(this, false);
                        }
                    }else if (this.getScrollY() == 0) { //if we reach the top of the scrollview
                        // At the top, an UP result (finger moved down the screen) releases the
                        // gesture instead.
                        if (FingerDirection.UP == direction(oldY, newY)) {
                            requestDisallowParentInterceptTouchEvent(this, false);
                        }
                    } else {
                        // Between the two ends, horizontal travel of more than twice the vertical
                        // releases it: 30 px across with 12 px down qualifies, but 20 px across
                        // does not.
                        if (Math.abs(newX - oldX) > Math.abs(newY - oldY) * 2) {      //LATER : May need to improve this
                            requestDisallowParentInterceptTouchEvent(this, false);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                masterFound = false;
                // Returning true skips super.onTouchEvent for the release, so the page snap is not
                // mixed with the view's own release handling.
                if (paginated) {
                    paginateScroll(mSpeed);
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL :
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
     * Posted so the smooth scroll starts after the current event is handled; it moves the view
     * passed in.
     */
    public final void focusOnView(final MyScrollView scroll, final int x, final int y) {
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
        if (paginated) {
            // Keeps only the vertical step of the latest scroll change, positive when moving
            // toward the bottom, as the release speed.
            mSpeed = t - oldt;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void paginateScroll(int speed) {
        int currentScreenMidPoint = getScrollY();
        int nextAnchorPointY;

        // Under 13 px the view snaps to the nearest page; otherwise it moves one page toward the
        // sign of speed.
        if (Math.abs(speed) < 13) {
            // Slow release: snap to the page whose middle is closest to the current position.
            double localMid = screen_height / 2.0;
            // Example with a screen height of 1920: scrollY 2500 plus 960 is 3460, and dividing by
            // 1920 gives page 1, so the target offset is 1920.
            int globalMid = (int) (currentScreenMidPoint + localMid);
            nextAnchorPointY = globalMid/screen_height;

        } else { // This is a sharp edge or a quick flip -> move one page in the scroll direction.
            Integer flooredSpeed = Integer.valueOf((int) Math.signum(speed));
            // previousAnchorPointY holds the vertical page index here. A flick moves at most one
            // page, clamped to [0, scrollHeight / screen_height].
            int nextPoint  = previousAnchorPointY + flooredSpeed;
            int lastPoint =(int)Math.min(nextPoint,scrollHeight/screen_height);
            nextAnchorPointY= Math.max(lastPoint,0);
        }

        int nextMidPoint_x = 0 ;
        // Page n starts at n times the screen height; the horizontal target stays 0.
        int nextMidPoint_y = screen_height * nextAnchorPointY ;

        focusOnView(MyScrollView.this, nextMidPoint_x, nextMidPoint_y);
        previousAnchorPointY = nextAnchorPointY;
    }


    public enum FingerDirection {
        UP,DOWN,STILL;
    }

    /**
     * With delta as oldPos minus newPos, a negative delta (finger moved toward larger y, down the
     * screen) gives UP, a positive one gives DOWN, and no change gives STILL.
     */
    public FingerDirection direction (float oldPos, float newPos){
        float delta = oldPos - newPos;

        if (delta < 0){
            return FingerDirection.UP;
        }else if (delta>0){
            return FingerDirection.DOWN;
        }else {
            return FingerDirection.STILL;
        }
    }

    public void resetScroll() {
        // Jumps without animation and leaves previousAnchorPointY unchanged.
        setScrollY(startPoint);
    }
}
