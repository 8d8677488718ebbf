/*
 * Parcelable container for a magazine's id, image and subscription links, and its issue list. The
 * Parcel constructor reads fields in the same order writeToParcel writes them, including
 * urlHorizontal before urlVertical, so any change must be made on both sides.
 */
package com.quavomex.buttonview.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Magazine implements Parcelable {
    public String id, urlVertical, urlHorizontal, urlHorizontalhd,
            urlVerticalhd, urlBanner, linkSuscription;
    public ArrayList<Issue> issue_list;


    public Magazine() {
        issue_list = new ArrayList<>();
    }

    protected Magazine(Parcel in) {
        id = in.readString();
        if (in.readByte() == 0x01) {
            issue_list = new ArrayList<>();
            // Each issue was written with its class name, so it is rebuilt as its concrete Issue
            // subclass through that subclass's CREATOR.
            in.readList(issue_list, Issue.class.getClassLoader());
        } else {
            issue_list = null;
        }
        urlHorizontal = in.readString();
        urlVertical = in.readString();
        urlHorizontalhd = in.readString();
        urlVerticalhd = in.readString();
        urlBanner = in.readString();
        linkSuscription = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // The flag byte lets the reader restore a null list as null rather than as an empty list.
        if (issue_list == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(issue_list);
        }
        dest.writeString(urlHorizontal);
        dest.writeString(urlVertical);
        dest.writeString(urlHorizontalhd);
        dest.writeString(urlVerticalhd);
        dest.writeString(urlBanner);
        dest.writeString(linkSuscription);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Magazine> CREATOR = new Creator<Magazine>() {
        @Override
        public Magazine createFromParcel(Parcel in) {
            return new Magazine(in);
        }

        @Override
        public Magazine[] newArray(int size) {
            return new Magazine[size];
        }
    };
}
