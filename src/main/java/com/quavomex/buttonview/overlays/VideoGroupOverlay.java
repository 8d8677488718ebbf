/*
 * Groups a video with its play, pause and stop button overlays by id. VideoOverlay finds this
 * group through its own parent_id to locate the play button. Each id is nullable and travels
 * through a Parcel as a presence byte, followed by the int when present, in the order videoId,
 * playButtonId, pauseButtonId, stopButtonId.
 */
package com.quavomex.buttonview.overlays;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoGroupOverlay extends GroupOverlay implements Parcelable {
    public Integer videoId;
    public Integer playButtonId;
    public Integer pauseButtonId;
    public Integer stopButtonId;

    public VideoGroupOverlay() {}

    protected VideoGroupOverlay(Parcel in) {
        super(in);
        // A 0x00 byte means null and no int follows. Any other byte means the next int is the id.
        videoId = in.readByte() == 0x00 ? null : in.readInt();
        playButtonId = in.readByte() == 0x00 ? null : in.readInt();
        pauseButtonId = in.readByte() == 0x00 ? null : in.readInt();
        stopButtonId = in.readByte() == 0x00 ? null : in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writing 0x00 alone for null keeps the stream aligned with the reads, since no int is
        // consumed for that field.
        if (videoId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(videoId);
        }
        if (playButtonId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(playButtonId);
        }
        if (pauseButtonId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(pauseButtonId);
        }
        if (stopButtonId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(stopButtonId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a video group from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<VideoGroupOverlay> CREATOR = new Parcelable.Creator<VideoGroupOverlay>() {
        @Override
        public VideoGroupOverlay createFromParcel(Parcel in) {
            return new VideoGroupOverlay(in);
        }

        @Override
        public VideoGroupOverlay[] newArray(int size) {
            return new VideoGroupOverlay[size];
        }
    };
}
