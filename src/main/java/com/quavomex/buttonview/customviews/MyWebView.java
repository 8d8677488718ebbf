package com.quavomex.buttonview.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView of the web overlays and the in-app browser. With userInteraction false (the default)
 * it takes no touches: they pass through to the views beneath, so an embedded page does not
 * stop the article from scrolling or paging.
 */
public class MyWebView extends WebView {

    public boolean userInteraction;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!userInteraction) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
