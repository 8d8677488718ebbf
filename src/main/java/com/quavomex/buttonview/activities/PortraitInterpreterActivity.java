/*
 * Portrait interpreter screen; it keeps InterpreterActivity's behaviour and adds nothing.
 */
package com.quavomex.buttonview.activities;

import android.os.Bundle;

public class PortraitInterpreterActivity extends InterpreterActivity {
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
