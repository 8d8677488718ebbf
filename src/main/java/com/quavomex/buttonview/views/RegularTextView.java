/*
 * A TextView that picks its font from the customFont XML attribute. Each constructor calls init.
 * init reads the name, falls back to "normal" when it is missing, and outside the layout editor
 * sets the typeface that setFontFamily loads from assets.
 */
package com.quavomex.buttonview.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavomex.buttonview.R;

public class RegularTextView extends TextView {

    public RegularTextView(Context context)
    {
        super(context);
        init(context, null);
    }

    public RegularTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public RegularTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public RegularTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    public void init(Context context, AttributeSet attrs) {
        TypedArray typedAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.RegularTextView, 0, 0);

        String fontFamilyName;
        try {
            fontFamilyName = typedAttributes.getString(R.styleable.RegularTextView_customFont);
        }catch (Exception e){
            e.printStackTrace();
            fontFamilyName = "";
        }
        // A null name is replaced here so that the string switch in setFontFamily does not throw.
        // For example, a view with no customFont attribute ends up with ReplicaRegular.
        if(fontFamilyName == null || fontFamilyName.equals(""))
            fontFamilyName = "normal";

        if(!isInEditMode())
            this.setTypeface(setFontFamily(fontFamilyName));



        // The array is returned to the system and must not be read after this line.
        typedAttributes.recycle();
    }

    /**
     * Each known key maps to one asset file. Any other key, "normal" included, gives
     * ReplicaRegular.
     */
    public Typeface setFontFamily(String fontFamily){
        Typeface t;
        switch (fontFamily){
            case "charter_roman":
                t = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/Charter.ttf");
                break;
            case "replica_light":
                t = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/ReplicaLight.otf");
                break;
            case "replica_regular":
                t = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/ReplicaRegular.otf");
                break;
            case "replica_bold":
                t = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/ReplicaBold.otf");
                break;
            default:
                t = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/ReplicaRegular.otf");
                break;

        }

        return t;
    }
}
