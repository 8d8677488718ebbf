/*
 * Deletes the folders listed in the "foldersToDelete" extra one after another while a progress bar
 * is shown, then finishes with RESULT_OK. The deletions are chained: each folder is passed to
 * FileUtils.deleteFiles with a callback, and deleteNextFolder moves on to the next folder only
 * when that callback reports success. This means only one deletion runs at a time. An empty list
 * finishes at once.
 */
package com.quavomex.buttonview.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.utils.DeviceUtils;
import com.quavomex.buttonview.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class OptimizeFolders extends Activity {
	
	/**
	 * Position of the folder being deleted; it starts at -1 because deleteNextFolder increments it
	 * before reading it.
	 */
	int index = -1;
	FileUtils fileUtils;
	ArrayList<String> foldersToDelete;

	ProgressBar progressBar;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);

		//Remove navigation bar
		DeviceUtils.removeBottomBar(OptimizeFolders.this);
		
        View rootView = getLayoutInflater().inflate(R.layout.optimize_folders, null);
        setContentView(rootView);

        progressBar = (ProgressBar) rootView.findViewById(R.id.optimize_progress);
        
        showProgress(true);
        
    	FileUtils.OnFileDeleted onFileDeleted = new FileUtils.OnFileDeleted(){

			@Override
			public void fileDeletedSuccessfully() {
    			// Passes this same listener on, so every folder in the chain reports back through
    			// one callback object.
    			deleteNextFolder(this);
			}
    	};

    	// fileUtils and foldersToDelete must be assigned before the first deleteNextFolder call
    	// below, which uses both.
    	fileUtils = new FileUtils(this);
    	Intent intent = getIntent();
    	foldersToDelete = intent.getStringArrayListExtra("foldersToDelete");

    	
    	deleteNextFolder(onFileDeleted);
    	
	}
	
	
	public void deleteNextFolder(FileUtils.OnFileDeleted onFileDeleted){
			
		index++;
		if (index < foldersToDelete.size()){
			fileUtils.deleteFiles(new File(foldersToDelete.get(index)), onFileDeleted);
		}
		else{
			finishActivity();
		}
	}
	
	    
	  /**
	   * Sets the visibility at once, fades the alpha over the system's short animation time, and
	   * sets the visibility again when the fade ends.
	   */
	  public void showProgress(final boolean show) {
	            int shortAnimTime = getResources().getInteger(
	                    android.R.integer.config_shortAnimTime);

	            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	            progressBar.animate().setDuration(shortAnimTime)
	                    .alpha(show ? 1 : 0)
	                    .setListener(new AnimatorListenerAdapter() {
	                        @Override
	                        public void onAnimationEnd(Animator animation) {
	                            progressBar.setVisibility(show ? View.VISIBLE
	                                    : View.GONE);
	                        }
	                    });
	      
	    }
	    
	
	    /**
	     * No extras are attached; the caller only learns that the chain has reached the end of the
	     * list.
	     */
	    public void finishActivity(){
	    	Intent resultIntent = new Intent();
	    	
			setResult(Activity.RESULT_OK, resultIntent);

			finish();
	    }
	    
	    
	    @Override
	    protected void onResume() {
			//Remove navigation bar
			DeviceUtils.removeBottomBar(OptimizeFolders.this);
	    	super.onResume();
	    }
	
	
}
