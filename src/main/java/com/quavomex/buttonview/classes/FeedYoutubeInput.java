/*
 * YouTube feed entry that builds an embed address from its video id. Its setFeedType override
 * replaces any socialMedia passed to the constructor.
 */
package com.quavomex.buttonview.classes;

import com.quavomex.buttonview.Constants;

public class FeedYoutubeInput extends FeedInput{
    public static final String embedUrlBase = "https://www.youtube.com/embed/";
    public String videoId, description;

    public FeedYoutubeInput() {

    }

    public FeedYoutubeInput(String title, String socialMedia){
        super(title, socialMedia);

    }

    @Override
    public void setFeedType(){
        this.feed_type = Constants.FEED_YOUTUBE;
        this.socialMedia = "YOUTUBE";
    }

    public String getEmbedUrl() {
        // Plain concatenation, so a null videoId yields the base followed by "null".
        return embedUrlBase + videoId;
    }
}
