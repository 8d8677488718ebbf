/*
 * A Button whose font and a few style switches come from the custom XML attributes customFont and
 * customType. Each constructor calls init after the superclass is set up. init reads the font
 * name, loads the matching asset typeface through setFamilyFont, and then applies a style based on
 * the type returned by getCurrentType. selectorText is a separate static helper that builds a
 * two-state text color list.
 */
package com.quavomex.buttonview.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.quavomex.buttonview.R;

public class RegularButton extends Button {

    public RegularButton(Context context) {
        super(context);
        // With null attrs, obtainStyledAttributes still returns an array of defaults. The font
        // name then reads as null, becomes "normal" and falls to the ReplicaRegular default.
        init(context, null);
    }

    public RegularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RegularButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public RegularButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    public void init(Context context, AttributeSet attrs) {
        TypedArray typedAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.RegularButton, 0, 0);


        // Text sits at the start edge, centered vertically, and is not capitalized. Only the type
        // switch below turns capitals back on.
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        setAllCaps(false);
        String fontFamilyName;
        try {
            fontFamilyName = typedAttributes.getString(R.styleable.RegularButton_customFont);
        }catch (Exception e){
            e.printStackTrace();
            fontFamilyName = "";
        }
        // A null or empty name is replaced before it reaches the string switch in setFamilyFont,
        // because switching on a null String throws NullPointerException.
        if(fontFamilyName == null || fontFamilyName.equals(""))
            fontFamilyName = "normal";
        // Loading the asset typeface is skipped in the layout editor preview.
        if(!isInEditMode())
            this.setTypeface(setFamilyFont(fontFamilyName));

        String currentType = getCurrentType(context, attrs);
        // "default" and any unknown type leave the button as it is. "no_background" also swaps the
        // background for the transp color resource.
        switch (currentType){
            case "feed_like": setAllCaps(true); break;
            case "no_background": setAllCaps(true); this.setBackgroundResource(R.color.transp);
                break;
        }

        // The TypedArray is handed back to the system here and must not be read after this line.
        typedAttributes.recycle();
    }

    /**
     * Maps a font key to an asset file. Any unknown key, including "normal", gives ReplicaRegular.
     */
    public Typeface setFamilyFont(String fontFamily) {
        Typeface t;
        switch (fontFamily) {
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

    public Typeface setFamilyFontNew() {
        return Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/Oswald-Regular.ttf");
    }

    /**
     * A ColorStateList uses the first state set that matches. Pressed comes first, and the empty
     * set matches every state, so it has to stay last as the fallback. For example,
     * selectorText(black, grey) shows grey while pressed and black otherwise.
     */
    public static ColorStateList selectorText(int normal, int pressed) {
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed},
                        new int[]{}},
                new int[]{pressed, normal}
        );
    }

    /**
     * Reads customType from its own TypedArray, recycled before returning. A missing or empty
     * value returns "default".
     */
    public String getCurrentType(Context context, AttributeSet attrs){
        TypedArray typedAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.RegularButton, 0, 0);

        String currentType;
        try {
            currentType = typedAttributes.getString(R.styleable.RegularButton_customType);
        }catch (Exception e){
            e.printStackTrace();
            currentType = "";
        }
        typedAttributes.recycle();
        if(currentType == null || currentType.equals(""))
            currentType = "default";

        return currentType;
    }
}
