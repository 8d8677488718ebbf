/*
 * Extracts a zip archive into a folder on a background thread while a spinner dialog is shown,
 * then finishes with RESULT_OK. onCreate reads the archive path, output folder and Issue from the
 * intent, then starts UnzipFileAsync, whose unzip method writes each entry under that folder. The
 * volatile interrupt flag links the steps: Cancel and any exception set it, the entry loop stops
 * on it, and it decides whether the archive is deleted and what the returned result says.
 */
package com.quavomex.buttonview.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.classes.Issue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts the zip named in the intent while showing a progress dialog. It returns "result" (false
 * after cancel or a failed extraction) and the issue to the caller.
 */
public class UnzipFile extends Activity{

    public String saveFileName;
    public String saveUnzippedFolderName;
    /**
     * Written on the UI thread by the Cancel button and read by the background loop, hence
     * volatile; it is true after a cancel and after a failure alike.
     */
    public volatile boolean interrupt = false;
    public Issue issue;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.removeBottomBar(this);
        getIntentExtras();
        // Must follow getIntentExtras, because the task reads saveFileName and
        // saveUnzippedFolderName instead of taking arguments from execute.
        startUnzipIssue();
    }

    public void startUnzipIssue(){
        new UnzipFileAsync().execute();
    }

    /**
     * Deletes children before their directory, since File.delete does not remove a non-empty
     * directory; the boolean each delete returns is ignored.
     */
    public void deleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);
        fileOrDirectory.delete();
    }

    class UnzipFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(UnzipFile.this);
            progressDialog.setTitle(getString(R.string.dialog_installing_title));
            progressDialog.setIcon(R.mipmap.ic_launcher);
            progressDialog.setMessage(getString(R.string.dialog_installing_files_msg));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back presses and outside touches do not dismiss the dialog, so this Cancel button is
            // the only way to stop; the loop checks interrupt only between entries, so the entry
            // being written still completes.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    interrupt = true;
                    progressDialog.cancel();
                    finishActivity();
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... lurl) {
            File file = new File(saveFileName);
            unzip(file.getAbsolutePath(), saveUnzippedFolderName);
            return null;
        }

        public void unzip(String zipFile, String outZipFilePath) {
            FileInputStream fin = null;
            ZipInputStream zin = null;
            try {
                fin = new FileInputStream(zipFile);
                zin = new ZipInputStream(fin);
                ZipEntry ze;
                int current = 0;
                int size = (int) new File(zipFile).length();
                // Max and progress are in whole megabytes: a 250,000,000-byte archive gives max
                // 250. The max uses the compressed archive size, while progress sums the entry
                // sizes.
                progressDialog.setMax(size / 1000000);
                String outCanonicalPath = new File(outZipFilePath).getCanonicalPath() + File.separator;

                while ((ze = zin.getNextEntry()) != null && !interrupt) {
                    File file = new File(outZipFilePath + "/" + ze.getName());
                    // The trailing separator in outCanonicalPath stops a sibling such as out2 from
                    // matching out; an entry named ../x under folder /d/out resolves to /d/x and
                    // is skipped.
                    if (!file.getCanonicalPath().startsWith(outCanonicalPath)) {
                        continue;  // skip entries that would be written outside the output folder
                    }
                    // Example: entries of 2,400,000 and 1,700,000 bytes give current 4,100,000, so
                    // progress shows 4 when the second file starts.
                    current += ze.getSize();
                    if (ze.isDirectory()) {
                        FileUtils.createFolder(file);
                    } else {
                        FileUtils.createFolder(file.getParentFile());
                        FileOutputStream fout = new FileOutputStream(file.getPath());
                        BufferedOutputStream bout = new BufferedOutputStream(fout);
                        byte[] buffer = new byte[1024];
                        int read;
                        progressDialog.setProgress(current / 1000000);
                        while ((read = zin.read(buffer)) != -1) {
                            bout.write(buffer, 0, read);
                        }
                        zin.closeEntry();
                        // Closing bout flushes its last buffered bytes to the file; without it the
                        // end of each file could be lost.
                        bout.close();
                        fout.close();
                    }
                }
                zin.close();
                // A cancelled or failed extraction keeps the archive on disk.
                if (!interrupt)
                    deleteRecursive(new File(zipFile));
            } catch (IOException ioe) {
                ioe.printStackTrace();
                interrupt = true;
            } catch (Exception e) {
                e.printStackTrace();
                interrupt = true;
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String unused) {
            // The archive is deleted only after a complete extraction: interrupt is also set when
            // extraction fails.
            if (!interrupt) new File(saveFileName).delete();
            progressDialog.cancel();
            finishActivity();
        }
    }

    public void getIntentExtras(){
        Intent intent = getIntent();
        issue = intent.getParcelableExtra("issue");
        // The caller must put both paths in the intent's extras as Strings; getExtras() is null
        // when the intent has no extras.
        saveFileName = (String)intent.getExtras().get("zipFileName");
        saveUnzippedFolderName = (String)intent.getExtras().get("saveUnzippedFolderName");
    }

    public void finishActivity(){
        Intent returnIntent = new Intent();
        // RESULT_OK is sent after cancel and failure too, so callers must read the result boolean
        // to learn the outcome.
        setResult(RESULT_OK, add_return_bundle_to_intent(returnIntent));
        finish();
    }

    public Intent add_return_bundle_to_intent(Intent intent){
        Bundle extras = new Bundle();
        extras.putBoolean("result", !interrupt);
        extras.putParcelable("issue", issue);
        intent.putExtras(extras);
        return intent;
    }

}
