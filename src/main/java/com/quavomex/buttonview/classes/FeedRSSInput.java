/*
 * RSS feed entry; its setFeedType override, run by the inherited constructor, fixes feed_type and
 * socialMedia.
 */
package com.quavomex.buttonview.classes;

import com.quavomex.buttonview.Constants;

public class FeedRSSInput extends FeedInput {
    public String description, link;

    @Override
    public void setFeedType(){
        this.feed_type = Constants.FEED_RSS;
        this.socialMedia = "RSS";
    }
}
