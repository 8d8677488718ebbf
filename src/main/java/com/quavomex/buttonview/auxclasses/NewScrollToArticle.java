/*
 * Jumps a ViewPager of ArticleFragments to a destination page and a vertical offset within it.
 * execute saves the origin page's scroll when the page changes and pages the pager; moveInArticle
 * then resets the destination's scrolls and posts the scroll to the computed offset.
 */
package com.quavomex.buttonview.auxclasses;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.quavomex.buttonview.adapters.MyFragmentStatePagerAdapter;
import com.quavomex.buttonview.customviews.ArticleScrollView;
import com.quavomex.buttonview.fragments.ArticleFragment;

public class NewScrollToArticle
{

    /**
     * True when origin and destination indexes match; then the pager does not move and no scrolls
     * are reset.
     */
    boolean samePage;
    boolean animated;
    int originFragmentIndex;
    int destinyFragmentIndex;
    int yPage;
    int y_position;

    public NewScrollToArticle(int originFragmentIndex, int destinyFragmentIndex, int x_position, int yPage, boolean animated)
    {
        this.originFragmentIndex = originFragmentIndex;
        this.destinyFragmentIndex = destinyFragmentIndex;
        this.yPage = yPage;

        samePage = originFragmentIndex == destinyFragmentIndex;
        this.animated = animated;
    }

    public void execute(final ViewPager viewPager)
    {
        if (!samePage)
        {
            ArticleFragment originFragment = obtainFragment(viewPager, originFragmentIndex);
            ViewGroup originContainer = (ViewGroup) originFragment.getView();
            ArticleScrollView originScrollView = (ArticleScrollView) originContainer.getChildAt(0);
            // Records where the origin was left and anchors its scroll view there before the pager
            // leaves it.
            originFragment.previousScrollPosition = originScrollView.getScrollY();
            originScrollView.setAnchorPoint(originFragment.previousScrollPosition != null ? originFragment.previousScrollPosition : 0);
        }

        moveToArticle(viewPager);
        final ArticleFragment destinyFragment;
        final ArticleScrollView destinyScrollView;
        if (!samePage)
        {
            destinyFragment = obtainFragment(viewPager, destinyFragmentIndex);
            destinyScrollView = (ArticleScrollView) destinyFragment.getArticleScrollView();
            // yPage counts whole screens: yPage 2 with screen_height 1080 gives y_position 2160.
            y_position = yPage * destinyScrollView.screen_height;
        }
        else
        {
            destinyFragment = obtainFragment(viewPager, destinyFragmentIndex);
            destinyScrollView = (ArticleScrollView) destinyFragment.getArticleScrollView();
            y_position = yPage * destinyScrollView.screen_height;
        }

        moveInArticle(destinyFragment, destinyScrollView);
    }

    public void moveToArticle(ViewPager viewPager)
    {
        if (!samePage)
            viewPager.setCurrentItem(this.destinyFragmentIndex, animated);
    }

    public void moveInArticle(final ArticleFragment articleFragment, final ArticleScrollView articleScrollView)
    {
        if (!samePage)
        {
            articleFragment.resetScrolls();
            articleFragment.getArticleScrollView().resetScroll();
        }
        // Posting defers the scroll to a later pass of the looper, after the page change and
        // resets already queued; a Handler made this way needs a thread with a Looper.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (animated)
                    articleScrollView.smoothScrollTo(0, y_position);
                else
                    articleScrollView.scrollTo(0, y_position);

                // The anchor and activation use the target offset even while a smooth scroll is
                // still moving toward it.
                articleScrollView.setAnchorPoint(y_position);
                articleFragment.activateFragment(y_position);
            }
        });
    }

    /**
     * Requires the adapter to be a MyFragmentStatePagerAdapter whose item at index is an
     * ArticleFragment.
     */
    public static ArticleFragment obtainFragment(ViewPager viewPager, int index)
    {
        return (ArticleFragment) ((MyFragmentStatePagerAdapter) viewPager.getAdapter()).getItem(index);
    }

}
