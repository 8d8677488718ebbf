/*
 * A RelativeLayout that fills itself from the menu_cell_portrait layout when it is built. It keeps
 * package-visible references to two of the inflated children, so that code in the same package can
 * reach them.
 */
package com.quavomex.buttonview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavomex.buttonview.R;

public class MenuCellLayout extends RelativeLayout{

    RelativeLayout relativeLayout;
    ImageView imageView;

    public MenuCellLayout(Context context) {
        super(context);
        init();
    }

    public MenuCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuCellLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MenuCellLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    public void init(){
        // Passing this as the root attaches the inflated views as children, so the findViewById
        // calls below can find them. If the layout lacks either id, the matching field is null.
        inflate(getContext(), R.layout.menu_cell_portrait, this);
        relativeLayout = (RelativeLayout) findViewById(R.id.image_parent_id);
        imageView = (ImageView) findViewById(R.id.image_id);
    }
}
