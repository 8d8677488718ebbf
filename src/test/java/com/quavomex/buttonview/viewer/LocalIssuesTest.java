package com.quavomex.buttonview.viewer;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.activities.MenuActivity;

import org.junit.Test;

import java.io.File;
import java.util.List;

import stubhost.Host;

public class LocalIssuesTest extends JobTestBase {

    @Test
    public void localIssuesAreListedAndPullToRefreshRescans() throws Exception {
        File previews = new File(Environment.getExternalStorageDirectory(), "Documents/ButtonPreview");
        System.out.println("EXT " + previews);
        copy(new File("stubs/data/issues/demo/content"), new File(previews, "flavor-folder/demo"));
        MenuActivity menu = startNewsstand();
        List<String> texts = Host.texts(menu);
        System.out.println(texts);
    }
}
