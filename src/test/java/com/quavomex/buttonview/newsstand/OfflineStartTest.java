/*
 * Checks how the newsstand behaves when the server cannot be reached. The first test starts once
 * online, so a copy is left behind, then stops the server and starts again. It expects both tiles
 * from the copy, each with a Download label and a cover. The second test stops the server before
 * any start and runs FeedXmlParser on the blog feed's URL, expecting exactly one answer, and that
 * answer is empty.
 */
package com.quavomex.buttonview.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;
import com.quavomex.buttonview.classes.FeedInput;
import com.quavomex.buttonview.socialmedia.SocialMediaUtilities;
import com.quavomex.buttonview.utils.FeedXmlParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OfflineStartTest extends JobTestBase {

    @Test
    public void withTheServerUnreachableTheNewsstandComesFromTheCopyOfTheLastStart() {
        // This start only leaves the copy behind; its activity is not kept.
        startNewsstand();
        server.stop();

        MenuActivity menu = startNewsstand();

        for (String title : new String[]{"Demo Issue", "Número Doble"}) {
            assertEquals("Download", tileText(menu, title, R.id.read_get_id));
            // The title is the assertion message, so a failure names the tile whose cover is
            // missing.
            assertNotNull(title, ((ImageView) scrollToTile(menu, title).findViewById(R.id.image_id)).getDrawable());
        }
    }

    /** First start offline, so no copy of the blog feed yet: the feed view still gets its (empty) answer. */
    @Test
    public void withTheServerUnreachableOnTheFirstStartTheBlogFeedAnswersEmpty() {
        server.stop();
        List<List<FeedInput>> answers = new ArrayList<>();

        // answers::add records every callback, so the list shows both how many answers came and
        // what they held.
        new FeedXmlParser(host.app, answers::add)
                .execute(SocialMediaUtilities.getFeedFromSocialMedia(host.app).get("blog").getFeedUrl(null));
        // Gives the background task 1000 ms to run and call back.
        host.advance(1000);

        // "[[]]" means one callback holding an empty list: not a null answer, and not a missing
        // callback.
        assertEquals("[[]]", answers.toString());
    }
}
