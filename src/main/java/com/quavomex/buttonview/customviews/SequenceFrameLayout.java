/*
 * Shows an image sequence described by a SequenceOverlay, either played automatically or scrubbed
 * by swiping. initializeWithOverlay must run after construction: it replaces the placeholder
 * SequenceView with a full-size one, adds it, and then either starts automatic play or lays a
 * horizontal RecyclerView over it. That list uses RVAdapter over the overlay's target_ids. As the
 * list scrolls, the cell at its top-left corner gives the index of the file path to decode and
 * show.
 */
package com.quavomex.buttonview.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.overlays.SequenceOverlay;

import java.util.ArrayList;

public class SequenceFrameLayout extends FrameLayout {

    public SequenceView sequenceView;

    public SequenceFrameLayout(Context context) {
        super(context,null);
        init(context);
    }

    public SequenceFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SequenceFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // Placeholder only; it is not added as a child, and initializeWithOverlay replaces it.
        sequenceView = new SequenceView(context);
    }

    public void initializeWithOverlay(SequenceOverlay sequenceOverlay) {
        RecyclerView sequenceRecyclerView;

        sequenceView = addImagePosters(getContext());
        sequenceView.setAnimationSet(sequenceOverlay);
        sequenceView.target_ids=sequenceOverlay.target_ids;
        // Added first, so a RecyclerView added later draws on top of it and receives touches
        // first.
        addView(sequenceView);

        sequenceRecyclerView = new RecyclerView(getContext());
        sequenceRecyclerView.setId(R.id.rv_sequence);
        if (sequenceOverlay.swipeToChange) {
            // The list is always created but attached only when swiping is enabled.
            addView(sequenceRecyclerView);
            sequenceRecyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
            RecyclerView.LayoutManager horizontalManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            sequenceRecyclerView.setLayoutManager(horizontalManager);
            sequenceRecyclerView.setHasFixedSize(true);
            setSwipeToChange(sequenceOverlay, sequenceRecyclerView, sequenceView);
        } else {
            sequenceView.setAutomaticPlay(sequenceOverlay);
        }
    }

    private SequenceView addImagePosters(Context context) {
        sequenceView = new SequenceView(context);
        sequenceView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return sequenceView;
    }

    private void setSwipeToChange(SequenceOverlay animationSet, final RecyclerView rv, final SequenceView sequenceView) {
        ArrayList<String> targets = animationSet.target_ids;
        RVAdapter adapter = new RVAdapter(targets);
        rv.setAdapter(adapter);
        // Starts at MIDDLE, whose wrapped index is 0, so the first frame is in view with room to
        // swipe either way.
        rv.getLayoutManager().scrollToPosition(adapter.MIDDLE);
        rv.setHorizontalScrollBarEnabled(true);

        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Starts at -1 so the first frame found always differs from it and gets loaded.
            int previousFrame = -1;
            int currentFrame;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The child under the top-left corner is the leftmost visible cell; its tag is the
                // wrapped index set in onBindViewHolder.
                if (recyclerView.findChildViewUnder(0, 0) != null) {
                    currentFrame = (Integer) recyclerView.findChildViewUnder(0, 0).getTag();
                    if (previousFrame != currentFrame) {
                        // The tag indexes target_ids, whose entries are read as file paths; a
                        // drawable is decoded only when the frame index changes.
                        sequenceView.setImageDrawable(Drawable.createFromPath(sequenceView.target_ids.get(currentFrame)));
                        previousFrame = currentFrame;
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        rv.setOnTouchListener(new OnTouchListener() {
            private Handler mHandler = new Handler();

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Captures the scroll offsets at event time so the delayed check can compare them
                // with the offsets 120 ms later.
                final int x = rv.getScrollX();
                final int y = rv.getScrollY();

                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        // The direct parent is asked not to intercept in three cases: the vertical
                        // checks hit zero, the horizontal checks hit zero, or either offset moved
                        // less than 5 px over the 120 ms.
                        if (rv.getBottom() - (rv.getHeight() + rv.getScrollY()) != 0 && rv.getScrollY() != 0) {
                            if (rv.getLeft() - (rv.getWidth() + rv.getScrollX()) != 0 && rv.getScrollX() != 0) {
                                if (Math.abs(y - rv.getScrollY()) < 5 || Math.abs(x - rv.getScrollX()) < 5) {
                                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                                }
                            } else {
                                rv.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        } else {
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }, 120);
                // Returning false leaves each event to the RecyclerView's own scrolling.
                return false;
            }
        });
    }
}
