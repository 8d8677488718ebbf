/*
 * Remote issue whose zip and folder paths come from the expansion file helpers rather than from
 * its own fields, so every instance resolves to the same locations for a given context. Its folder
 * name is the issue name.
 */
package com.quavomex.buttonview.classes;

import android.content.Context;
import android.os.Parcel;

import com.quavomex.buttonview.expansionfilesutils.ExpansionFilesUtils;

import java.util.ArrayList;

public class OldSingleIssue extends RemoteIssue {

    public OldSingleIssue() {
        urlpreviews = new ArrayList<>();
    }

    public OldSingleIssue(Boolean isSingleIssue) {
        urlpreviews = new ArrayList<>();

    }

    @Override
    public String getFolderName() {
        return name;
    }

    @Override
    public String getIssueZipPath(Context context) {
        return ExpansionFilesUtils.getSingleIssueZip(context).toString();
    }

    @Override
    public String getIssueFolderPath(Context context) {
        // getIssueFolderPath and getUnzippedFolderPath both return the same unzipped folder.
        return ExpansionFilesUtils.getUnzippedFolder(context).toString();
    }

    @Override
    public String getUnzippedFolderPath(Context context) {
        return ExpansionFilesUtils.getUnzippedFolder(context).toString();
    }

    protected OldSingleIssue(Parcel in) {
        // Adds no fields, so nothing is read beyond what the superclass constructor reads.
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OldSingleIssue> CREATOR = new Creator<OldSingleIssue>() {
        @Override
        public OldSingleIssue createFromParcel(Parcel in) {
            return new OldSingleIssue(in);
        }

        @Override
        public OldSingleIssue[] newArray(int size) {
            return new OldSingleIssue[size];
        }
    };
}
