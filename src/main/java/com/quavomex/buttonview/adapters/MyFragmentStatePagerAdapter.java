/*
 * Serves a list of ArticleFragment pages to a ViewPager through FragmentStatePagerAdapter and
 * tracks which page is active. setPrimaryItem activates the current fragment once its view exists
 * and deactivates its neighbours, storing positions in leftItemPosition, primaryItemPosition and
 * rightItemPosition so each change is handled once. destroyItem deactivates a page and frees its
 * drawables, keeping its scroll offset when saveTheStates is set. Each fragment added must be an
 * ArticleFragment, since these paths cast to it.
 */
package com.quavomex.buttonview.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.quavomex.buttonview.customviews.ArticleScrollView;
import com.quavomex.buttonview.customviews.MyHorizontalScrollView;
import com.quavomex.buttonview.customviews.MyScrollView;
import com.quavomex.buttonview.fragments.ArticleFragment;
import com.quavomex.buttonview.utils.Statistics;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * When true, pages being left keep their scroll offset and anchor; when false, their drawables
     * are fully released and side pages reset their scroll.
     */
    public boolean saveTheStates;
    private Statistics statistics;
    /**
     * Starting values sit before the first page, so the first setPrimaryItem(0) sees a change:
     * primary -1 differs from 0.
     */
    public int leftItemPosition = -2;
    public int primaryItemPosition = -1;
    public int rightItemPosition = 0;
    public int firstItemPosition = 0;
    public List<Fragment> fragments = new ArrayList<>();

    public MyFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);

    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    /**
     * fromStart true restores the values before page 0; false places them around fragments.size(),
     * past the last page.
     */
    public void initializePositions(boolean fromStart) {
        if (fromStart){
            leftItemPosition = -2;
            primaryItemPosition = -1;
            rightItemPosition = 0;
            firstItemPosition = 0;
        }else{
            leftItemPosition = fragments.size()-1;
            primaryItemPosition = fragments.size();
            rightItemPosition = fragments.size()+1;
            firstItemPosition = fragments.size()-1;
        }

    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The fragment stays in the list; only its view state is torn down before the superclass
        // removes and saves it.
        ArticleFragment fragment = (ArticleFragment) fragments.get(position);

        ArticleScrollView articleScrollView = (ArticleScrollView) fragment.getArticleScrollView();
        if (articleScrollView != null) {
            fragment.deactivateFragment(articleScrollView.getScrollY());

            // With createdView false, setPrimaryItem skips this fragment until its view is built
            // again.
            fragment.createdView = false;
            if (!saveTheStates) {
                fragment.unbindDrawables();

                fragment.unbindWebViewDrawables();
            } else {
                // The saved scroll offset and anchor let the page reopen where it was left.
                fragment.previousScrollPosition = articleScrollView.getScrollY();

                fragment.unbindDrawablesInArticleScroll();
                fragment.unbindWebViewDrawables();
                articleScrollView.setAnchorPoint(articleScrollView.getScrollY());
            }
        }
        fragment.topBarClass = null;

        super.destroyItem(container, position, object);
    }

    /**
     * Recursively detaches background callbacks, clears image bitmaps and resets custom scroll
     * views, then empties each ViewGroup; AdapterView is skipped because it does not support
     * removeAllViews.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageBitmap(null);
            imageView.destroyDrawingCache();
        } else if (view instanceof MyScrollView) {
            MyScrollView scrollView = (MyScrollView) view;
            scrollView.resetScroll();
        } else if (view instanceof MyHorizontalScrollView) {
            MyHorizontalScrollView scrollView = (MyHorizontalScrollView) view;
            scrollView.resetScroll();
        }

        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                unbindDrawables(child);
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The primary is updated first, then the left and right neighbours are checked against the
        // new position.
        primaryItemPosition = activatePrincipalFragment(position, primaryItemPosition);
        leftItemPosition = deactivateLateralFragment(position, position - 1, leftItemPosition);
        rightItemPosition = deactivateLateralFragment(position, position + 1, rightItemPosition);
    }

    /**
     * Called to set the current item as active
     *
     * @param position        position of the current item
     * @param previousPrimary position of the previously active item
     * @return The position of the principal articleFragment: the current one if it was activated, otherwise the previous one
     */
    public int activatePrincipalFragment(int position, int previousPrimary) {
        int newPrincipal = previousPrimary;
        // If the view is not created yet, the old primary is returned so the next setPrimaryItem
        // call tries again.
        if (previousPrimary != position) {

            ArticleFragment principalFragment = (ArticleFragment) getItem(position);
            if (principalFragment.createdView) {
                statistics = Statistics.getInstance(principalFragment.getContext());

                // The view is counted in Statistics once per change of primary, before the
                // fragment is activated.
                statistics.articleViewed(principalFragment.issueTitle, principalFragment.article.title, principalFragment.fragmentTag);
                //Activates the new main articleFragment
                ArticleScrollView articleScrollView = ((ArticleScrollView) principalFragment.getArticleScrollView());
                principalFragment.activateFragment(articleScrollView.getScrollY());
                newPrincipal = position;
            }
        }
        return newPrincipal;
    }

    /**
     * Called to set a new or old item as inactive.
     *
     * @param lastPrimary              position of the current primary item
     * @param sideFragment             position of the lateral item
     * @param previousFragmentPosition previously stored position of the lateral item
     * @return The updated position of the lateral articleFragment
     */
    public int deactivateLateralFragment(int lastPrimary, int sideFragment, int previousFragmentPosition) {
        // Example: swiping from 0 to 1 with stored left -1 and right 1. Left side 0 differs from
        // -1 and 1 != -1, so page 0 is deactivated and left becomes 0; right side 2 differs from
        // 1, but lastPrimary 1 equals the stored 1, so page 2 is only recorded.
        if (previousFragmentPosition != sideFragment && sideFragment < fragments.size() && sideFragment > -1) {
            ArticleFragment oldLateralFragment = (ArticleFragment) getItem(sideFragment);
            if (oldLateralFragment.createdView) {
                //Deactivates the lateral articleFragment and, unless states are saved, resets its scroll
                if (lastPrimary != previousFragmentPosition) {
                    ArticleScrollView scrollView = (ArticleScrollView) oldLateralFragment.getArticleScrollView();

                    oldLateralFragment.deactivateFragment(scrollView.getScrollY());

                    if (saveTheStates) {
                        oldLateralFragment.previousScrollPosition = scrollView.getScrollY();
                    } else {
                        scrollView.resetScroll();
                        // Deactivated again after the reset so the fragment receives the reset
                        // offset.
                        oldLateralFragment.deactivateFragment(scrollView.getScrollY());
                    }
                }
                previousFragmentPosition = sideFragment;
            }
        } else if (sideFragment == fragments.size() || sideFragment == -1) {
            previousFragmentPosition = sideFragment;
        }
        return previousFragmentPosition;
    }
}
