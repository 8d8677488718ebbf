/*
 * Receives the result of each DoubleClick tap window.
 */
package com.quavomex.buttonview.listener;

import android.view.View;

public interface DoubleClickListener {
    void onSingleClick(View v);

    void onDoubleClick(View v);
}
