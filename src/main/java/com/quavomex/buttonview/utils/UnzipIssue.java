/*
 * Runs the same extraction as UnzipFile, but overrides the extras reading and the result bundle so
 * that they use this class's own issue field.
 */
package com.quavomex.buttonview.utils;

import android.content.Intent;
import android.os.Bundle;

import com.quavomex.buttonview.classes.Issue;

public class UnzipIssue extends UnzipFile {


    /**
     * Hides UnzipFile.issue; only the overrides here read or write it, so the parent's field stays
     * null.
     */
    public Issue issue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void getIntentExtras(){
        Intent intent = getIntent();
        issue = intent.getParcelableExtra("issue");
        saveFileName = (String)intent.getExtras().get("zipFileName");
        saveUnzippedFolderName = (String)intent.getExtras().get("saveUnzippedFolderName");
    }

    @Override
    public Intent add_return_bundle_to_intent(Intent intent){
        Bundle extras = new Bundle();
        extras.putBoolean("result", !interrupt);
        extras.putParcelable("issue", issue);
        intent.putExtras(extras);
        return intent;
    }

}
