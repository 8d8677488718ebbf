/*
 * Web view that keeps the context passed at construction, so that show_toast can display short
 * toasts with it; touch events go to the parent class's handling unchanged.
 */
package com.quavomex.buttonview.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

public class YoutubeWebView extends MyWebView {

	public YoutubeWebView (Context context, AttributeSet attrs){
		super (context, attrs);
		init (context);
	}
	
	public YoutubeWebView (Context context, AttributeSet attrs, int defStyle){
		super (context, attrs, defStyle);
		init (context);
	}
	
	public YoutubeWebView (Context context){
		super (context);
		init (context);
	}
	
	Context context;
	public boolean userInteraction;
	public void init (Context context){
		this.context = context;
	}
	
	@Override
	public boolean onTouchEvent  (MotionEvent e){
		return super.onTouchEvent((e));
	}
	
	/**
	 * init runs in each constructor, so context is already set whenever this can be called.
	 */
	void show_toast (String text){
		Toast.makeText (context, text, Toast.LENGTH_SHORT).show();
	}
	
}
