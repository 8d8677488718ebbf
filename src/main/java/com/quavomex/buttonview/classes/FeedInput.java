/*
 * Holds the fields of one feed entry. Every constructor calls the overridable setFeedType, so a
 * subclass override runs during construction and picks feed_type. categories always starts as an
 * empty list.
 */
package com.quavomex.buttonview.classes;

import com.quavomex.buttonview.Constants;

import java.util.ArrayList;
import java.util.Date;

public class FeedInput {
    public String title, imageUrl, socialMedia, shortCode;
    public Date date;
    public ArrayList<String> categories;
    public int feed_type;

    public FeedInput(){
        setFeedType();
        this.categories = new ArrayList<>();
    }

    public FeedInput(boolean setDateNow){
        setFeedType();
        this.categories = new ArrayList<>();
        // Only this constructor sets date; the other constructors leave it null.
        date = new Date();
    }

    public FeedInput(String title, String socialMedia) {
        this.categories = new ArrayList<>();
        this.title = title;
        this.socialMedia = socialMedia;
        setFeedType();
    }

    public void setFeedType(){
        this.feed_type = Constants.FEED_INPUT;
    }
}
