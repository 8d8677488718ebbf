/*
 * Stand-in for com.qozix.tileview.graphics.BitmapProvider of the TileView library
 * (com.qozix:tileview 2.x), which no package registry serves. Written from this project's
 * callers (utils.BitmapProviderPicasso); not the library's code.
 */
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.tiles.Tile;

/**
 * Supplies the bitmap of one tile. TileView calls it off the UI thread; returning null means the
 * tile has no image.
 */
public interface BitmapProvider {
    Bitmap getBitmap(Tile tile, Context context);
}
