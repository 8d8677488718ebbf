/*
 * Shows a large image in a TileView, as detail levels whose tiles are files under the overlay's
 * article path. initWithOverlay must be called after construction to build the TileView, register
 * each level and add it sized to the overlay's w and h; until then the view is empty. Parents are
 * kept from intercepting its touches.
 */
package com.quavomex.buttonview.customviews;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.quavomex.buttonview.overlays.ZoomOverlay;
import com.quavomex.buttonview.utils.BitmapProviderPicasso;
import com.qozix.tileview.TileView;

import java.io.File;

public class ZoomView extends FrameLayout {
	

	TileView tileView;
	
	public String _imageName;
	public String _imageExt;
	

	public int levels;
	public float imgWidth;
	public float imgHeight;
	
	public ZoomView (Context context, AttributeSet attrs){
		super (context, attrs);
		init ();
	}
	
	public ZoomView (Context context, AttributeSet attrs, int defStyle){
		super (context, attrs, defStyle);
		init ();
	}
	
	public ZoomView (Context context){
		super (context);
		init ();
	}
	
	public void init (){
		
	}
	
	
	
	public void initWithOverlay (ZoomOverlay z){

		
		_imageName = "image" + z.id;
		_imageExt  = z.ext;
		
		levels = z.levels;
		imgWidth = z.imgWidth;
		imgHeight = z.imgHeight;
		
		tileView = new TileView(getContext());
		tileView.setSize((int)imgWidth, (int)imgHeight);
		tileView.setBackgroundColor(0xfff5f5f5);		
		tileView.setTransitionsEnabled(true);
		tileView.setAnimationDuration(400);
		tileView.setShouldRenderWhilePanning(true);
		tileView.setViewportPadding(100);
        tileView.setBitmapProvider(new BitmapProviderPicasso());


        // Level suffix in thousandths of full scale, halved by integer division on each pass:
        // 1000, 500, 250, 125, 62, so the fifth level gets scale 0.062, not 0.0625.
        int multiply = 1000;
		for (int i =1; i< levels + 1; i++){
			
			float currentScale = (float)multiply/1000.0f;
			

				
                File resource_check = new File(z.getArticlePath() + _imageName + "_" + multiply + "_0_0." + _imageExt);
                int getLevel = multiply;
                // When the first tile for this suffix is absent, the suffix one lower is used,
                // e.g. 125 becomes 124, both for the size read below and for the tile pattern.
                if (!resource_check.exists()) {
                    getLevel = multiply - 1;
                    resource_check = new File(z.getArticlePath() + _imageName + "_" + getLevel + "_0_0." + _imageExt);
                }


                // only read the dimensions of the first tile of this level
                BitmapFactory.Options scaled = new BitmapFactory.Options();
                scaled.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(resource_check.getPath(), scaled);
                int newWidth = scaled.outWidth;
                int newHeight = scaled.outHeight;

                // The pattern keeps two %d slots where the first tile had 0_0, and the size
                // registered is that first tile's width and height.
                tileView.addDetailLevel(currentScale,  z.getArticlePath() + _imageName +"_" + getLevel +"_%d_%d." +_imageExt, newWidth, newHeight);
		
			
			multiply /= 2;
 		}
		
		tileView.setScale(0.0f);
		tileView.setShouldScaleToFit(true);
		tileView.defineBounds(0, 0, 1, 1);
		
		
		android.widget.FrameLayout.LayoutParams params = 
				new android.widget.FrameLayout.LayoutParams((int)z.w, (int)z.h);
		
		params.leftMargin = 0;
		params.rightMargin = 0;
		
		addView(tileView, params);
		
	}
	
	
    @Override 
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Asks the parents not to intercept, on every event, so enclosing scroll views do not take
    	// over pans and pinches on the tiles.
    	super.requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
	
	
	
	
}
