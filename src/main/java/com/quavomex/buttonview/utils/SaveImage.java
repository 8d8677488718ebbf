/*
 * Writes a bitmap to a file as a PNG on a background thread: execute() runs doInBackground, which
 * passes the file's path to the static saveBitmapImage.
 */
package com.quavomex.buttonview.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImage extends AsyncTask<Void, Void, Void> {
    
    Bitmap bitmap_image;
    File file;
    public SaveImage (Bitmap bitmap_image, File file) {
        this.bitmap_image = bitmap_image;
        this.file = file;
    }
    
    @Override
    protected void onPreExecute() { 
        super.onPreExecute(); 
    }
    
    @Override
    protected Void doInBackground(Void... unused) { 
        saveBitmapImage(bitmap_image, file.getPath());
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
    
    /**
     * Callable directly on any thread; failures are printed and swallowed, so the caller never
     * learns the file was not written.
     */
    public static void saveBitmapImage(Bitmap bitmap, String photoPath){
        
        FileUtils.createFolder(new File(photoPath).getParentFile());  // create the parent directory

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(photoPath);

            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Null when the FileOutputStream constructor threw, leaving nothing to close.
                if(fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
