package com.quavomex.buttonview.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.quavomex.buttonview.classes.Article;
import com.quavomex.buttonview.customviews.AudioView;

import java.util.LinkedHashMap;

public class AudioOverlay extends Overlay {

    public boolean autoStart;
    public boolean playInLoop;
    /**
     * Only stored and parceled in this class.
     */
    public boolean stopOnTurn;
    private String audioPath;

    public AudioOverlay() {
    }

    @Override
    public AudioView returnView(Context context){
        AudioView audioView = new AudioView(context);
        audioView.setId(id);
        // Laid out at the overlay's own position and size.
        audioView.layout((int) x, (int) y, (int) (x + w), (int) (y + h));
        return audioView;
    }

    @Override
    public void setContentInView(ViewGroup rootView, boolean withChildren, LinkedHashMap<Integer, Overlay> overlaysID) {
        if (isEnabled) {
            AudioView audioView = (AudioView) rootView.findViewById(id);
            audioView.reset();
            audioView.setAudioPath("file://" + getAudioPath());
            audioView.playInLoop(playInLoop);
        }
    }

    @Override
    public void removeContentFromView(ViewGroup rootView, boolean withChildren, LinkedHashMap<Integer, Overlay> overlaysID) {
        AudioView audioView = (AudioView) rootView.findViewById(id);
        audioView.stop();
    }

    @Override
    public void activateView(ViewGroup rootView, boolean withChildren, LinkedHashMap<Integer, Overlay> overlaysID) {
        if (autoStart) {
            AudioView audioView = (AudioView) rootView.findViewById(id);
            audioView.start();
        }
    }

    @Override
    public void deactivateView(ViewGroup rootView, boolean withChildren, LinkedHashMap<Integer, Overlay> overlaysID) {
        AudioView audioView = (AudioView) rootView.findViewById(id);

        audioView.stop();
    }

    public void setAudioPath(Article article, String filepath) {
        // Prefixes the article's file_string directory when set, e.g. dir and song.mp3 give
        // dir/song.mp3; with null, filepath is used as given.
        audioPath = article.file_string != null ? article.file_string + "/" + filepath : filepath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    /**
     * Reads in the order writeToParcel writes: path first, then the three flags as bytes.
     */
    protected AudioOverlay(Parcel in) {
        super(in);
        audioPath = in.readString();
        autoStart = in.readByte() != 0;
        playInLoop = in.readByte() != 0;
        stopOnTurn = in.readByte() != 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(audioPath);
        dest.writeByte((byte) (autoStart ? 1 : 0));
        dest.writeByte((byte) (playInLoop ? 1 : 0));
        dest.writeByte((byte) (stopOnTurn ? 1 : 0));
    }

    @Override public int describeContents() { return 0; }

    public static final Parcelable.Creator<AudioOverlay> CREATOR = new Parcelable.Creator<AudioOverlay>() {
        @Override public AudioOverlay createFromParcel(Parcel in) { return new AudioOverlay(in); }
        @Override public AudioOverlay[] newArray(int size) { return new AudioOverlay[size]; }
    };
}
