/*
 * Gives an issue downloaded from a URL its on-disk locations: a folder named Issue_ plus issue_id
 * in the app's external cache directory, the archive inside it named after the URL's last path
 * segment, and an Unzipped subfolder for extracted content. The Parcel constructor and CREATOR let
 * it be passed between Android components.
 */
package com.quavomex.buttonview.classes;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

public class RemoteIssue extends Issue {

    public RemoteIssue() {
        urlpreviews = new ArrayList<>();
    }

    public RemoteIssue(Boolean isFeedIssue)
    {
        urlpreviews = new ArrayList<>();
    }

    @Override
    public String getFolderName() {
        return "Issue_" + issue_id;
    }

    @Override
    public String getIssueZipPath(Context context) {
        // Keeps only the text after the last slash of url: "a/b/c.zip" yields "c.zip", so the
        // archive sits at the cache folder's Issue_<id>/c.zip.
        return getIssueFolderPath(context) + "/" + url.split("/")[url.split("/").length - 1];
    }

    @Override
    public String getIssueFolderPath(Context context) {
        return new File(context.getExternalCacheDir().getPath() + "/" + getFolderName()).getPath();
    }

    @Override
    public String getUnzippedFolderPath(Context context) {

        return new File(context.getExternalCacheDir().getPath() + "/" + getFolderName()).getPath() + "/Unzipped";
    }

    protected RemoteIssue(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RemoteIssue> CREATOR = new Parcelable.Creator<RemoteIssue>() {
        @Override
        public RemoteIssue createFromParcel(Parcel in) {
            return new RemoteIssue(in);
        }

        @Override
        public RemoteIssue[] newArray(int size) {
            return new RemoteIssue[size];
        }
    };

}
