/*
 * A TileView subclass whose two shorter constructors chain to the three-argument one, and whose
 * scale-change hook runs the parent's handling before anything of its own.
 */
package com.quavomex.buttonview.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.qozix.tileview.TileView;

public class MyTileView extends TileView {

    public MyTileView(Context context) {
        this(context, null);
    }

    public MyTileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScaleChanged(float scale, float previous) {
        super.onScaleChanged(scale,previous);
        this.getX();
        this.getX();
    }
}
