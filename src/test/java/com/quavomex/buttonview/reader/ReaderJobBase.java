package com.quavomex.buttonview.reader;

import android.view.View;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.activities.InterpreterActivity;
import com.quavomex.buttonview.adapters.MyFragmentStatePagerAdapter;
import com.quavomex.buttonview.auxclasses.TopBarClass;
import com.quavomex.buttonview.customviews.AudioView;
import com.quavomex.buttonview.fragments.ArticleFragment;

import java.io.IOException;

/** Opens a sample issue in the reader and looks at its pages. */
public abstract class ReaderJobBase extends JobTestBase {

    protected InterpreterActivity reader;

    /** Opens the issue at the page and waits until the reader has activated that page. */
    protected InterpreterActivity open(String name, int latestIndex) throws IOException {
        reader = (InterpreterActivity) openIssue(name, latestIndex);
        host.advanceUntil(() -> adapter().primaryItemPosition == reader.mPager.getCurrentItem());
        return reader;
    }

    protected MyFragmentStatePagerAdapter adapter() {
        return (MyFragmentStatePagerAdapter) reader.mPager.getAdapter();
    }

    /** The page at the pager position. */
    protected ArticleFragment page(int position) {
        return (ArticleFragment) adapter().getItem(position);
    }

    /** Whether the audio overlay ID of the page at POSITION is playing. */
    protected boolean playing(int position, int id) {
        return ((AudioView) page(position).getView().findViewById(id)).mediaPlayer.isPlaying();
    }

    /** Swipes the pager to the next (-1) or previous (+1) article, as a finger does. */
    protected void swipe(int direction) {
        host.drag(reader.mPager, direction * reader.mPager.getWidth() * 0.6f, 0, 10);
        host.advance(600);
    }

    /** Double-taps the visible page: the top bar slides in. */
    protected void doubleTap() {
        host.tap(reader.mPager);
        host.tap(reader.mPager);
        host.advance(800);
    }

    /** The top bar's button ID on the page shown now, double-tapping first if the bar is not showing. */
    protected View barButton(int id) {
        TopBarClass bar = page(reader.mPager.getCurrentItem()).topBarClass;
        if (bar.topBar == null || bar.topBar.getVisibility() != View.VISIBLE) doubleTap();
        return bar.topBar.findViewById(id);
    }
}
