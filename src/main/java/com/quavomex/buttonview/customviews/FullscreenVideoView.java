package com.quavomex.buttonview.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * A video player view: a MediaPlayer drawing into a TextureView that keeps the video's aspect
 * ratio, centred in this layout. It can move itself into a fullscreen container and back.
 *
 * Preparation is asynchronous: setVideoPath returns at once, and start() called before the
 * video is ready plays it as soon as it is. The player survives the view being detached and
 * re-added for fullscreen (detachedByFullscreen); any other detach resets it, freeing the
 * decoder, and a later re-attach prepares the same video again.
 */
public class FullscreenVideoView extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener,
        TextureView.SurfaceTextureListener {

    private static final String TAG = "FullscreenVideoView";

    /**
     * Where the view's player stands, as reported by getCurrentState.
     */
    public enum State {
        IDLE, INITIALIZED, PREPARED, PREPARING, STARTED, STOPPED, PAUSED, PLAYBACKCOMPLETED, ERROR, END
    }

    protected MediaPlayer mediaPlayer;
    protected State currentState = State.IDLE;

    protected boolean fullscreen;
    /** The container the view sits in when not fullscreen. */
    protected ViewGroup parentView;
    /** Set just before the view is removed to change container: the player is then kept. */
    protected boolean detachedByFullscreen;
    /** The layout params the view had in parentView. */
    protected ViewGroup.LayoutParams currentLayoutParams;

    protected Activity activity;
    protected boolean shouldAutoplay;

    private TextureView textureView;
    private Surface surface;
    private String videoPath;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;

    // The player's real condition; currentState may be set from outside.
    private boolean playerPrepared;
    private boolean preparing;
    private boolean startWhenPrepared;
    private boolean resetOnDetach;

    public FullscreenVideoView(Context context) {
        super(context);
        initVideoView();
    }

    public FullscreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    public FullscreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView();
    }

    private void initVideoView() {
        textureView = new AspectTextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }
        createPlayer();
    }

    private void createPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        currentState = State.IDLE;
    }

    // ---------------------------------------------------------------- source and preparation

    /**
     * Loads a video ("file:///..." or a plain path) and starts preparing it; the player is
     * reset first if it held another one.
     */
    public void setVideoPath(String path) throws IOException, IllegalStateException {
        if (mediaPlayer == null) {
            createPlayer();
        }
        videoPath = path;
        startWhenPrepared = false;
        prepareSource();
    }

    private void prepareSource() throws IOException, IllegalStateException {
        mediaPlayer.reset();
        playerPrepared = false;
        preparing = false;
        currentState = State.IDLE;
        mediaPlayer.setDataSource(videoPath);
        currentState = State.INITIALIZED;
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        preparing = true;
        currentState = State.PREPARING;
        mediaPlayer.prepareAsync();
    }

    /**
     * Prepares the same video again (after stop, an error, or a reset on detach); the start
     * request, if any, is kept.
     */
    private void prepareAgain() {
        if (videoPath == null) {
            return;
        }
        if (mediaPlayer == null) {
            createPlayer();
        }
        try {
            prepareSource();
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "Could not prepare " + videoPath, e);
            preparing = false;
            startWhenPrepared = false;
            currentState = State.ERROR;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        playerPrepared = true;
        currentState = State.PREPARED;
        tryToPrepare();
    }

    /**
     * Finishes preparation once the player is prepared: sizes the video, tells the prepared
     * listener, and plays if asked to (autoplay, or start() called while preparing).
     */
    protected void tryToPrepare() {
        if (!playerPrepared || mediaPlayer == null) {
            return;
        }
        if (currentState != State.STARTED) {
            currentState = State.PREPARED;
        }
        resize();
        if (preparedListener != null) {
            preparedListener.onPrepared(mediaPlayer);
        }
        if (shouldAutoplay || startWhenPrepared) {
            startWhenPrepared = false;
            start();
        }
    }

    // ---------------------------------------------------------------- playback

    /**
     * Plays; before the video is ready, it plays once prepared. After stop() the video is
     * prepared again first.
     */
    public void start() {
        if (mediaPlayer == null) {
            return;
        }
        if (playerPrepared) {
            mediaPlayer.start();
            currentState = State.STARTED;
        } else if (preparing) {
            startWhenPrepared = true;
        } else if (videoPath != null) {
            startWhenPrepared = true;
            prepareAgain();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (playerPrepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = State.PAUSED;
        }
    }

    /**
     * Stops playback. The player then needs preparing again, which start() does.
     */
    public void stop() throws IllegalStateException {
        startWhenPrepared = false;
        if (mediaPlayer != null && playerPrepared) {
            mediaPlayer.stop();
            playerPrepared = false;
            currentState = State.STOPPED;
        }
    }

    /**
     * Stops and rewinds to the start, keeping the player prepared, so start() plays again at
     * once.
     */
    protected void new_stop() {
        startWhenPrepared = false;
        if (mediaPlayer == null || !playerPrepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mediaPlayer.seekTo(0);
        currentState = State.STOPPED;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && playerPrepared && mediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null && playerPrepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * Length of the video in ms, or 0 before it is prepared.
     */
    public int getDuration() {
        return (mediaPlayer != null && playerPrepared) ? Math.max(0, mediaPlayer.getDuration()) : 0;
    }

    /**
     * Position in ms, or 0 before the video is prepared.
     */
    protected int getCurrentPosition() {
        return (mediaPlayer != null && playerPrepared) ? Math.max(0, mediaPlayer.getCurrentPosition()) : 0;
    }

    public State getCurrentState() {
        return currentState;
    }

    public void setShouldAutoplay(boolean shouldAutoplay) {
        this.shouldAutoplay = shouldAutoplay;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called with the player once the video is prepared, or at once if it already is.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        preparedListener = onPreparedListener;
        if (onPreparedListener != null && playerPrepared) {
            onPreparedListener.onPrepared(mediaPlayer);
        }
    }

    /**
     * Called when the video has played to its end (not when looping).
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (currentState != State.ERROR) {
            currentState = State.PLAYBACKCOMPLETED;
        }
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Playback error " + what + "/" + extra + " for " + videoPath);
        playerPrepared = false;
        preparing = false;
        startWhenPrepared = false;
        currentState = State.ERROR;
        return true;
    }

    // ---------------------------------------------------------------- fullscreen

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Moves the view into the activity's content area, filling it on black (true), or back into
     * its container with its layout params (false). Playback carries on across the move.
     */
    public void setFullscreen(boolean fullscreen) throws RuntimeException {
        if (mediaPlayer == null) {
            throw new RuntimeException("Media Player is not initialized");
        }
        if (currentState == State.ERROR || this.fullscreen == fullscreen) {
            return;
        }
        Activity hostActivity = activity != null ? activity
                : (getContext() instanceof Activity ? (Activity) getContext() : null);
        if (hostActivity == null) {
            throw new RuntimeException("No activity to show the video fullscreen in");
        }
        boolean wasPlaying = isPlaying();
        this.fullscreen = fullscreen;

        ViewParent parent = getParent();
        if (fullscreen) {
            ViewGroup content = (ViewGroup) hostActivity.findViewById(android.R.id.content);
            if (parent instanceof ViewGroup) {
                parentView = (ViewGroup) parent;
                currentLayoutParams = getLayoutParams();
                detachedByFullscreen = true;
                parentView.removeView(this);
            }
            setBackgroundColor(Color.BLACK);
            content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            boolean backToParent = parentView != null;
            if (parent instanceof ViewGroup) {
                detachedByFullscreen = backToParent;
                ((ViewGroup) parent).removeView(this);
            }
            setBackgroundColor(Color.TRANSPARENT);
            if (backToParent) {
                if (currentLayoutParams != null) {
                    parentView.addView(this, currentLayoutParams);
                } else {
                    parentView.addView(this);
                }
            }
        }
        resize();
        if (wasPlaying && !isPlaying()) {
            start();
        }
    }

    /**
     * Fits the video, keeping its aspect ratio, into the view's current size.
     */
    public void resize() {
        textureView.requestLayout();
        textureView.invalidate();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        resize();
    }

    // ---------------------------------------------------------------- surface and window

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(null);
            } catch (IllegalStateException e) {
                Log.w(TAG, "Could not detach the surface", e);
            }
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detachedByFullscreen = false;
        if (resetOnDetach) {
            resetOnDetach = false;
            prepareAgain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (detachedByFullscreen) {
            // Moving to or from fullscreen: the player goes on.
            detachedByFullscreen = false;
        } else if (mediaPlayer != null) {
            boolean hadVideo = videoPath != null && currentState != State.ERROR;
            mediaPlayer.reset();
            playerPrepared = false;
            preparing = false;
            startWhenPrepared = false;
            currentState = State.IDLE;
            resetOnDetach = hadVideo;
        }
        super.onDetachedFromWindow();
    }

    /**
     * A TextureView measuring itself to the largest size of the video's aspect ratio that fits
     * its parent; centred by its layout gravity.
     */
    private class AspectTextureView extends TextureView {
        AspectTextureView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int videoWidth = 0;
            int videoHeight = 0;
            if (mediaPlayer != null && playerPrepared) {
                videoWidth = mediaPlayer.getVideoWidth();
                videoHeight = mediaPlayer.getVideoHeight();
            }
            if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
                if ((long) videoWidth * height > (long) width * videoHeight) {
                    height = (int) ((long) width * videoHeight / videoWidth);
                } else {
                    width = (int) ((long) height * videoWidth / videoHeight);
                }
            }
            setMeasuredDimension(width, height);
        }
    }
}
