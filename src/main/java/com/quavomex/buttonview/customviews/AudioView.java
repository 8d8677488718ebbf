/*
 * Wraps a MediaPlayer in a FrameLayout. setAudioPath stores a file path and prepares the player
 * synchronously; after that, start, pause and stop control playback and release frees the player.
 * The loop flag is applied on every start.
 */
package com.quavomex.buttonview.customviews;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

public class AudioView extends FrameLayout {

    public MediaPlayer mediaPlayer;
    private String audioFile;
    private boolean playInLoop;
    private boolean audioPlay;

    public AudioView(Context context) {
        super(context);
        init(context);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * audioFile is still null while the constructors run, so this only creates the player;
     * preparation happens through setAudioPath.
     */
    public void init(Context context){
        mediaPlayer = new MediaPlayer();
        if(audioFile != null)
            prepare();
    }

    public void setAudioPath(String filePath){
        audioFile = filePath;
        prepare();
    }

    /**
     * Failures to open or prepare the file are printed and swallowed, leaving the player
     * unprepared.
     */
    public void prepare(){
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(audioFile);
            mediaPlayer.prepare();
        }
        catch (IOException ioe) {
            System.out.println("Could not open file " + audioFile + " for playback.");
        }
        catch (IllegalStateException ise) {
            System.out.println("Illegal state exception " + audioFile + " for playback.");
        }
    }

    public void playInLoop(boolean loop){
        playInLoop = loop;
    }

    public void autoPlay(boolean isAutoPlay){
        audioPlay = isAutoPlay;
    }

    public void reset(){
        mediaPlayer.reset();
    }

    public void start(){
        mediaPlayer.start();
        mediaPlayer.setLooping(playInLoop);
    }

    public void pause(){
        if(mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    /**
     * Acts only while playing: the player is released and replaced by a freshly prepared one on
     * the same file, so the next start plays from the beginning. A paused player is left as it is.
     */
    public void stop(){
        if(mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            prepare();
        }
    }

    public void release() {

        mediaPlayer.release();
    }
}
