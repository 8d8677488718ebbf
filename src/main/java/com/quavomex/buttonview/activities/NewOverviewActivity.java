/*
 * Reads from its launch intent the miniature directories for each orientation, the article labels,
 * and the current and index page numbers, then shows each article's miniature images in a
 * horizontal RecyclerView. Tapping a miniature, the index button or the reset button finishes with
 * RESULT_OK and a "position" extra that holds the pager position to jump to. The overview and
 * close buttons and Back finish without setting a result. setRecyclerView rebuilds the list from
 * the stored intent data, so it runs both at creation and from onConfigurationChanged.
 */
package com.quavomex.buttonview.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.adapters.MyRecyclerViewAdapter;
import com.quavomex.buttonview.utils.DeviceUtils;
import com.quavomex.buttonview.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the miniatures of all articles in a horizontal RecyclerView
 * and returns the picked position.
 * */
public class NewOverviewActivity extends AppCompatActivity implements MyRecyclerViewAdapter.ItemClickListener {

    MyRecyclerViewAdapter myRecyclerViewAdapter;
    /**
     * Page number from the intent, read as 1-based: a pageNumber of 5 opens the list at position
     * 4.
     */
    int lastIndex;
    /**
     * 1-based number of the summary page; the index button turns it into a pager position.
     */
    int indexPage;
    ArrayList<String> articleNameNum;
    public HashMap<String, ArrayList<String>> miniatureDirsBoth;
    String orientationKey;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.new_overview_layout);
        
        //Remove navigation bar
    	DeviceUtils.removeBottomBar(NewOverviewActivity.this);

        // data to populate the RecyclerView with
    	Intent intent = getIntent();

    	lastIndex = intent.getIntExtra("pageNumber", 0);
    	indexPage = intent.getIntExtra("indexPage", 0);
    	orientationKey = intent.getStringExtra("orientationKey");
    	miniatureDirsBoth = (HashMap<String, ArrayList<String>>) intent.getSerializableExtra(Constants.INTENT_KEY_MINIATURES_DIRS_BOTH);

    	// Labels passed to the adapter together with the miniature lists.
    	articleNameNum = intent.getStringArrayListExtra("articleNameNum");

        //Top bar
        displayTopBar();
        
        setRecyclerView();
    }

    /**
     * Returns one inner list per directory, in the order of dirs, so the outer index follows the
     * article order of the chosen directory list.
     */
    public ArrayList<ArrayList<String>> obtainMiniatureFilesForArticles(ArrayList<String> dirs){
    	
    	ArrayList<ArrayList<String>> miniatureListForArticles = new ArrayList<ArrayList<String>>();
    	
    	for (String pathDir : dirs){
    		
    		File articleDir = new File(pathDir);
    		
    		ArrayList<String> miniatureFiles = new ArrayList<String>();
    		miniatureFiles = fillMiniatureFiles(miniatureFiles, articleDir);
    		
    		miniatureListForArticles.add(miniatureFiles);
    	}
    	return miniatureListForArticles;
    }
    

	/**
	 * Probes the numbered names miniature.jpg, miniature1.jpg, miniature2.jpg and so on, trying
	 * one more name than the directory has entries, and keeps only the files that exist. Example:
	 * a directory with 3 entries gives 4 probes, miniature.jpg through miniature3.jpg; if only
	 * miniature.jpg and miniature2.jpg exist, those two are added in that order. When listFiles
	 * returns null, a single null entry is added instead. The method returns the same list it was
	 * given.
	 */
	public ArrayList<String> fillMiniatureFiles(ArrayList<String> miniatureFiles, File articleDir){
		
		File miniatureFile;
		String miniaturePath;
		
		String miniatureStartName = articleDir.getPath() + "/miniature";
		
		if (articleDir.listFiles() != null){
			int sumMiniatures = articleDir.listFiles().length + 1;
			for (int y = 0; y < sumMiniatures; y++){
				if (y == 0){
					miniaturePath = miniatureStartName + ".jpg";
				}
				else {
					miniaturePath = miniatureStartName + y + ".jpg";
				}
				if (!miniaturePath.contains(Constants.MAC_DS_STORE_FOLDER)){
					miniatureFile = new File(miniaturePath);
					if (miniatureFile.exists()){
						miniatureFiles.add(miniaturePath);
					}
				}
			}
		}
		else{
			miniatureFiles.add(null);			
		}
		return miniatureFiles;
	}
	

    // implements MyRecyclerViewAdapter.ItemClickListener
    @Override
    public void onItemClick(View view, int position) {
    	// A tapped miniature sends its adapter position back as the result.
    	finishActivity(true, position);
	}
    
    /**
     * Rebuilds the list for the new configuration; orientationKey keeps the value read from the
     * intent.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);		
		setRecyclerView();
    }
    
    /**
     * Each call creates new miniature lists, a new adapter and a new horizontal layout manager,
     * then scrolls back to lastIndex - 1.
     */
    public void setRecyclerView(){
    	// a "default" key takes precedence over the orientation key
    	ArrayList<ArrayList<String>> miniatureListForArticles = obtainMiniatureFilesForArticles(miniatureDirsBoth.containsKey(Constants.DOUBLE_ORIENTATION_OTHER) ? miniatureDirsBoth.get(Constants.DOUBLE_ORIENTATION_OTHER) : miniatureDirsBoth.get(orientationKey));
        
    	// set up the RecyclerView
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pager);
		
        myRecyclerViewAdapter = new MyRecyclerViewAdapter(this, miniatureListForArticles, articleNameNum);
        
        recyclerView.setHasFixedSize(true);
        
        recyclerView.setAdapter(myRecyclerViewAdapter);

        // LINEAR LAYOUT HORIZONTAL
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        
        recyclerView.scrollToPosition(lastIndex-1);
    }
    
    /**
     * Always sets a result that carries "position": RESULT_OK when sendResult is true,
     * RESULT_CANCELED otherwise. Only the cancelled path applies the fade here; the top-bar
     * buttons apply it themselves after calling this method.
     */
    public void finishActivity(boolean sendResult, int position){
    	Intent resultIntent = new Intent();
    	Bundle b = new Bundle();
		b.putInt("position", position);
		resultIntent.putExtras(b);
		
		if (sendResult){
			setResult(Activity.RESULT_OK, resultIntent);
		}
		else{
			setResult(Activity.RESULT_CANCELED, resultIntent);
		}
		
		finish();
    	if (!sendResult){
    		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    	}
    }
    
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Back button;
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    
    @Override
    protected void onResume() {
		//Remove navigation bar
		DeviceUtils.removeBottomBar(NewOverviewActivity.this);
    	super.onResume();
    }

    /**
     * The logo view may be missing from the layout and is filled only when it is found; the four
     * top-bar buttons are expected to be present.
     */
    public void displayTopBar (){
        ImageView logoImageView = (ImageView) findViewById(R.id.app_logo); 
        if (logoImageView != null){
        	ViewUtils.loadDrawableIntoImageView(R.drawable.app_logo, logoImageView);
        }
        
		TextView indexButton = (TextView) findViewById(R.id.top_bar_index); 			
		indexButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Index returns the summary page's pager position (indexPage is 1-based).
				finishActivity(true, indexPage - 1);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}			
		});   
		
		TextView overviewButton = (TextView) findViewById(R.id.top_bar_overview); 			
		overviewButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Finishes without setting a result, so the caller gets RESULT_CANCELED with no
				// data, which is the platform default.
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});   
		
		TextView resetButton = (TextView) findViewById(R.id.top_bar_reset); 			
		resetButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Reset jumps back to the first page, position 0.
				finishActivity(true, 0);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}			
		});   
		
		TextView closeButton = (TextView) findViewById(R.id.top_bar_close); 			
		closeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Close behaves like the overview button and sets no result.
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}			
		}); 
    	
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
