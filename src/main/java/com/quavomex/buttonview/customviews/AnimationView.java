/*
 * A FrameLayout whose three constructors all end by calling init, which does nothing here and so
 * adds no behavior beyond the plain layout.
 */
package com.quavomex.buttonview.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AnimationView extends FrameLayout{

	public AnimationView(Context context) {
		super(context);
		init();
	}

	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void init() {
		
	}

}
