/*
 * Same behaviour as InterpreterActivity under a separate activity class; onCreate only calls the
 * parent.
 */
package com.quavomex.buttonview.activities;

import android.os.Bundle;

public class LandscapeInterpreterActivity extends InterpreterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
