/*
 * Describes a video overlay and drives its MyVideoView through the view lifecycle. returnView
 * builds the container at the overlay's frame. setContentInView loads the file path, loop and
 * controls settings and installs a completion handler. activateView starts playback when autoStart
 * is set, and deactivateView stops it. Around these steps, the play button named by the parent
 * VideoGroupOverlay is enabled and shown, or disabled and removed, through the shared overlay map.
 * Every lookup uses this.id, so returnView's view must already be in the hierarchy before the
 * other calls run.
 */
package com.quavomex.buttonview.overlays;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.classes.Article;
import com.quavomex.buttonview.customviews.MyVideoView;

import java.util.LinkedHashMap;

public class VideoOverlay extends Overlay {
    public String videoUrl;
    public int scrollParentId;
    public Overlay playButton;
    public Overlay posterImage;
    public boolean autoStart;
    public boolean playInLoop;
    public boolean skinConfig;
    public boolean startFull;

    public VideoOverlay() {}

    public void setVideoPath(Article article, String videoSource) {
        this.videoUrl = article.file_string != null ? article.file_string + "/" + videoSource : videoSource;
    }

    public String getVideoPath() {
        return this.videoUrl;
    }

    @Override
    public MyVideoView returnView(Context context) {
        MyVideoView videoView = new MyVideoView(context);
        videoView.setScrollParentId(this.scrollParentId);
        videoView.startFull = this.startFull;
        videoView.videoView.scrollParentId = this.scrollParentId;
        videoView.setId(this.id);

        // Grow the view by a pixel when its rounded size would be smaller than 2 pixels
        this.w = ((int)(x+w)-(int)x < 2?this.w+1:this.w);
        this.h = ((int)(y+h)-(int)y < 2?this.h+1:this.h);

        // With x 10.7 and w 1.2, the edges round to 10 and 11, so w grows to 2.2 and the right
        // edge becomes 12. The grown w and h stay in the fields, so later calls see them.
        videoView.layout((int) this.x, (int) this.y, (int) (this.x + this.w), (int) (this.y + this.h));
        return videoView;
    }

    /**
     * @param parent View where video will be inserted
     */
    @Override
    public void setContentInView(final ViewGroup parent, boolean withChildren, LinkedHashMap<Integer, Overlay> overlaysMap) {
        // Nothing is set up when the overlay is disabled. The view under this id must be a
        // MyVideoView, and the parent's context must be an Activity, or the cast for setActivity
        // throws.
        if(this.isEnabled == true) {
            final MyVideoView videoContainerLayout = (MyVideoView) parent.findViewById(this.id);

            // The inner player may be absent, so it is created here before anything uses it.
            if(videoContainerLayout.videoView == null) {
                videoContainerLayout.initMyVideoView(parent.getContext());
            }

            videoContainerLayout.videoView.setActivity((Activity) parent.getContext());

            String processedPath = "file://"+this.getVideoPath();
            videoContainerLayout.setVideoPath(processedPath);

            // On completion, both autoStart cases end the same way: myOnComplete resets the
            // player, the player fades out, and the play button is shown again.
            videoContainerLayout.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (autoStart) {
                        if(videoContainerLayout.videoView != null)
                        {
                            videoContainerLayout.videoView.myOnComplete();
                            turnVideoVisibilityOff(videoContainerLayout.videoView);
                        }
                    }
                    else {
                        if (videoContainerLayout.videoView != null) {
                            videoContainerLayout.videoView.myOnComplete();
                            turnVideoVisibilityOff(videoContainerLayout.videoView);
                        }
                    }

                    showPosterImage(parent, withChildren, overlaysMap);
                }
            });

            videoContainerLayout.playInLoop(this.playInLoop);
            videoContainerLayout.showControls(this.skinConfig);

            showPosterImage(parent, withChildren, overlaysMap);

            // Without autoStart, the player starts hidden, and the play button shown just above
            // stays the visible control.
            if (!autoStart) {
                videoContainerLayout.videoView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void removeContentFromView(ViewGroup parent, boolean withChildren, LinkedHashMap<Integer, Overlay> overlaysMap) {
        // Removes the container's content whether or not the overlay is enabled. The view must
        // exist under this id.
        MyVideoView myVideoView = (MyVideoView) parent.findViewById(this.id);
        myVideoView.removeView();
    }

    @Override
    public void activateView(ViewGroup view, boolean withChildren, LinkedHashMap<Integer, Overlay> overlays) {
        // A disabled overlay does nothing here. An enabled one either plays at once and hides the
        // play button, or leaves the play button showing.
        if(isEnabled) {
            if (autoStart) {
                MyVideoView videoView = (MyVideoView) view.findViewById(this.id);
                videoView.start();
                hidePosterImage(view, withChildren, overlays);
            } else {
                showPosterImage(view, withChildren, overlays);
            }
        }
    }

    @Override
    public void deactivateView(ViewGroup view, boolean withChildren, LinkedHashMap<Integer, Overlay> overlays) {
        MyVideoView videoView = (MyVideoView) view.findViewById(this.id);
        // When the inner player was never created, nothing is stopped and the play button is not
        // touched.
        if(videoView.videoView != null) {
            videoView.stop();

            if (!autoStart) {
                // startFull is false inside this branch, so the call always turns fullscreen off.
                if (!startFull) {
                    videoView.videoView.setFullscreen(startFull);
                }

                videoView.videoView.setVisibility(View.INVISIBLE);
            }

            // The player is reset and the play button restored in both autoStart cases.
            videoView.videoView.myOnComplete();
            showPosterImage(view, withChildren, overlays);
        }
    }

    /**
     * Disables and removes the play button overlay whose key is the parent group's playButtonId
     * plus Constants.SHIFT_VALUE. Nothing happens if this overlay is disabled, the parent is
     * absent, the parent has no playButtonId, or no overlay has that key.
     */
    public void hidePosterImage(ViewGroup parent, boolean withChildren, LinkedHashMap<Integer, Overlay> overlaysMap) {
        // this.id must be in overlaysMap. If the parent is in overlaysMap, it must be a
        // VideoGroupOverlay.
        if(overlaysMap.get(this.id).getIsEnabled() == true) {
            if ((overlaysMap.containsKey(this.parent_id)) && (((VideoGroupOverlay) overlaysMap.get(this.parent_id)).playButtonId != null)) {
                int playButtonId = ((VideoGroupOverlay) overlaysMap.get(this.parent_id)).playButtonId + Constants.SHIFT_VALUE;

                if (overlaysMap.containsKey(playButtonId)) {
                    overlaysMap.get(playButtonId).setIsEnabled(false, overlaysMap);
                    overlaysMap.get(playButtonId).removeContentFromView(parent, true, overlaysMap);
                }
            }
        }
    }

    /**
     * Counterpart of hidePosterImage with the same preconditions: it enables that same play button
     * overlay and puts it and its children into parent.
     */
    public void showPosterImage(ViewGroup parent, boolean withChildren, LinkedHashMap<Integer, Overlay> overlaysMap) {
        if(overlaysMap.get(this.id).getIsEnabled() == true) {
            if ((overlaysMap.containsKey(this.parent_id)) && (((VideoGroupOverlay) overlaysMap.get(this.parent_id)).playButtonId != null)) {
                int playButtonId = ((VideoGroupOverlay) overlaysMap.get(this.parent_id)).playButtonId + Constants.SHIFT_VALUE;
                if (overlaysMap.containsKey(playButtonId)) {
                    overlaysMap.get(playButtonId).setIsEnabled(true, overlaysMap);
                    overlaysMap.get(playButtonId).setContentInView(parent, true, overlaysMap);
                }
            }
        }
    }

    /**
     * Fades the view from opaque to clear over 500 ms, slowing toward the end. The animation alone
     * does not keep the view hidden after it ends, so onAnimationEnd sets the view INVISIBLE.
     */
    public void turnVideoVisibilityOff(final View animatedView) {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                animatedView.setVisibility(View.INVISIBLE);
            }
        });
        animatedView.startAnimation(animation);
    }

    protected VideoOverlay(Parcel in) {
        super(in);
        // Fields are read back after Overlay's own data, in the order writeToParcel writes them.
        // The two nested overlays come through readValue, which can restore null.
        scrollParentId = in.readInt();
        videoUrl = in.readString();
        playButton = (Overlay) in.readValue(Overlay.class.getClassLoader());
        posterImage = (Overlay) in.readValue(Overlay.class.getClassLoader());
        autoStart = in.readByte() != 0x00;
        playInLoop = in.readByte() != 0x00;
        skinConfig = in.readByte() != 0x00;
        startFull = in.readByte() != 0x00;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order fixes the Parcel format that the Parcel constructor reads. A new field must
        // be added at the same position in both.
        super.writeToParcel(dest, flags);
        dest.writeInt(scrollParentId);
        dest.writeString(videoUrl);
        dest.writeValue(playButton);
        dest.writeValue(posterImage);
        dest.writeByte((byte) (autoStart ? 0x01 : 0x00));
        dest.writeByte((byte) (playInLoop ? 0x01 : 0x00));
        dest.writeByte((byte) (skinConfig ? 0x01 : 0x00));
        dest.writeByte((byte) (startFull ? 0x01 : 0x00));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VideoOverlay> CREATOR = new Parcelable.Creator<VideoOverlay>() {
        @Override
        public VideoOverlay createFromParcel(Parcel in) {
            return new VideoOverlay(in);
        }

        @Override
        public VideoOverlay[] newArray(int size) {
            return new VideoOverlay[size];
        }
    };
}
