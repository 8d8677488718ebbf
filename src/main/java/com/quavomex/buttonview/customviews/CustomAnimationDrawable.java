/*
 * An AnimationDrawable whose frames come from image file paths in targetPaths, each decoded from
 * disk whenever getFrame asks for it. start sets a running flag, starts the base animation and
 * schedules onAnimationFinish after the total duration; onAnimationFinish is empty here and
 * subclasses can override it.
 */
package com.quavomex.buttonview.customviews;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;

public class CustomAnimationDrawable extends AnimationDrawable {

    public int durationPerFrame;
    private boolean isRunning = false;
    Handler mAnimationHandler;

    public ArrayList<String> targetPaths;

    public CustomAnimationDrawable() {
        super();
    }

    @Override
    public void start() {
        setIsRunning(true);
        super.start();

        if (mAnimationHandler != null) mAnimationHandler.removeCallbacksAndMessages(null);
        mAnimationHandler = new Handler();

        // Calls onAnimationFinish after frames × durationPerFrame ms: 10 frames at 100 ms gives
        // 1000 ms. Handler binds to the calling thread's Looper. The callback posted by an earlier
        // start is removed above, so only the latest run finishes.
        mAnimationHandler.postDelayed(new Runnable() {
            public void run() {
                onAnimationFinish();
            }
        }, getTotalDuration_2());
    }

    public void onAnimationFinish() {

    }

    public void setDurationPerFrame(int duration) {
        this.durationPerFrame = duration;
    }

    public int getDurationPerFrame() {
        return durationPerFrame;
    }

    /**
     * Counts targetPaths, not frames added through addFrame, so targetPaths must be set before
     * this or getTotalDuration_2 runs.
     */
    @Override
    public int getNumberOfFrames() {
        return targetPaths.size();
    }

    @Override
    public Drawable getFrame(int index) {
        return Drawable.createFromPath(targetPaths.get(index));
    }

    /**
     * Equals frame count times durationPerFrame, using the same count as getNumberOfFrames.
     */
    public int getTotalDuration_2() {
        int iDuration = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            iDuration += getDurationPerFrame();
        }
        return iDuration;
    }

    @Override
    public void addFrame(Drawable frame, int duration) {
        super.addFrame(frame, duration);
    }

    /**
     * True only while the base drawable reports running and start has set the flag; nothing in
     * this class clears the flag.
     */
    public boolean getIsRunning() {
        return isRunning() && isRunning;
    }

    public void setIsRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

}
