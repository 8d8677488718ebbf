/*
 * Builds the preview screen for the one issue passed as the "issue" extra. It holds a pager whose
 * first page is the cover and whose further pages show the preview images, plus a dot indicator,
 * the title, the summary, a download button and a close button. The pager height comes from the
 * screen width, the feed grid's column count and spacing, and the menu's portrait or landscape
 * setting, so setAbsoluteScreenSizes must run before those sizes are computed. Every exit goes
 * through finishActivity, which returns the issue and a flag that tells whether a download was
 * asked for.
 */
package com.quavomex.buttonview.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.classes.Issue;
import com.quavomex.buttonview.fragments.ScreenSlidePageFragment;
import com.quavomex.buttonview.utils.AppUtilities;
import com.quavomex.buttonview.utils.DeviceUtils;
import com.quavomex.buttonview.utils.DisplayMetricsWithoutNavBar;
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the cover and the preview images of an issue in a {@link ViewPager} with dot indicators,
 * together with title, description, a download and a close button.
 *
 * @see ScreenSlidePageFragment
 */
public class PreviewActivity extends ViewPagerActivity {

	Issue issue;

	int numCols;
	float tileWidth; //of a magazine tile in the feed
	float tileHeight; //of a magazine tile in the feed
	float imageWidth;
	/**
	 * Also used as the pager height in createPreview.
	 */
	float imageHeight;
	float absolutScreenWidth;
	float cardViewPadding;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Phones are locked to portrait; other devices keep their orientation.
		if (AppUtilities.getDevice(this).equals("androidMobile")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		}
		
		//removes navigation bar
		DeviceUtils.removeBottomBar(PreviewActivity.this);
		
		//get dimensions
		setAbsoluteScreenSizes();
		
		Intent intent = getIntent();
		issue = intent.getParcelableExtra("issue");
		
		int gridSpace = getResources().getDimensionPixelSize(R.dimen.grid_column_space);
		numCols = getResources().getInteger(R.integer.grid_num_columns);

		// Total horizontal space not taken by tiles: the gaps between columns plus padding on both
		// sides. Example: a width of 1080, a gap of 20, 3 columns and padding of 30 give 20*2 + 60
		// = 100, so each tile is 980 / 3, about 326.7 px wide.
		float horiOffset = (gridSpace*(numCols-1) + 2*getResources().getDimension(R.dimen.MAG_HeaderPadding));
		tileWidth = (absolutScreenWidth - horiOffset) / numCols;
		
        float layoutShadow = getResources().getDimension(R.dimen.feed_layout_shadow);
		cardViewPadding = layoutShadow;
        // Because cardViewPadding equals layoutShadow, the two terms cancel and imageWidth equals
        // tileWidth.
        imageWidth = tileWidth - 2*cardViewPadding + 2*layoutShadow;

        
        //Read from App-Menu-Preferences: Do we display 4:3 or 3:4 ?

        if (AppUtilities.getMenuPortrait(this)){
            // Portrait covers are 3:4: an image 300 wide is 400 tall, and the tile adds a third of
            // that height, giving 533.3.
            imageHeight = (float) 4 * imageWidth / 3;
            tileHeight = imageHeight + imageHeight/3;
        }
        else{
        	// Landscape covers are 4:3 plus 40: an image 300 wide is 225 + 40 = 265 tall, and the
        	// tile adds two fifths of that height, giving 371.
        	imageHeight = (float) 3 * imageWidth /4 + 40;
        	tileHeight = imageHeight + 2*imageHeight/5;
        }

        //hook up template
        View rootView = createPreview(issue);
        
		setContentView(rootView);	
	}
	
    public void setAbsoluteScreenSizes(){
    	DisplayMetricsWithoutNavBar displayMetricsNoNavbar = new DisplayMetricsWithoutNavBar();
    	displayMetricsNoNavbar.calculateNavigationBarSize(PreviewActivity.this);
        // The width is read only after calculateNavigationBarSize has filled the metrics.
        absolutScreenWidth =  (float) displayMetricsNoNavbar.fullWidth;    	
    }
	
	
	/**
	 * Back skips super and returns the issue with no download request, the same as the close
	 * button.
	 */
	@Override 
	public void onBackPressed() {
	    // Back button;
		finishActivity(false);       
	}
		
    public View createPreview(Issue issue){
    	
		RelativeLayout rootLayout = (RelativeLayout) LayoutInflater.from(PreviewActivity.this).inflate(R.layout.preview_template, null);

		LinearLayout wrapLayout = (LinearLayout) rootLayout.findViewById(R.id.preview_holder);
		RelativeLayout.LayoutParams relParamsWrapLayout = new RelativeLayout.LayoutParams(
	            RelativeLayout.LayoutParams.MATCH_PARENT,
	            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
		int menuLateralSpace =  getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		relParamsWrapLayout.leftMargin = menuLateralSpace;
		relParamsWrapLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		wrapLayout.setLayoutParams(relParamsWrapLayout);
				
		ArrayList<ScreenSlidePageFragment> previewFragments = new ArrayList<ScreenSlidePageFragment>();

		// Page 0 is the cover and the preview images follow at positions 1 to n, so the pager
		// holds one more page than urlpreviews has entries.
		ScreenSlidePageFragment coverFragment = ScreenSlidePageFragment.newInstance(this, issue, 0);
		previewFragments.add(coverFragment);
		
		int i = 1;
		for (String imageUrl : issue.urlpreviews){
			
			// Preview images are looked up in a folder named after the issue, inside the external
			// cache directory.
			ScreenSlidePageFragment frag = ScreenSlidePageFragment.newInstance(this, new File(getExternalCacheDir() + "/" + issue.getFolderName()), imageUrl, i);
        
			previewFragments.add(frag);
			i++;
		}
		
		//click to get out
		Drawable drawable = getResources().getDrawable(R.drawable.close_btn);
        // The close icon is tinted with the font colour through SRC_IN, which keeps the icon's
        // shape and replaces its colours.
        int drawableColor = getResources().getColor(R.color.fontColor);
        drawable.setColorFilter(drawableColor, PorterDuff.Mode.SRC_IN);
        ImageView closeIcon = (ImageView) rootLayout.findViewById(R.id.close_preview);
        closeIcon.setImageDrawable(drawable);
        closeIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finishActivity(false);
			}			
		}); 
		
		//Layout viewPager || View w/ fragments + dot indicators
		instantiateViewPager(getResources().getInteger(R.integer.grid_num_columns), rootLayout, previewFragments);
				
        // Replaces the pager's layout params, which relies on pager having been set by
        // instantiateViewPager just above: full width, imageHeight tall, and a negative left
        // margin equal to the preview holder's left margin.
        RelativeLayout.LayoutParams relParamsPager = new RelativeLayout.LayoutParams(
	            RelativeLayout.LayoutParams.MATCH_PARENT,
	            (int) imageHeight
        );

        relParamsPager.leftMargin = - menuLateralSpace;

        pager.setLayoutParams(relParamsPager);
        pager.setOffscreenPageLimit(3);
        
        final DotIndicator dotIndicator = (DotIndicator) rootLayout.findViewById(R.id.tabDots);  
        // One dot per page, cover included, with the cover selected first.
        dotIndicator.setNumberOfItems(previewFragments.size()); 
    	dotIndicator.setSelectedItem(0, false);
        
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
		        // Keeps the highlighted dot in step with the page the user lands on, and animates
		        // the change.
		        dotIndicator.setSelectedItem(position, true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
        });
                
        //sets title, description and get button
		setMagazineInfo(this, rootLayout);

        return rootLayout;
    }
    
    public void setMagazineInfo(Context context, RelativeLayout rootLayout){ 
    	((TextView)rootLayout.findViewById(R.id.issue_title)).setText(issue.title);
    	((TextView)rootLayout.findViewById(R.id.issue_description)).setText(issue.summary);

    	TextView getButton = (TextView) rootLayout.findViewById(R.id.read_get_id);
    	getButton.setText(getResources().getString(R.string.issue_download));
    	createDownloadButton(getButton);
		
    	TextView deleteAndCloseButton = (TextView) rootLayout.findViewById(R.id.preview_delete_close_id);
    	deleteAndCloseButton.setText(getResources().getString(R.string.browser_close));
    	createCloseButton(deleteAndCloseButton);
    }
    
    /**
     * Download finishes with the flag set, so the caller receives "result" as true.
     */
    public void createDownloadButton(TextView textView){
    	textView.setClickable(true);
		textView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((PreviewActivity) v.getContext()).finishActivity(true);
			}			
		}); 
    }
    
    public void createCloseButton(TextView textView){
    	textView.setClickable(true);
		textView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((PreviewActivity) v.getContext()).finishActivity(false);
			}			
		});
    }
    
    
    @Override
    protected void onStart() {
    	super.onStart();    
    }
        
    /**
     * Always returns RESULT_OK, also on close and Back. The caller tells the cases apart by the
     * boolean "result" extra and receives the issue under "issue" either way.
     */
    public void finishActivity(boolean magDownloadReq){  
    	Intent resultIntent = new Intent();
    	Bundle b = new Bundle();
    	b.putParcelable("issue", issue);
		b.putBoolean("result", magDownloadReq);
    	resultIntent.putExtras(b);
   
		setResult(Activity.RESULT_OK, resultIntent);

		finish();
    }

	
    @Override
    protected void onResume() {
		//Remove navigation bar
		DeviceUtils.removeBottomBar(PreviewActivity.this);
    	super.onResume();
    }
}
