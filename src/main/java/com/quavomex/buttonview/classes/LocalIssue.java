/*
 * Issue read from the device, where url is either an unzipped folder or a zip file path.
 * createIssueFromFile chooses between those two forms and fills url, name and title; for a folder
 * it also searches for a cover image. The two folder-path getters return the same value, derived
 * from url without using the context.
 */
package com.quavomex.buttonview.classes;

import android.content.Context;
import android.os.Parcel;

import com.quavomex.buttonview.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class LocalIssue extends Issue{

    public LocalIssue() {
        urlpreviews = new ArrayList<>();
    }

    @Override
    public String getFolderName() {
        return this.name;
    }

    @Override
    public String getIssueZipPath(Context context) {
        return this.url;
    }

    @Override
    public String getIssueFolderPath(Context context) {
        File magFile = new File(this.url);
        // A directory is used as is, and a zip maps to its path without the extension. Anything
        // else falls back to url unchanged.
        if (magFile.isDirectory()) return this.url;
        else if (FileUtils.getExtension(magFile).equals("zip")) {
            return FileUtils.getPathWithoutExtension(magFile).getPath();
        } else return this.url;
    }

    @Override
    public String getUnzippedFolderPath(Context context) {
        File magFile = new File(this.url);
        if (magFile.isDirectory()) return this.url;
        else if (FileUtils.getExtension(magFile).equals("zip")) {
            return FileUtils.getPathWithoutExtension(magFile).getPath();
        } else return this.url;
    }

    public static LocalIssue createIssueFromFile(File file){
        LocalIssue issue = new LocalIssue();
        // The zip check runs first. A path that is neither a zip nor a directory returns an issue
        // with url, name and title still null.
        if (FileUtils.getExtension(file).equals("zip")) {
            create_local_issue_from_zip(issue, file);
        }
        else if (file.isDirectory()) {
            issue.url = file.getPath();
            issue.name = file.getName();
            issue.title = file.getName();
            create_local_issue_from_folder(issue, file);
        }
        return issue;


    }

    public static void create_local_issue_from_zip(Issue localIssue, File mag) {
        // name and title come from the zip path with its extension removed, while url keeps the
        // zip path itself. cover_thumb is left unset.
        File unzipped = FileUtils.getPathWithoutExtension(mag);

        localIssue.url = mag.getPath();
        localIssue.name = unzipped.getName();
        localIssue.title = localIssue.name;
    }



    public static final Creator<LocalIssue> CREATOR = new Creator<LocalIssue>() {
        @Override
        public LocalIssue createFromParcel(Parcel in) {
            return new LocalIssue(in);
        }

        @Override
        public LocalIssue[] newArray(int size) {
            return new LocalIssue[size];
        }
    };

    protected LocalIssue(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
