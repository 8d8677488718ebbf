/*
 * Parses the magazine at the path given in the INTENT_KEY_URL extra and then replaces itself with
 * the interpreter activity that fits the result. MagazineParser reports through the listener after
 * execute(), and only the callback that carries one article and a rotation flag starts the next
 * screen. The chosen interpreter receives all of this activity's extras plus "splashScreenHeight".
 * FLAG_ACTIVITY_FORWARD_RESULT sends its result straight to whoever started this activity.
 */
package com.quavomex.buttonview.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.classes.Article;
import com.quavomex.buttonview.parser.MagazineParser;
import com.quavomex.buttonview.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ParserActivity extends Activity {

	String urlString;
	MagazineParser magazine;
	Bundle extras;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

		//Remove navigation bar
		DeviceUtils.removeBottomBar(ParserActivity.this);
				
        extras = getIntent().getExtras();
        urlString = extras.getString(Constants.INTENT_KEY_URL);
        
        
        MagazineParser.MagazineParserListener magazineParserListener = new MagazineParser.MagazineParserListener(){

			@Override
			public void onFinished(HashMap<String, ArrayList<Article>> articles, HashMap<String, ArrayList<String>> miniatureDirsBoth) {
			}

			@Override
			public void onFinished(boolean changeOfOrientation, Article article) {
				transitionToInterpreterActivity(changeOfOrientation, article);
			}
        	
        };
        
        // The path from the extra is wrapped as a File before it is passed to the parser.
        magazine = new MagazineParser(this, new File(urlString), false, magazineParserListener);
        		
        // the parser reports back through the listener once it is done
        magazine.execute();
    }
    
    public void transitionToInterpreterActivity(boolean rotate, Article article){
    	
    	Intent intent;
    	
    	// A rotating magazine gets RotateInterpreterActivity; otherwise the parser's isHorizontal
    	// flag chooses between the landscape and portrait interpreters.
    	if (rotate){
    		intent = new Intent(ParserActivity.this, RotateInterpreterActivity.class);
    	}
    	else{

    		if (magazine.isHorizontal){
    			intent = new Intent(ParserActivity.this, LandscapeInterpreterActivity.class);
    		}
    		else{
    			intent = new Intent(ParserActivity.this, PortraitInterpreterActivity.class);
    		}            		
    	}
		intent.putExtra("splashScreenHeight", article.pageHeight);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		intent.putExtras(extras);
		startActivity(intent);
		// Finishing removes this activity from the back stack, so Back from the interpreter skips
		// it.
		finish();
    }
    
    
    @Override
    protected void onResume() {
		//Remove navigation bar
		DeviceUtils.removeBottomBar(ParserActivity.this);
    	super.onResume();
    }
    
}
