/*
 * Abstract base for magazine issues. It holds the shared text fields and writes and reads them
 * through a Parcel in one fixed order, leaving the storage paths to subclasses. The static helpers
 * fill a LocalIssue's cover_thumb by scanning an unzipped folder for png or jpg files. Subclasses
 * supply describeContents and a CREATOR that calls the Parcel constructor.
 */
package com.quavomex.buttonview.classes;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public abstract class Issue implements Parcelable {
    public ArrayList<String> urlpreviews;
    public String url, vers, lang, title, issue_sku, contenturl_ext,
            date, number, coverimage_thumb_vertical, cover_thumb, newsstand_img, summary, subscription_sku,
            magazine, summary_page, name, issue_id;

    public Issue() {
        urlpreviews = new ArrayList<>();
    }

    /**
     * Sets only cover_thumb, and returns at once when the folder can't be listed. If the indicator
     * file is present, each child entry except the indicator and MAC_OSX_FOLDER is scanned, and an
     * image in a later child overrides one in an earlier child. If the indicator is absent, the
     * folder itself is scanned.
     */
    public static void create_local_issue_from_folder(LocalIssue localIssue, File unzippedFolder) {
        File[] allFiles = unzippedFolder.listFiles();
        if (allFiles == null) {
            return;
        }
        if (new File(unzippedFolder.getPath(), Constants.UNZIPPED_INDICATOR_FILE_NAME).exists()) {
            for (File f : allFiles) {
                if (!f.getName().equals(Constants.MAC_OSX_FOLDER) && !f.getName().equals(Constants.UNZIPPED_INDICATOR_FILE_NAME)) {
                    getCoverThumbFolder(f, localIssue);
                }
            }
        } else {
            getCoverThumbFolder(unzippedFolder, localIssue);
        }
    }

    /**
     * For local files, set the thumb as the last png or jpg that it finds
     * @param folder containing all image files
     * @param localIssue LocalIssue ptr
     */
    public static void getCoverThumbFolder(File folder, LocalIssue localIssue) {
        // listFiles returns null for a plain file, so such children are skipped. The last match in
        // listFiles order wins, and File does not guarantee that order.
        if (folder != null && folder.listFiles() != null) {
            for (File f : folder.listFiles()) {
                if (FileUtils.getExtension(f).equals("png") || FileUtils.getExtension(f).equals("jpg"))
                    localIssue.cover_thumb = f.getPath();
            }
        }
    }

    public abstract String getFolderName();

    public abstract String getIssueZipPath(Context context);

    public abstract String getIssueFolderPath(Context context);

    public abstract String getUnzippedFolderPath(Context context);

    /**
     * Must read fields in exactly the order writeToParcel writes them. The byte before urlpreviews
     * tells whether the list was null.
     */
    protected Issue(Parcel in) {
        issue_id = in.readString();
        name = in.readString();
        vers = in.readString();
        lang = in.readString();
        if (in.readByte() == 0x01) {
            urlpreviews = new ArrayList<>();
            in.readList(urlpreviews, String.class.getClassLoader());
        } else {
            urlpreviews = null;
        }
        url = in.readString();
        summary_page = in.readString();
        magazine = in.readString();
        title = in.readString();
        issue_sku = in.readString();
        contenturl_ext = in.readString();
        date = in.readString();
        number = in.readString();
        coverimage_thumb_vertical = in.readString();
        cover_thumb = in.readString();
        newsstand_img = in.readString();
        summary = in.readString();
        subscription_sku = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(issue_id);
        dest.writeString(name);
        dest.writeString(vers);
        dest.writeString(lang);
        // Writes flag byte 0 for a null list, or 1 followed by the list, so the reader can restore
        // null instead of an empty list.
        if (urlpreviews == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(urlpreviews);
        }
        dest.writeString(url);
        dest.writeString(summary_page);
        dest.writeString(magazine);
        dest.writeString(title);
        dest.writeString(issue_sku);
        dest.writeString(contenturl_ext);
        dest.writeString(date);
        dest.writeString(number);
        dest.writeString(coverimage_thumb_vertical);
        dest.writeString(cover_thumb);
        dest.writeString(newsstand_img);
        dest.writeString(summary);
        dest.writeString(subscription_sku);
    }
}
