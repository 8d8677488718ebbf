package com.quavomex.buttonview.expansionfilesutils;

import android.content.Context;
import android.os.Environment;

import com.quavomex.buttonview.utils.AppUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A utility class that deals with the locations of single issue
 * expansion files on the device.
 */
public class ExpansionFilesUtils
{
    /**
     * The path where we expect the expansion files to be.
     */
    private static final String EXP_PATH = "/Android/obb/";

    /**
     * Gets the name of the extension file of the current single issue.
     *
     * @param context to get app version.
     * @return the name of the extension file
     */
    private static String getSingleIssueName(Context context)
    {
        // Follows the pattern "main.<versionCode>.<packageName>", so version code 7 gives
        // "main.7." followed by the package name.
        return ("main." + (AppUtilities.getAppVersionCode(context))
                + "." + (context.getPackageName()));
    }

    /**
     * Gets the Zipped single issue.
     *
     * @param context to get app version.
     * @return the zipped file of single issue.
     */
    public static File getSingleIssueZip(Context context)
    {
        // Resolves to the same folder as getUnzippedFolder, under the external storage root.
        return new File
                (Environment.getExternalStorageDirectory().toString() + "/ButtonSingleIssues/" +
                        getSingleIssueName(context) + "/");
    }

    /**
     * Gets the unzipped single issue.
     *
     * @param context to get app version.
     * @return the unzipped files of the single issue.
     */
    public static File getUnzippedFolder(Context context)
    {
        return new File
                (Environment.getExternalStorageDirectory().toString() + "/ButtonSingleIssues/" +
                        getSingleIssueName(context) + "/");
    }

    /**
     * Checks if extension file of the single issue is not unzipped.
     *
     * @param context to get unzipped folder.
     * @return true if extension file is not unzipped else false.
     */
    public static boolean latestVersionOfExtensionFileIsNotUnzipped(Context context)
    {
        // File.list() returns null for a missing folder: a missing ButtonSingleIssues folder lists
        // nothing, and a missing or empty issue folder is not unzipped.
        String[] localFiles = getUnzippedFolder(context).getParentFile().list();
        ArrayList<String> localFileList = new ArrayList<String>
                (Arrays.asList(localFiles != null ? localFiles : new String[0]));
        return ((!localFileList.contains(getSingleIssueName(context)))
                || (getUnzippedFolder(context).list().length == 0)
        );

    }

    /**
     * Checks if extension file of the single issue is unzipped.
     *
     * @param context to get unzipped folder.
     * @return true if extension file is unzipped else false.
     */
    public static boolean latestVersionOfExtensionFileIsUnzipped(Context context)
    {
        String[] localFiles = getUnzippedFolder(context).getParentFile().list();
        ArrayList<String> localFileList = new ArrayList<String>
                (Arrays.asList(localFiles != null ? localFiles : new String[0]));
        return ((localFileList.contains(getSingleIssueName(context)))
                && (getUnzippedFolder(context).list().length > 0)
        );

    }

    /**
     * Gets the folder of previous version of single issue.
     *
     * @param context to get unzipped folder.
     * @return the folder which contains the previous version's data.
     */
    public static File getPreviousVersionFolder(Context context)
    {
        String[] localFiles = getUnzippedFolder(context).getParentFile().list();
        ArrayList<String> localFileList = new ArrayList<String>
                (Arrays.asList(localFiles != null ? localFiles : new String[0]));
        Iterator<String> it = localFileList.iterator();
        while ((it.hasNext()))
        {
            String fileName = it.next();
            // Any folder not named for the current version counts as previous. File.list() has no
            // fixed order, so with several old folders it is not determined which one is returned.
            if (!(fileName.equals(getSingleIssueName(context))))
            {
                return new File(getUnzippedFolder(context).getParent() + "/" + fileName);
            }
        }
        // Null when the parent holds only the current version's folder, is empty or is missing.
        return null;
    }
}
