package com.quavomex.buttonview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.tiles.Tile;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Tile images of a zoom overlay, read from the folder with Picasso. The detail level's
 * data is a file path pattern such as ".../image12_500_%d_%d.jpg": the first %d is the tile's
 * column, the second its row. TileView calls this off the UI thread, so the load is synchronous.
 */
public class BitmapProviderPicasso implements BitmapProvider {

    private static final String TAG = "BitmapProviderPicasso";

    public BitmapProviderPicasso() {
    }

    @Override
    public Bitmap getBitmap(Tile tile, Context context) {
        Object data = tile.getData();
        if (!(data instanceof String)) {
            return null;
        }
        String path = String.format(Locale.US, (String) data, tile.getColumn(), tile.getRow());
        File file = new File(path);
        if (!file.isFile()) {
            return null; // no tile there (beyond the image's edge, or not in the issue)
        }
        try {
            return ViewUtils.getPicasso(context).load(file).get();
        } catch (IOException e) {
            Log.w(TAG, "Could not read tile " + path + ": " + e);
            return null;
        }
    }
}
