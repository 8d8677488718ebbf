package com.quavomex.buttonview.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.classes.Magazine;
import com.quavomex.buttonview.utils.AppUtilities;
import com.quavomex.buttonview.utils.DeviceUtils;
import com.quavomex.buttonview.utils.LoadNewsstandData;
import com.quavomex.buttonview.utils.SharedPrefUtils;
import com.quavomex.buttonview.utils.Statistics;
import com.quavomex.buttonview.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Activity that is shown shortly upon open of the App.
 * 
 * Displays the splashscreen.
 *
 * Switches to the MenuActivity, either directly or after the magazines were downloaded.
 * 
 * */
public class MainActivity extends Activity {
	
	private Statistics statistics;	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
		//Remove navigation bar
		DeviceUtils.removeBottomBar(MainActivity.this);

        setContentView(R.layout.activity_splash);
        
        ImageView logo = (ImageView) findViewById(R.id.imgLogo);
        
        int drawableId;
        // Only portrait is matched explicitly; any other orientation gets the landscape splash.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        	drawableId = R.drawable.splash_portrait;
		}
		else {
			drawableId = R.drawable.splash_landscape;
		}
        
        ViewUtils.loadDrawableIntoImageView(drawableId, logo);
    }
    
    @Override
    protected void onStart() {
    	
    	super.onStart();
    	
    	// Runs from onStart rather than onCreate, but once: returning to the splash while the
    	// magazine list still loads neither counts another open nor starts another download.
    	if (statistics == null)
    		continueOnCreate();

    }
    
    /**
     * Records install, update and open statistics, then moves on to MenuActivity, either directly
     * or after the magazine list download.
     */
    public void continueOnCreate() {    
 	
        statistics = Statistics.getInstance(this);

		SharedPrefUtils sUtils = new SharedPrefUtils(this);
        
        //Use shared preferences to track app version and send statistics only when a version changes
        if (!AppUtilities.getAppVersion(this).equals(sUtils.getAppVersion())){
        	//If no version is stored yet, this is a fresh install
        	//Must be done before storing the new version, or the value will result as updated
        	if (sUtils.getAppVersion().equals("")){
            	statistics.appInstalled();
            }
            else{
            	statistics.appUpdated();
            }
        	sUtils.addAppVersionToPreference(this);
        }

        statistics.appOpened();
        
		//Open the next activity
		if (AppUtilities.getIsSingleIssue(this)){
			// A single-issue app skips the download and passes a null magazine list.
			startNewsstand(null);
		}
		else{
			//Download the magazine list from the server first
			LoadNewsstandData.downloadMagazines(this);
        }
    }
    
	public void startNewsstand(ArrayList<Magazine> magazinesListToPass){
		Intent intent = new Intent(MainActivity.this, MenuActivity.class);
		intent.putParcelableArrayListExtra("obtained_magazines", magazinesListToPass);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the menu does not return
		// here.
		finish();
	}
	
    @Override
    protected void onResume() {
		//Remove navigation bar
		DeviceUtils.removeBottomBar(MainActivity.this);
    	super.onResume();
    }
}
