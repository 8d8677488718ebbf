/*
 * Turns taps on a view into a single or a double click. The first tap opens a 250 ms window, and
 * taps during it are counted. When the window closes, the listener gets onDoubleClick for two or
 * more taps, or onSingleClick otherwise.
 */
package com.quavomex.buttonview.listener;

import android.os.Handler;
import android.view.View;

public class DoubleClick implements View.OnClickListener{

    private final DoubleClickListener doubleClickListener;
    private int clicks;
    private boolean isBusy = false;
    private int TIME_TO_LISTEN_A_DOUBLE_CLICK = 250;

    public DoubleClick(DoubleClickListener doubleClickListener){
        this.doubleClickListener = doubleClickListener;
    }

    @Override
    public void onClick(final View v) {

        if (!isBusy) {
            isBusy = true;

            clicks++;
            // The Handler is bound to the looper of the thread calling onClick. Resetting the
            // count and the flag here opens the next window.
            new Handler().postDelayed(() -> {
                if (clicks >= 2) {
                    doubleClickListener.onDoubleClick(v);
                } else {
                    doubleClickListener.onSingleClick(v);
                }
                clicks = 0;
                isBusy = false;
            }, TIME_TO_LISTEN_A_DOUBLE_CLICK);
        } else {
            // Taps inside an open window only add to the count and post nothing.
            clicks++;
        }
    }
}
