/*
 * Interpreter that follows device rotation. At start, after any configuration change and after an
 * overview pick, it takes the portrait or landscape set of articles and miniature directories from
 * the maps it holds and rebuilds the magazine. Errors during teardown are printed and skipped, so
 * the rebuild still runs.
 */
package com.quavomex.buttonview.activities;

import android.content.res.Configuration;
import android.os.Bundle;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.classes.Article;
import com.quavomex.buttonview.utils.AppUtilities;

import java.util.ArrayList;
import java.util.HashMap;

public class RotateInterpreterActivity extends InterpreterActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void startMagazine(HashMap<String, ArrayList<Article>> articles, HashMap<String, ArrayList<String>> miniatureDirs){
    	String key;
		
    	//internal screen size decides
    	
    	if (AppUtilities.isVertical(this)){
    		key = Constants.DOUBLE_ORIENTATION_PORTRAIT;
    	}
    	else{
    		key = Constants.DOUBLE_ORIENTATION_LANDSCAPE;
    	}
    	
		// The chosen key selects both the article list and its miniature directories.
		startMagazine(articles.get(key), miniatureDirs.get(key));
    }    
  
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);		
		try {
			deactivateAndDestroyItems();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	super.onConfigurationChanged(newConfig);
		// Keeps the current page across the rotation; without a pager the previous lastIndex
		// stays.
		lastIndex = (mPager != null)? mPager.getCurrentItem() : lastIndex;
		startMagazine(articles, miniatureDirs);
    	}
    
	@Override
	public void onOverviewPicked(int position){
		try {
			deactivateAndDestroyItems();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The page picked in the overview becomes the page the rebuilt magazine opens on.
		lastIndex = position;
		startMagazine(articles, miniatureDirs);
	}

}
