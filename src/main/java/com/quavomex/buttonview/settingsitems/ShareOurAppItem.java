/*
 * Drawer entry that shares the app together with the latest issue's cover. Selecting it downloads
 * the cover on a background thread, scales it, saves it as a PNG in the cache and exposes it
 * through FileProvider. It then starts a send intent with the image, a message and a store link.
 * getOpenSocialNetworkIntent only starts that task and returns null, so the share sheet opens
 * later from onPostExecute; if a step fails with an IOException, nothing is shown.
 */
package com.quavomex.buttonview.settingsitems;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;
import com.quavomex.buttonview.classes.Issue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ShareOurAppItem extends SettingsItem {
    public ShareOurAppItem(Context context) {
        super(context);
        string_id = R.string.nav_share_app;
        id = R.id.drawer_share_app;
        name = "nav_share_app";
        isIntent = true;
    }    @Override
    public Intent getOpenSocialNetworkIntent(Context context) {
        // The context must be a MenuActivity; the vertical cover thumbnail is used when present,
        // and cover_thumb otherwise.
        Issue currentIssue = ((MenuActivity) context).getLatestIssue();
        String coverUrl = (currentIssue.coverimage_thumb_vertical != null) ? currentIssue.coverimage_thumb_vertical : currentIssue.cover_thumb;

        // The task receives this same context and later uses it for the cache folder, FileProvider
        // and startActivity.
        new ShareCoverTask(context).execute(coverUrl);
        return null;
    }

    @Override
    public void settingsItem(Context context, boolean checked) { }  /*
     INNER CLASS
      */

    private class ShareCoverTask extends AsyncTask<String, Void, Uri> {
        Context context;

        public ShareCoverTask(Context context) {
            this.context = context;
        }

        @Override
        protected Uri doInBackground(String... strings) {
            Uri bmpUri = null;

            try {
                String url = strings[0];
                URL oURL = new URL(url);

                URLConnection connection = oURL.openConnection();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for data that isn't an image, and that is turned into
                // an IOException so it follows the same path as a network failure.
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                if (bitmap == null)
                    throw new IOException("Not an image: " + url);

                // The target is always images/share_im.png in the cache, so each share overwrites
                // the previous image; mkdirs runs before the stream is opened because opening
                // fails on a missing folder.
                File imagesFolder = new File(context.getCacheDir(), "images");
                File imageFile = new File(imagesFolder + "/share_im.png");
                imagesFolder.mkdirs();

                FileOutputStream out = new FileOutputStream(imageFile);

                // Scales before compressing, so the saved PNG is 1024 pixels on its longer side,
                // smaller images included.
                bitmap = getResizedBitmap(bitmap, 1024);

                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // The package name is used as the authority, so the app's FileProvider must be
                // declared under that same authority or this call throws.
                bmpUri = FileProvider.getUriForFile(context, context.getPackageName(), imageFile);

                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Null when an IOException occurred, which makes onPostExecute do nothing.
            return bmpUri;
        }


        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Uri uri) {
            if (uri != null) {
                Intent mShareAppIntent = new Intent(Intent.ACTION_SEND);
                // The text is the localized message followed by the store link built from this
                // package name.
                String url = context.getString(R.string.share_app_message) + " https://play.google.com/store/apps/details?id=" + context.getPackageName();

                // NEW_TASK lets startActivity work even when the context is not an Activity.
                mShareAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mShareAppIntent.setType("image/*");
                mShareAppIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                mShareAppIntent.putExtra(Intent.EXTRA_TEXT, url);
                // The image is sent as a content URI from FileProvider, not as a file path.
                mShareAppIntent.putExtra(Intent.EXTRA_STREAM, uri);

                context.startActivity(mShareAppIntent);
            }
        }

        @Override
        protected void onPreExecute() {

        }

        // scales the image so that its longer side equals maxSize
        public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
            // 2048 by 1536 has a ratio of 1.333 and becomes 1024 by 768. 600 by 900 has a ratio of
            // 0.667 and becomes 682 by 1024 after truncation. A square image becomes 1024 by 1024.
            int width = image.getWidth();
            int height = image.getHeight();

            float ratioBitmap = (float) width / (float) height;

            int finalWidth = maxSize;
            int finalHeight = maxSize;
            if (ratioBitmap > 1) {
                finalHeight = (int) ((float) maxSize / ratioBitmap);
            } else {
                finalWidth = (int) ((float) maxSize * ratioBitmap);
            }

            return Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
        }
    }
}
