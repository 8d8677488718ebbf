/*
 * Shows a horizontal strip of feed items in a RecyclerView. init counts the social media services
 * that have feed URLs and sizes the view. instantiate either shows supplied items at once or
 * starts one async parser each for the configured blog, Instagram and YouTube feeds, showing four
 * placeholder items in the meantime. Each parser result is appended through addFeedCategory, and
 * once as many results as counted services have arrived, the merged list replaces the
 * placeholders. setAdapter sorts any list newest first before showing it.
 */
package com.quavomex.buttonview.customviews;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.adapters.FeedAdapter;
import com.quavomex.buttonview.classes.FeedInput;
import com.quavomex.buttonview.socialmedia.SocialMedia;
import com.quavomex.buttonview.socialmedia.SocialMediaUtilities;
import com.quavomex.buttonview.utils.DeviceUtils;
import com.quavomex.buttonview.utils.FeedXmlParser;
import com.quavomex.buttonview.utils.InstagramFeedJSONParserAsyncTask;
import com.quavomex.buttonview.utils.YoutubeFeedXmlParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FeedView extends RelativeLayout {

    RecyclerView recyclerView;
    ArrayList<FeedInput> data;
    String language;

    /**
     * The first field is the number of services with at least one feed URL, and the second is the
     * number of parser results received so far; addFeedCategory compares the two.
     */
    private int NUM_MEDIA_TO_LOAD;
    private int CURRENT_FEED;
    private HashMap<String,SocialMedia> socialMediaHashMap;


    public FeedView(Context context, String language) {
        super(context);
        init(language);
    }

    public FeedView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // language is still null when init reads it, so it stays null until setLanguage is called.
        init(language);
    }

    public FeedView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(language);
    }

    public void init(String language) {
        NUM_MEDIA_TO_LOAD = 0;
        socialMediaHashMap = SocialMediaUtilities.getFeedFromSocialMedia(getContext());
        for(String key:socialMediaHashMap.keySet()){
            if(socialMediaHashMap.get(key).getFeedUrls() != null && socialMediaHashMap.get(key).getFeedUrls().size() > 0){
                NUM_MEDIA_TO_LOAD++;

            }
        }
        this.language = language;
        data = new ArrayList<>();

        // The context must be an Activity for this cast to succeed.
        int widthPx = DeviceUtils.getScreenSize((Activity) getContext()).fullWidth;
        int heightPx = (int) getResources().getDimension(R.dimen.feed_layout_height);
        FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(widthPx, heightPx);
        // A negative left margin equal to the header padding shifts the strip left, and the equal
        // left padding keeps its content at the original position; the bottom margin is the shadow
        // dimension.
        parentParams.setMargins(-getResources().getDimensionPixelSize(R.dimen.MAG_HeaderPadding), 0, 0, getResources().getDimensionPixelSize(R.dimen.feed_layout_shadow));
        setPadding(getResources().getDimensionPixelSize(R.dimen.MAG_HeaderPadding), 0, 0, 0);
        setLayoutParams(parentParams);
    }

    public void setLanguage(String language){
        this.language = language;
    }

    public void instantiate(ArrayList<FeedInput> data, boolean isSaveInstanceState) {
        this.data = data;
        CURRENT_FEED = 0;
        // On a restore the existing recyclerView is reused, so instantiate must have run once
        // before with isSaveInstanceState false.
        if(!isSaveInstanceState)
            recyclerView = new RecyclerView(getContext());
        recyclerView.setHasFixedSize(true);
        int orientation = LinearLayoutManager.HORIZONTAL;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), orientation, false));

        if (data != null && data.size() != 0) {
            setAdapter(this.data);
        } else{
            // loaded feeds are collected here
            if(this.data == null)
                this.data = new ArrayList<>();
            // Each service is queried only if hasFeed accepts its entry; all three callbacks pass
            // their results to addFeedCategory.
            if(SocialMediaUtilities.hasFeed(socialMediaHashMap.get("blog")))
                new FeedXmlParser(getContext(), new FeedXmlParser.OnFeedParsed() {
                    @Override
                    public void feedParsed(ArrayList<FeedInput> result) {
                        addFeedCategory(result);
                    }
                }).execute(socialMediaHashMap.get("blog").getFeedUrl(language));
            if(SocialMediaUtilities.hasFeed(socialMediaHashMap.get("instagram")))
                new InstagramFeedJSONParserAsyncTask(getContext(), new InstagramFeedJSONParserAsyncTask.JSONParserListener() {
                    @Override
                    public void receiveJSONParser(ArrayList<FeedInput> result) {
                        addFeedCategory(result);

                    }
                }).execute(socialMediaHashMap.get("instagram").getFeedUrl(language));
            if(SocialMediaUtilities.hasFeed(socialMediaHashMap.get("youtube")))
                new YoutubeFeedXmlParser(getContext(), new FeedXmlParser.OnFeedParsed() {
                    @Override
                    public void feedParsed(ArrayList<FeedInput> result) {
                        addFeedCategory(result);
                    }
                }).execute(socialMediaHashMap.get("youtube").getFeedUrl(language));
            // Four placeholder items fill the list until the real feeds arrive.
            ArrayList<FeedInput> feedArrayList = new ArrayList<FeedInput>();
            feedArrayList.add(new FeedInput(true));
            feedArrayList.add(new FeedInput(true));
            feedArrayList.add(new FeedInput(true));
            feedArrayList.add(new FeedInput(true));
            setAdapter(feedArrayList);
        }

        // On restore the RecyclerView and shadow are already children, so they are not added
        // again.
        if(isSaveInstanceState){
            return;
        }

        LinearLayout horizontalShadow = new LinearLayout(getContext());
        horizontalShadow.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams recyclerViewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(recyclerView, recyclerViewParams);

        LayoutParams verticalShadowParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        verticalShadowParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        verticalShadowParams.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        verticalShadowParams.topMargin = getResources().getDimensionPixelSize(R.dimen.feed_layout_shadow);
        // Added after the RecyclerView, so the empty shadow layout is drawn over it, starting
        // below the top by the shadow dimension.
        addView(horizontalShadow, verticalShadowParams);

    }

    /**
     * The adapter is rebuilt only when the count reaches NUM_MEDIA_TO_LOAD: with three services,
     * the first two results only accumulate and the third shows all of them. Results are appended
     * to the same data list that instantiate set up.
     */
    public void addFeedCategory(ArrayList<FeedInput> result){
        CURRENT_FEED++;
        data.addAll(result);

        if(CURRENT_FEED > (NUM_MEDIA_TO_LOAD - 1)){
            setAdapter(data);
        }
    }

    public void setAdapter(ArrayList<FeedInput> results){
        // Sorts the caller's list in place, newest first: if o1 is earlier than o2 the comparator
        // returns 1 and o1 goes after o2. Every item needs a non-null date.
        Collections.sort(results, new Comparator<FeedInput>() {
            public int compare(FeedInput o1, FeedInput o2) {
                return o1.date.before(o2.date)?1:o1.date.equals(o2.date)?0:-1;
            }
        });
        FeedAdapter adapter = new FeedAdapter(getContext(), results);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }
}
