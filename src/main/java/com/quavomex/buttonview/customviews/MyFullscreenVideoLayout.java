/*
 * Makes the video view go fullscreen by moving it out of its own container and into the root view
 * of the current article page in the activity's pager, then moving it back when fullscreen ends.
 * setFullscreen pauses playback, moves the view, resizes it, and posts a main-thread task that
 * stops or restarts playback depending on starFullscreen. Taps toggle the controls only after
 * setShowControl(true). tryToPrepare fills in the seek bar and time labels from the duration once
 * the player is prepared.
 */
package com.quavomex.buttonview.customviews;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.quavomex.buttonview.activities.InterpreterActivity;
import com.quavomex.buttonview.adapters.MyFragmentStatePagerAdapter;

public class MyFullscreenVideoLayout extends FullscreenVideoLayout {
    private static final String TAG = "MyFullscreenVideoLayout";
    /**
     * When true, the posted task starts playback on entering fullscreen even if nothing was
     * playing, and stops it on leaving fullscreen.
     */
    public boolean starFullscreen;
    private boolean mShowControl;

    /**
     * One-based page index: setFullscreen looks up the pager item at this value minus one, so 1
     * means the first page.
     */
    public int currentArticlePosititon;
    public int scrollParentId;

    public MyFullscreenVideoLayout(Context context) {
        super(context);
    }

    public MyFullscreenVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFullscreenVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setFullscreen(boolean fullscreen) throws RuntimeException {
        if (mediaPlayer == null) {
            throw new RuntimeException("Media Player is not initialized");
        }

        if (currentState == FullscreenVideoView.State.ERROR) {
            return;
        }

        // Repeated calls with the same value return here, so the pause, the move and the posted
        // task run once per real change.
        if (this.fullscreen == fullscreen) {
            return;
        }

        this.fullscreen = fullscreen;

        // Captured before pausing, because the posted task needs the state from before the change.
        final boolean wasPlaying = mediaPlayer.isPlaying();

        if (wasPlaying) {
            pause();
        }
        if (this.fullscreen) {

            // Fullscreen is shown inside the view of the current article's page
            View rootView = ((MyFragmentStatePagerAdapter)((InterpreterActivity) getContext()).mPager.getAdapter()).getItem(currentArticlePosititon - 1).getView();
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                // Set only the first time, so after the move into the page root it still holds the
                // original container for the way back.
                if (parentView == null) {
                    parentView = (ViewGroup) parent;
                }

                detachedByFullscreen = true;

                // Kept so the original sizing can be restored later, since the page root gets
                // MATCH_PARENT params.
                currentLayoutParams = getLayoutParams();

                parentView.removeView(this);
            } else {
                Log.e(TAG, "Parent View is not a ViewGroup");
            }

            if (rootView instanceof ViewGroup) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                this.setBackgroundColor(Color.BLACK);

                ((ViewGroup) rootView).addView(this, layoutParams);

            } else {
                Log.e(TAG, "RootView is not a ViewGroup");
            }

        } else {

            ViewParent parent = getParent();

            if (parent instanceof ViewGroup) {
                // The view goes back into its original container only if that container is known
                // and still attached; otherwise it is just removed.
                boolean addView = parentView != null && parentView.getParent() != null;

                if (addView) {
                    detachedByFullscreen = true;
                }

                ((ViewGroup) parent).removeView(this);

                if (addView) {
                    this.setBackgroundColor(Color.TRANSPARENT);
                    parentView.addView(this);
                    // Applied after addView, which restores the params saved on entering
                    // fullscreen.
                    this.setLayoutParams(currentLayoutParams);
                }
            }
        }

        resize();

        // Resume or stop playback after the layout change, on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (starFullscreen && !isFullscreen() && mediaPlayer != null) {
                    new_stop();
                } else {
                    if ((wasPlaying || starFullscreen) && mediaPlayer != null) {
                        start();
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN && videoControlsView != null) {

            // Controls toggle only when enabled through setShowControl; the event still reaches
            // touchListener either way.
            if (mShowControl) {
                if (videoControlsView.getVisibility() == View.VISIBLE) {
                    hideControls();
                } else {
                    showControls();
                }
            }
        }
        if (touchListener != null) {
            return touchListener.onTouch(this, event);
        }
        return false;
    }

    @Override
    protected void tryToPrepare() {
        super.tryToPrepare();
        if (getCurrentState() == FullscreenVideoView.State.PREPARED || getCurrentState() == FullscreenVideoView.State.STARTED) {
            int duration = getDuration();

            if (duration > 0) {
                seekBar.setMax(duration);
                seekBar.setProgress(0);

                // Example: 3,725,000 ms gives sec 3725, s 5, m 2, h 1, shown as "1:02:05"; hours
                // wrap at 24.
                final int sec = duration / 1000;
                final long s = sec % 60;
                final long m = sec / 60 % 60;
                final long h = sec / 3600 % 24;

                if (h > 0) {
                    textElapsed.setText("00:00:00");
                    textTotal.setText(String.format("%d:%02d:%02d", h, m, s));
                } else {
                    textElapsed.setText("00:00");
                    textTotal.setText(String.format("%02d:%02d", m, s));
                }
            }
            // After prepare, the controls are shown only if setShowControl(true) was called.
            videoControlsView.setVisibility(mShowControl ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        super.onCompletion(mediaPlayer);

        myOnComplete();

    }

    public void myOnComplete() {

        stopCounter();

        updateControls();

        // The counter is refreshed once more after completion, except in the error state.
        if (currentState != FullscreenVideoView.State.ERROR) {
            updateCounter();
        }
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        super.setOnCompletionListener(completionListener);
    }

    public void setShowControl(boolean showControl) {
        mShowControl = showControl;
    }


    @Override
    public void stop() throws IllegalStateException {
        super.stop();
    }

    // Consume all touch events without passing them to super.onTouchEvent
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
