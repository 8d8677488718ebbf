/*
 * A RelativeLayout with no behavior of its own. Each of the four constructors passes its arguments
 * straight to the matching RelativeLayout constructor, so the view can be built in code or
 * inflated from XML with or without a default style, just like its parent.
 */
package com.quavomex.buttonview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GoogleMapContainerView extends RelativeLayout {

    public GoogleMapContainerView(Context context) {
        super(context);
    }

    public GoogleMapContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public GoogleMapContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public GoogleMapContainerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }
}
