/*
 * Walks the feed strip in the newsstand grid's third header and records each card as a user sees
 * it. Video cards are recorded by the embed URL their WebView loaded, picture cards by title and
 * likes, and blog cards by title and tags. For picture and blog cards the test clicks the card's
 * open control and takes the last external intent. The two expected lists therefore check both the
 * merged order and what each card opens.
 */
package com.quavomex.buttonview.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;
import com.quavomex.buttonview.customviews.FeedView;
import com.quavomex.buttonview.views.HeaderGridView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FeedsTest extends JobTestBase {

    /**
     * The strip above the issues merges the blog (RSS), Instagram and YouTube feeds newest first;
     * a blog card's Read opens the post, an Instagram picture the post, a YouTube card plays the
     * video in place. Blog post one is dated 12:30 (RSS hours run 00-23), half an hour after the
     * first video.
     */
    @Test
    public void feedsStripMergesTheThreeFeedsNewestFirstAndOpensTheItems() {
        MenuActivity menu = startNewsstand();
        HeaderGridView grid = menu.findViewById(R.id.grid_id);
        // Header index 2 is the third header added; its FeedView holds the RecyclerView as first
        // child.
        RecyclerView strip = (RecyclerView) ((FeedView) grid.getHeaderView(2)).getChildAt(0);

        List<String> cards = new ArrayList<>();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            // Scrolling and settling make sure card i is bound and has a view holder.
            strip.scrollToPosition(i);
            host.settle();
            View card = strip.findViewHolderForAdapterPosition(i).itemView;
            TextView title = card.findViewById(R.id.articleName);
            LinearLayout player = card.findViewById(R.id.youtube_feed_webview);
            ImageView profile = card.findViewById(R.id.profile_pic);
            if (player != null) {
                // The query string is cut so only the embed URL is compared. A player card sends
                // no intent, so the loop skips the intent check for it.
                cards.add(shadowOf((WebView) player.getChildAt(0)).getLastLoadedUrl().replaceFirst("\\?.*", ""));
                continue;
            }
            if (profile != null) {
                cards.add(title.getText() + " " + ((TextView) card.findViewById(R.id.articleLike)).getText());
                // The profile picture must finish loading before the click; advanceUntil gives
                // false if it never does.
                assertTrue("Instagram profile picture", host.advanceUntil(() -> profile.getDrawable() != null));
                host.click(card.findViewById(R.id.instagram_image_feed));
            } else {
                cards.add(title.getText() + ", " + ((TextView) card.findViewById(R.id.article_tags)).getText());
                host.click(card.findViewById(R.id.read_btn));
            }
            // Only the latest external intent is taken, the one the click just above sent.
            Intent intent = host.externalIntents.get(host.externalIntents.size() - 1);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(intent.getDataString());
        }

        // Two items of each feed, interleaved by date with the newest first.
        assertEquals("[Blog post two, News Race, https://www.youtube.com/embed/demoVideo02,"
                + " Publisher Magazine 1,234 likes, Blog post one, News,"
                + " https://www.youtube.com/embed/demoVideo01, Publisher Magazine 56 likes]", cards.toString());
        assertEquals("[https://publisher.example/blog/post-two, http://instagram.com/p/SHORTCODE2,"
                + " https://publisher.example/blog/post-one, http://instagram.com/p/SHORTCODE1]", opened.toString());
    }
}
