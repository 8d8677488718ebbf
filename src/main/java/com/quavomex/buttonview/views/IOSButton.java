/*
 * A Button that styles itself as soon as it is built. Every constructor runs init after the
 * superclass is set up. init takes the button_ios drawable as the background, sets the
 * ReplicaRegular font from assets at text size 12, and draws the drawable's outline in the color
 * from Appearence.getFontColor.
 */
package com.quavomex.buttonview.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.utils.Appearence;

public class IOSButton extends Button {

    public IOSButton(Context context) {
        super(context);
        init(context);
    }

    public IOSButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IOSButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public IOSButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The cast needs button_ios to be a gradient shape, or it throws ClassCastException;
        // setStroke further down exists only on that type.
        final GradientDrawable d = (GradientDrawable) context.getResources().getDrawable(R.drawable.button_ios);

        // setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(d);
        } else {
            setBackground(d);
        }

        setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/ReplicaRegular.otf"));
        setTextSize(12);

        // The stroke is 1 pixel wide. It changes the drawable that was already set as the
        // background.
        d.setStroke(1, Appearence.getFontColor(context));
    }
}
