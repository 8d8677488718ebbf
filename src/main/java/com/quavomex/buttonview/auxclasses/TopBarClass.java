/*
 * Shows and hides a sliding top bar over a FrameLayout of the reading screen. displayTopBar works
 * as a toggle: when closed it inflates a bar with index, overview, reset and close buttons, adds
 * it to previousFrameLayout and slides it in; when open it calls closeTopBar. topBarOpen records
 * which state applies, and inMidAnimation, set from the animation listeners, keeps a second slide
 * from starting while one runs. The button handlers cast the context to InterpreterActivity to
 * reach its pager and page data.
 */
package com.quavomex.buttonview.auxclasses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.InterpreterActivity;
import com.quavomex.buttonview.activities.NewOverviewActivity;
import com.quavomex.buttonview.adapters.MyFragmentStatePagerAdapter;
import com.quavomex.buttonview.customviews.SimpleViewAnimator;
import com.quavomex.buttonview.utils.AppUtilities;
import com.quavomex.buttonview.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TopBarClass
{

    public ArrayList<String> miniatureDirs;
    /**
     * Sent to the overview screen as the "articleNameNum" extra.
     */
    public ArrayList<String> articleNameNum;
    /**
     * Set true when a bar is built and false only when closeTopBar actually starts a close.
     */
    public boolean topBarOpen = false;
    /**
     * Host the bar is added to; its context must be the activity that starts the overview screen.
     */
    public FrameLayout previousFrameLayout;
    /**
     * True between onAnimationStart and onAnimationEnd of either slide; while true, closeTopBar
     * does nothing and a newly added bar gets no slide-in.
     */
    public boolean inMidAnimation;
    public SimpleViewAnimator topBar;
    /**
     * Sent to the overview screen as "pageNumber".
     */
    public int fragmentIndex;

    public TopBarClass(FrameLayout previousFrameLayout, ArrayList<String> miniatureDirs, int fragmentIndex, ArrayList<String> articleNameNum)
    {
        this.fragmentIndex = fragmentIndex;
        this.previousFrameLayout = previousFrameLayout;
        this.miniatureDirs = miniatureDirs;
        this.articleNameNum = articleNameNum;
    }

    /**
     * The adapter's restoreState is called with nulls, then the pager slides, animated, to
     * destPage at offset 0.
     */
    public static void slideToArticleFragment(ViewPager viewPager, List<Fragment> fragmentList, int originPage, int destPage)
    {
        viewPager.getAdapter().restoreState(null, null);
        // Offsets of 0 place the destination at its top, and true animates both the page change
        // and the scroll.
        NewScrollToArticle scrollToArticle = new NewScrollToArticle(originPage, destPage, 0, 0, true);
        scrollToArticle.execute(viewPager);
    }

    public void displayTopBar(final Context context)
    {
        if (!this.topBarOpen)
        {
            this.topBarOpen = true;
            // A fresh bar is inflated on each opening; closing only hides it with GONE, so earlier
            // bars stay children of previousFrameLayout.
            this.topBar = (SimpleViewAnimator) ((Activity) context).getLayoutInflater().inflate(R.layout.top_bar_layout, null);

            ImageView appLogo = (ImageView) topBar.findViewById(R.id.app_logo);
            if (appLogo != null)
                ViewUtils.loadDrawableIntoImageView(R.drawable.app_logo, appLogo);

            // topBar -> index

            TextView viewIndex = (TextView) topBar.findViewById(R.id.top_bar_index);
            viewIndex.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clicks act only while the bar is shown; after closeTopBar sets GONE they are
                    // ignored.
                    if (topBar.getVisibility() == View.VISIBLE)
                    {
                        ViewPager viewPager = ((InterpreterActivity) context).mPager;
                        int originFragmentIndex = viewPager.getCurrentItem();
                        // indexPage is treated as one-based: indexPage 3 selects pager item 2.
                        int destinyFragmentIndex = ((InterpreterActivity) context).indexPage - 1;
                        NewScrollToArticle scrollToArticle = new NewScrollToArticle(originFragmentIndex, destinyFragmentIndex, 0, 0, true);
                        scrollToArticle.execute(viewPager);
                        closeTopBar(topBar);
                    }
                }
            });

            // topBar -> overview

            TextView viewOverview = (TextView) topBar.findViewById(R.id.top_bar_overview);
            viewOverview.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (topBar.getVisibility() == View.VISIBLE)
                    {
                        // The overview screen's result returns to the host activity under
                        // INTENT_KEY_OVERVIEW_RESULT, and the switch cross-fades.
                        Intent intent = new Intent(context, NewOverviewActivity.class);
                        // Tells the overview screen whether the device is currently in portrait or
                        // landscape.
                        String orientationKey = AppUtilities.isVertical(context) ? Constants.DOUBLE_ORIENTATION_PORTRAIT : Constants.DOUBLE_ORIENTATION_LANDSCAPE;
                        intent.putExtra("pageNumber", fragmentIndex);
                        intent.putExtra("orientationKey", orientationKey);
                        intent.putExtra("indexPage", ((InterpreterActivity) previousFrameLayout.getContext()).indexPage);
                        intent.putExtra(Constants.INTENT_KEY_MINIATURES_DIRS_BOTH, ((InterpreterActivity) context).miniatureDirs);
                        intent.putStringArrayListExtra("articleNameNum", articleNameNum);
                        ((Activity) previousFrameLayout.getContext()).startActivityForResult(intent, Constants.INTENT_KEY_OVERVIEW_RESULT);
                        ((Activity) previousFrameLayout.getContext()).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            });

            // topBar -> reset

            TextView viewReset = (TextView) topBar.findViewById(R.id.top_bar_reset);
            viewReset.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (topBar.getVisibility() == View.VISIBLE)
                    {
                        ViewPager viewPager = ((InterpreterActivity) v.getContext()).mPager;
                        List<Fragment> fragmentList = ((MyFragmentStatePagerAdapter) viewPager.getAdapter()).fragments;
                        int originPage = viewPager.getCurrentItem();
                        // Page 0 is the pager's first item, so reset sends the reader back to the
                        // start.
                        int destPage = 0;
                        slideToArticleFragment(viewPager, fragmentList, originPage, destPage);
                        closeTopBar(topBar);
                    }
                }
            });

            // topBar -> close

            TextView viewClose = (TextView) topBar.findViewById(R.id.top_bar_close);
            viewClose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Close defers to the activity's back handling instead of removing the bar
                    // here.
                    if (topBar.getVisibility() == View.VISIBLE)
                    {
                        ((Activity) context).onBackPressed();
                    }
                }
            });

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // MATCH_PARENT width with WRAP_CONTENT height stretches the bar across the frame at
            // its natural height.
            previousFrameLayout.addView(topBar, params);


            if (!this.inMidAnimation)
            {
                // The bar starts one top_bar_height above its place and slides down to 0 over 500
                // ms; getDimension gives pixels, so a 56dp height on a 3x screen starts 168 px up.
                float toYDelta = context.getResources().getDimension(R.dimen.top_bar_height);
                TranslateAnimation animation = new TranslateAnimation(0, 0, -toYDelta, 0);
                animation.setDuration(500);
                // fillAfter keeps the final position once the animation ends.
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        TopBarClass.this.inMidAnimation = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TopBarClass.this.inMidAnimation = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                this.topBar.setInAnimation(animation);
                this.topBar.setVisibility(View.VISIBLE);
            }
        }
        else if (previousFrameLayout.getChildCount() > 1)
            this.closeTopBar((LinearLayout) previousFrameLayout.findViewById(R.id.topBar_id));
    }

    public void closeTopBar(final LinearLayout topBar)
    {
        if (!this.inMidAnimation)
        {
            // Slides up by the bar's measured height: a bar 150 px tall moves from 0 to -150.
            float toYDelta = -this.topBar.getHeight();
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, toYDelta);
            animation.setDuration(500);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    TopBarClass.this.inMidAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    TopBarClass.this.inMidAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            this.topBar.setOutAnimation(animation);
            this.topBar.setVisibility(View.GONE);
            // Reached only when a close actually starts, so a close asked for mid-animation is
            // dropped and the bar stays marked open.
            this.topBarOpen = false;
        }
    }

}
