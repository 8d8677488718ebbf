/*
 * A FrameLayout that creates one MyFullscreenVideoLayout child at construction and forwards path,
 * controls, fullscreen, autoplay, looping and playback calls to it. It also keeps an id for the
 * enclosing scroll parent and copies it into the child. start uses startFull to choose between
 * plain playback and entering fullscreen, and records the STARTED state on the child.
 */
package com.quavomex.buttonview.customviews;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

public class MyVideoView extends FrameLayout {
    public MyFullscreenVideoLayout videoView;
    private String videoPath;
    private int scrollParentId;
    public boolean startFull;

    public MyVideoView(Context context) {
        super(context);
        initMyVideoView(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMyVideoView(context);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMyVideoView(context);
    }

    public void initMyVideoView(Context context) {
        videoView = new MyFullscreenVideoLayout(context);
        // scrollParentId is still 0 here, so the child holds 0 until setScrollParentId runs.
        videoView.currentArticlePosititon = scrollParentId;
        addView(videoView);

    }

    public void setScrollParentId(int scrollParentId) {
        this.scrollParentId = scrollParentId;
        videoView.currentArticlePosititon = scrollParentId;
    }

    public int getScrollParentId() {
        return scrollParentId;
    }

    /**
     * Load errors are only printed; the path is stored even when the child rejected it.
     */
    public void setVideoPath(String videoPath) {
        try {
            videoView.setVideoPath(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        this.videoPath = videoPath;
    }



    /**
     * Only drops the reference, so the child stays attached; every other method here dereferences
     * videoView, so none of them may be called afterwards.
     */
    public void removeView() {
        videoView = null;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        videoView.setOnPreparedListener(onPreparedListener);
    }

    public void showControls(boolean state) {
        if (!state) {
            videoView.hideControls();
        }
        videoView.setShowControl(state);
    }

    public void startFullScreen(boolean state) {
        videoView.setFullscreen(state);
    }

    public void autoplay(boolean state) {
        videoView.setShouldAutoplay(state);
    }

    public void playInLoop(boolean loop) {
        // Looping is applied only once the player reports it is prepared, through the same
        // listener setter that setOnPreparedListener uses.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(loop);
            }
        });
    }

    public void start() {
        videoView.setVisibility(View.VISIBLE);
        // With startFull, the child is marked for a fullscreen start. If it is already fullscreen
        // it plays at once; otherwise this only asks it to go fullscreen and does not call start.
        if (startFull) {
            videoView.starFullscreen = true;
            if (videoView.isFullscreen()) {
                videoView.start();
            } else {
                startFullScreen(startFull);
            }
        } else {
            videoView.start();
        }

        videoView.currentState = FullscreenVideoView.State.STARTED;
    }

    public void pause() {
        videoView.pause();
    }

    public void stop() {
        // Does nothing when the video is not playing; otherwise it pauses and rewinds to the
        // beginning.
        if (videoView.isPlaying()) {
            videoView.pause();
            videoView.seekTo(0);
        }

    }
}
