/*
 * Declares a contract for objects that can supply a Bitmap.
 */
package com.quavomex.buttonview.utils;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
    Bitmap getBitmap();
}
