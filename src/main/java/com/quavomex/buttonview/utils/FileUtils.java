/*
 * Gathers static helpers for file paths, extensions and web links, plus an AsyncTask that deletes
 * a file or folder tree while a progress dialog shows. The instance only holds the context that
 * the dialog and its string resource need. For that reason deleteFiles runs through an instance,
 * while the other helpers are static.
 */
package com.quavomex.buttonview.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.quavomex.buttonview.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {

    Context context;
    public static final String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)";

    public FileUtils(Context pContext) {
        context = pContext;
    }

    public static void createFolder(File f) {
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Returns the text after the last dot of the name, e.g. "a.tar.gz" gives "gz"; a name without
     * a dot comes back whole, since split then yields one element.
     */
    public static String getExtension(File f) {

        if (f.isDirectory()) {
            return "other";
        } else {
            int length = f.getName().split("\\.").length - 1;
            return f.getName().split("\\.")[length];
        }
    }

    /**
     * exists is true for files as well as folders, so this does not check that the path is a
     * directory.
     */
    public static boolean checkFolderExists(File folderToCheck) {
        if (folderToCheck.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The link is decoded once, inside replacer, so a literal + or lone % in it stays as it is.
     */
    public static String decodeURL(String encodedURL) {
        String decodedURL = null;
        try {
            decodedURL = replacer(encodedURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodedURL;
    }

    /**
     * Before decoding, any % not followed by two hex digits becomes %25 and every + becomes %2B.
     * URLDecoder then keeps them as literals instead of failing on a bad escape or turning + into
     * a space. Example: "a+b%zz%20c" becomes "a%2Bb%25zz%20c" and decodes to "a+b%zz c". If a step
     * throws, the string is returned as far as it had been changed.
     */
    public static String replacer(String s) {
        try {
            s = s.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            s = s.replaceAll("\\+", "%2B");
            s = URLDecoder.decode(s, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static boolean isWebUrl(String link) {

        Pattern p = Pattern.compile(URL_REGEX);
        Matcher m = p.matcher(link);
        // find with the ^ anchor checks only the start of the link.
        return m.find();
    }

    /*Method to delete a file or folder*/
    public void deleteFiles(File file) {
        (new DeleteFile(file)).execute();
    }

    /*Method to delete a file or folder with OnFileDeleted listener*/
    public void deleteFiles(File file, OnFileDeleted onFileDeleted) {
        (new DeleteFile(file, onFileDeleted)).execute();
    }

    /*
     *  OnFileDeleted listener, it's used when files are deleted
     * successfully
     * */
    public interface OnFileDeleted {
        /**
         * Called from onPostExecute after the background delete pass has finished.
         */
        void fileDeletedSuccessfully();
    }

    /*AsyncTask to delete a file or folder while showing a progress dialog*/
    public class DeleteFile extends AsyncTask<Void, Void, String> {

        /**
         * Root of the tree to remove; deleteRecursive starts here.
         */
        File fileOrDirectory;
        private ProgressDialog progressDialog;
        /**
         * When set, the dialog shows the optimizing title and message and the listener is called
         * at the end; when null, the dialog uses the deleting string resource.
         */
        OnFileDeleted onFileDel;

        public DeleteFile(File file) {
            super();
            fileOrDirectory = file;
        }

        public DeleteFile(File file, OnFileDeleted onFileDeleted) {
            super();
            fileOrDirectory = file;
            onFileDel = onFileDeleted;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            if (onFileDel != null) {
                progressDialog.setTitle("Optimizing");
                progressDialog.setMessage("Removing uselessFiles.. Please wait");
            } else {
                progressDialog.setMessage(context.getResources().getString(R.string.dialog_deleting_issue));
            }
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the dialog stays up until onPostExecute closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            deleteRecursive(this.fileOrDirectory);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.cancel();

            if (onFileDel != null)
                onFileDel.fileDeletedSuccessfully();
        }

        /*Delete file recursively, including folder */
        public void deleteRecursive(File fileOrDirectory) {
            // Children are deleted first because File.delete does not remove a folder that still
            // has entries. listFiles gives null when the folder cannot be listed, and then only
            // the folder itself is tried.
            if (fileOrDirectory.isDirectory()) {
                File[] children = fileOrDirectory.listFiles();
                if (children != null)
                    for (File child : children)
                        deleteRecursive(child);
            }

            fileOrDirectory.delete();
        }
    }

    /**
     * Returns true for any path that is neither a regular file nor a folder, including a path
     * where nothing exists.
     */
    public static boolean isLink(File file) {
        if (file.isFile() || file.isDirectory()) {
            return false;
        } else {
            return true;
        }
    }

    /*Returns the path without the part after the last dot of the file name*/
    public static File getPathWithoutExtension(File file) {
        // For example, "dir/photo.v2.jpg" gives "dir/photo.v2". A file name without a dot is
        // returned unchanged, even in a folder such as "my.dir".
        int counter = 0;
        StringBuilder stringBuilder = new StringBuilder();
        String[] filePathArray = file.getPath().split("\\.");

        // The dot check looks at the name alone, so dots that appear only in folder names never
        // cause a cut.
        if (file.getName().contains(".")) {
            for (String filePathItem : filePathArray) {
                // The last piece of the split path is the text after the final dot, so the loop
                // stops before it and rejoins the earlier pieces with the dots that split removed.
                if (counter == filePathArray.length - 1)
                    break;
                if (counter > 0)
                    stringBuilder.append(".");
                stringBuilder.append(filePathItem);
                counter++;
            }

            file = new File(stringBuilder.toString());
        }

        return file;
    }


    /**
     * Creates the folder chain if needed and writes sBody to fileName inside it. Any earlier
     * content is replaced, since FileWriter opens without append. I/O errors are only logged.
     */
    public static void generateNoteOnSD(Context context, String path, String fileName, String sBody) {
        try {
            File root = new File(path);
            if (!root.exists()) {
                root.mkdirs();
            }
            File noteFile = new File(root, fileName);
            FileWriter writer = new FileWriter(noteFile);
            writer.append(sBody);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
