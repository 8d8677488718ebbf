/*
 * Instagram feed entry whose setFeedType override fixes feed_type and socialMedia, and which
 * formats its like count for display.
 */
package com.quavomex.buttonview.classes;

import com.quavomex.buttonview.Constants;

import java.text.DecimalFormat;

public class FeedInstagramInput extends FeedInput {
    public String description, profilePic;
    public int articleLikes;

    public FeedInstagramInput() {

    }

    public FeedInstagramInput(String title, String socialMedia){
        super(title, socialMedia);
    }

    /**
     * Runs from the superclass constructor after FeedInput(String, String) stores its socialMedia
     * argument, so this replaces that argument.
     */
    @Override
    public void setFeedType(){
        this.feed_type = Constants.FEED_INSTAGRAM;
        this.socialMedia = "INSTAGRAM";
    }

    public String getFeedLikes(){
        // DecimalFormat groups digits by the default locale, so 12345 may read as "12,345".
        return new DecimalFormat().format(articleLikes);
    }
}
