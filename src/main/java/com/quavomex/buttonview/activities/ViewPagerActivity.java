package com.quavomex.buttonview.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.adapters.MyFragmentPagerAdapter;
import com.quavomex.buttonview.fragments.ScreenSlidePageFragment;

import java.util.ArrayList;

/** 
 * Base activity that sets up a {@link ViewPager} with {@link ScreenSlidePageFragment} pages.
 *
 * @see ScreenSlidePageFragment
 * 
 */
public class ViewPagerActivity extends FragmentActivity {

	/**
	 * The pager widget, which handles animation and allows swiping horizontally between the pages.
	 */
	ViewPager pager = null;

	MyFragmentPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	/**
	 * Fragments are added in list order. rootLayout must contain R.id.pager, and the same layout
	 * is returned.
	 */
	public RelativeLayout instantiateViewPager(int orientation, RelativeLayout rootLayout, ArrayList<ScreenSlidePageFragment> previewFragments){
		
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(orientation, getSupportFragmentManager());

		for (ScreenSlidePageFragment frag : previewFragments){
			adapter.addFragment(frag);
		}
        // Sets the shared pager field that subclasses adjust after this call.
        pager = (ViewPager) rootLayout.findViewById(R.id.pager);	

        pager.setAdapter(adapter);
        // Keeps three pages alive on each side, so a cover and three previews are not recreated
        // while swiping.
        pager.setOffscreenPageLimit(3);
        
        return rootLayout;
    }
}
