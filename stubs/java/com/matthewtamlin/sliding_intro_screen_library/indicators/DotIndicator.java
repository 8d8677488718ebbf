/*
 * Stand-in for com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator of the
 * Sliding Intro Screen library, which no package registry serves. A small page indicator with
 * just the members this project calls (activities.PreviewActivity); written from that caller,
 * not from the library's code.
 */
package com.matthewtamlin.sliding_intro_screen_library.indicators;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of dots, one per item, centred in the view; the selected one is larger and darker.
 * Changing the selection with animate=true moves the highlight over a short animation.
 */
public class DotIndicator extends View {

    private static final int UNSELECTED_COLOR = 0xFFBDBDBD;
    private static final int SELECTED_COLOR = 0xFF424242;
    private static final int TRANSITION_MS = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float unselectedDiameter;
    private final float selectedDiameter;
    private final float spacing;

    private int numberOfItems;
    private int selectedItem;
    private int previousItem;
    // 0 at the start of a selection change, 1 when it is done.
    private float transition = 1f;
    private ValueAnimator animator;

    public DotIndicator(Context context) {
        this(context, null);
    }

    public DotIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        unselectedDiameter = dp(6);
        selectedDiameter = dp(9);
        spacing = dp(8);
        paint.setStyle(Paint.Style.FILL);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Sets how many dots there are. The selection is kept if still in range, else the first dot
     * is selected.
     */
    public void setNumberOfItems(int numberOfItems) {
        if (numberOfItems < 0) {
            throw new IllegalArgumentException("numberOfItems must not be negative");
        }
        this.numberOfItems = numberOfItems;
        if (selectedItem >= numberOfItems) {
            selectedItem = 0;
        }
        previousItem = selectedItem;
        transition = 1f;
        requestLayout();
        invalidate();
    }

    /**
     * Selects the dot at index (0-based), with a short transition when animate is true.
     */
    public void setSelectedItem(int index, boolean animate) {
        if (numberOfItems == 0) {
            return;
        }
        if (index < 0 || index >= numberOfItems) {
            throw new IndexOutOfBoundsException("index " + index + " is not within 0.." + (numberOfItems - 1));
        }
        if (animator != null) {
            animator.cancel();
        }
        previousItem = selectedItem;
        selectedItem = index;
        if (animate && previousItem != index) {
            transition = 0f;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(TRANSITION_MS);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    transition = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            transition = 1f;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = Math.round(numberOfItems * selectedDiameter + Math.max(0, numberOfItems - 1) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int desiredHeight = Math.round(selectedDiameter) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (numberOfItems == 0) {
            return;
        }
        float rowWidth = numberOfItems * selectedDiameter + (numberOfItems - 1) * spacing;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float startX = getPaddingLeft() + (contentWidth - rowWidth) / 2f + selectedDiameter / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < numberOfItems; i++) {
            float emphasis;
            if (i == selectedItem) {
                emphasis = transition;
            } else if (i == previousItem) {
                emphasis = 1f - transition;
            } else {
                emphasis = 0f;
            }
            float diameter = unselectedDiameter + (selectedDiameter - unselectedDiameter) * emphasis;
            paint.setColor(blend(UNSELECTED_COLOR, SELECTED_COLOR, emphasis));
            float cx = startX + i * (selectedDiameter + spacing);
            canvas.drawCircle(cx, centerY, diameter / 2f, paint);
        }
    }

    private static int blend(int from, int to, float amount) {
        int a = Math.round(((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * amount);
        int r = Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * amount);
        int g = Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * amount);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            transition = 1f;
        }
        super.onDetachedFromWindow();
    }
}
