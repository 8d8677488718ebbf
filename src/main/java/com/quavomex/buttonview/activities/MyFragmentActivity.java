/*
 * Builds the horizontal pager that shows an issue's article fragments and returns its inflated
 * root layout for the caller to display. instantiateViewPager copies the saveStates flag and the
 * issue title into every fragment, adds them to a state-saving adapter in list order, and opens
 * the pager on lastIndex, so lastIndex must be set before the call. Page changes are handled
 * through getPagerListener, whose default listener does nothing, so a subclass reacts to swipes by
 * overriding that method.
 */
package com.quavomex.buttonview.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.adapters.MyFragmentStatePagerAdapter;
import com.quavomex.buttonview.fragments.ArticleFragment;

import java.util.ArrayList;

public class MyFragmentActivity extends FragmentActivity{

	/**
	 * Assigned by instantiateViewPager; null until that method has run.
	 */
	public ViewPager mPager;
	/**
	 * Zero-based pager position that the next instantiateViewPager call opens on; it defaults to
	 * 0, the first article.
	 */
	public int lastIndex;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
	}
	
	public ViewPager.OnPageChangeListener getPagerListener(){

		ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
					
			@Override
			public void onPageSelected(int pos) {
			}				
		};
		return onPageChangeListener;
	}

	public FrameLayout instantiateViewPager(ArrayList<ArticleFragment> articleFragments, boolean saveStates, String issueTitle){
		
		FrameLayout rootLayout = (FrameLayout) LayoutInflater.from(MyFragmentActivity.this).inflate(R.layout.interpreter_activity, null);

		MyFragmentStatePagerAdapter mPagerAdapter = new MyFragmentStatePagerAdapter(getSupportFragmentManager());

		// The adapter and every fragment get the same saveStates flag, so they agree on whether
		// state is saved.
		mPagerAdapter.saveTheStates = saveStates;
		for (ArticleFragment frag : articleFragments){
			frag.saveState = saveStates;
			frag.issueTitle = issueTitle;
			mPagerAdapter.addFragment(frag);
		}
        mPager = (ViewPager) rootLayout.findViewById(R.id.pager);	
        
        ViewPager.OnPageChangeListener pagerListener = getPagerListener();
        
        mPager.addOnPageChangeListener(pagerListener);
        mPager.setAdapter(mPagerAdapter);
        // Keeps one page on each side of the current one alive, so the neighbouring articles are
        // ready when the user swipes.
        mPager.setOffscreenPageLimit(1);
        // Runs after setAdapter, so the pager already holds the pages it moves to.
        mPager.setCurrentItem(lastIndex);
        
        return rootLayout;
    }
}
