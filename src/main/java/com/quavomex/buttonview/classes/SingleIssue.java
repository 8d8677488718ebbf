/*
 * Redirects RemoteIssue's locations to the ExpansionFilesUtils folders instead of the cache
 * directory. The folder name is the issue's name, and the archive is that name inside the
 * single-issue zip location. The issue folder and the unzipped folder resolve to the same
 * directory.
 */
package com.quavomex.buttonview.classes;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavomex.buttonview.expansionfilesutils.ExpansionFilesUtils;

import java.util.ArrayList;

public class SingleIssue extends RemoteIssue {

    public SingleIssue() {
        urlpreviews = new ArrayList<>();
    }

    public SingleIssue(Boolean isFeedIssue)
    {
        urlpreviews = new ArrayList<>();
    }

    @Override
    public String getFolderName() {
        // Unlike RemoteIssue, no Issue_ prefix or id is used, so two issues with the same name get
        // the same folder name.
        return name;
    }

    @Override
    public String getIssueZipPath(Context context) {
        return ExpansionFilesUtils.getSingleIssueZip(context).getPath() + "/" + name;
    }

    @Override
    public String getIssueFolderPath(Context context) {
        return ExpansionFilesUtils.getUnzippedFolder(context).toString();
    }

    @Override
    public String getUnzippedFolderPath(Context context) {
        return ExpansionFilesUtils.getUnzippedFolder(context).toString();
    }

    protected SingleIssue(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SingleIssue> CREATOR = new Parcelable.Creator<SingleIssue>() {
        @Override
        public SingleIssue createFromParcel(Parcel in) {
            return new SingleIssue(in);
        }

        @Override
        public SingleIssue[] newArray(int size) {
            return new SingleIssue[size];
        }
    };

}
