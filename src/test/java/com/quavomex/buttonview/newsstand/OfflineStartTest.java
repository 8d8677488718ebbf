package com.quavomex.buttonview.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;

import org.junit.Test;

public class OfflineStartTest extends JobTestBase {

    @Test
    public void withTheServerUnreachableTheNewsstandComesFromTheCopyOfTheLastStart() {
        startNewsstand();
        server.stop();

        MenuActivity menu = startNewsstand();

        for (String title : new String[]{"Demo Issue", "Número Doble"}) {
            assertEquals("Download", tileText(menu, title, R.id.read_get_id));
            assertNotNull(title, ((ImageView) scrollToTile(menu, title).findViewById(R.id.image_id)).getDrawable());
        }
    }
}
