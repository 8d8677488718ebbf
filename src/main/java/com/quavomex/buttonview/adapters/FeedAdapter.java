/*
 * Feeds a RecyclerView with a mixed list of FeedInput entries: plain, RSS, Instagram and YouTube.
 * getItemViewType returns each entry's feed_type, so onCreateViewHolder inflates the matching
 * layout and ViewHolder subclass. onBindViewHolder switches on that same field and casts both the
 * entry and the holder to the matching types. Images are loaded through ViewUtils into a shared
 * "feed_images" cache folder, and link or image taps start ACTION_VIEW intents.
 */
package com.quavomex.buttonview.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.auxclasses.YoutubeWebFragment;
import com.quavomex.buttonview.classes.FeedInput;
import com.quavomex.buttonview.classes.FeedInstagramInput;
import com.quavomex.buttonview.classes.FeedRSSInput;
import com.quavomex.buttonview.classes.FeedYoutubeInput;
import com.quavomex.buttonview.utils.ViewUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ViewHolder> {

    private ArrayList<FeedInput> mData;
    private LayoutInflater mInflater;
    String language;

    // data is passed into the constructor
    public FeedAdapter(Context context, ArrayList<FeedInput> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        // Paired with getItemId below, which returns the position, so each row's id is its index
        // in mData.
        setHasStableIds(true);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        View view = null;
        // viewType comes from getItemViewType, i.e. the entry's feed_type; a value other than the
        // four constants leaves holder null.
        switch (viewType)
        {
            case Constants.FEED_INPUT:
                view = mInflater.inflate(R.layout.feed_input_layout, parent, false);
                holder = new ViewHolder(view);
                break;
            case Constants.FEED_RSS:
                view = mInflater.inflate(R.layout.rss_feed_input_layout, parent, false);
                holder = new RSSViewHolder(view);
                break;
            case Constants.FEED_INSTAGRAM:
                view = mInflater.inflate(R.layout.instagram_feed_input_layout, parent, false);
                holder = new InstagramViewHolder(view);
                break;
            case Constants.FEED_YOUTUBE:
                view = mInflater.inflate(R.layout.youtube_feed_input_layout, parent, false);
                holder = new YoutubeViewHolder(view);
                break;
        }

        return holder;
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Switches on the same feed_type that chose the holder, so each cast below matches what
        // onCreateViewHolder built; for example, a FEED_RSS entry always arrives with an
        // RSSViewHolder.
        switch (mData.get(position).feed_type)
        {
            case Constants.FEED_INPUT:
                holder.articleName.setText(mData.get(position).title);
                break;

            case Constants.FEED_RSS:
                final FeedRSSInput feedRSSInput = (FeedRSSInput) mData.get(position);
                RSSViewHolder rssViewHolder = ((RSSViewHolder) holder);
                // With adjusted bounds and CENTER_CROP, the image is scaled to fill the view and
                // any overflow is cropped rather than letterboxed.
                rssViewHolder.instagramImageFeed.setAdjustViewBounds(true);
                rssViewHolder.instagramImageFeed.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Loads the entry's imageUrl into the image view, caching under the app cache
                // directory's feed_images folder; both callbacks are empty, so a failed load
                // leaves the view as it was.
                ViewUtils.loadBothOrientatedImages(rssViewHolder.instagramImageFeed.getContext(), new File(rssViewHolder.instagramImageFeed.getContext().getCacheDir(), "feed_images"), feedRSSInput.imageUrl, null, rssViewHolder.instagramImageFeed, new ViewUtils.ImageLoadResponse() {
                    @Override
                    public void onImageLoadSuccess(View view) {
                    }

                    @Override
                    public void onImageLoadFailed(ViewGroup v) {
                    }
                });
                rssViewHolder.articleName.setText(feedRSSInput.title);
                rssViewHolder.articleDescription.setText(feedRSSInput.description);
                // Categories are joined with single spaces, e.g. ["news", "tech"] becomes "news
                // tech".
                rssViewHolder.articleTags.setText(TextUtils.join(" ", feedRSSInput.categories));

                rssViewHolder.regularButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the article link in whatever app handles ACTION_VIEW; any
                        // exception, such as having no handler or a null link, is printed and the
                        // tap does nothing else.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(feedRSSInput.link));
                            view.getContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Formatted with the default date style of the device locale via getFeedRSSDate.
                rssViewHolder.articleDate.setText(getFeedRSSDate(feedRSSInput.date));
                break;
            case Constants.FEED_INSTAGRAM:
                final FeedInstagramInput feedInstagramInput = (FeedInstagramInput) mData.get(position);
                InstagramViewHolder instagramViewHolder = ((InstagramViewHolder) holder);
                instagramViewHolder.instagramImageFeed.setAdjustViewBounds(true);
                instagramViewHolder.instagramImageFeed.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ViewUtils.loadBothOrientatedImages(instagramViewHolder.instagramImageFeed.getContext(), new File(instagramViewHolder.instagramImageFeed.getContext().getCacheDir(), "feed_images"), feedInstagramInput.imageUrl, null, instagramViewHolder.instagramImageFeed, new ViewUtils.ImageLoadResponse() {
                    @Override
                    public void onImageLoadSuccess(View view) {
                    }

                    @Override
                    public void onImageLoadFailed(ViewGroup v) {
                    }
                });
                instagramViewHolder.articleName.setText(feedInstagramInput.title);
                // The count is concatenated with a fixed English suffix, e.g. 12 gives "12 likes".
                instagramViewHolder.articleLike.setText(feedInstagramInput.getFeedLikes() + " likes");
                // The profile picture goes through the same loader and cache folder as the post
                // image.
                ViewUtils.loadBothOrientatedImages(instagramViewHolder.profilePic.getContext(), new File(instagramViewHolder.profilePic.getContext().getCacheDir(), "feed_images"), feedInstagramInput.profilePic, null, instagramViewHolder.profilePic, new ViewUtils.ImageLoadResponse() {
                    @Override
                    public void onImageLoadSuccess(View view) {
                    }

                    @Override
                    public void onImageLoadFailed(ViewGroup v) {
                    }
                });

                // Tapping the post image opens the post by its shortCode through
                // openInstagramPost.
                instagramViewHolder.instagramImageFeed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openInstagramPost(view.getContext(), feedInstagramInput.shortCode);
                    }
                });
                break;
            case Constants.FEED_YOUTUBE:
                final FeedYoutubeInput feedYoutubeInput = (FeedYoutubeInput) mData.get(position);
                YoutubeViewHolder youtubeViewHolder = ((YoutubeViewHolder) holder);
                youtubeViewHolder.instagramImageFeed.setAdjustViewBounds(true);
                youtubeViewHolder.instagramImageFeed.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Fixed player settings for every YouTube row: HTTPS on, and the chromeless
                // player, direct video and UI all off.
                String email = "";
                boolean isHTTPS = true;
                boolean chromelessPlayer = false;
                boolean directVideo = false;
                boolean showUI = false;
                // A new YoutubeWebFragment is created on each bind and used only to call
                // getWebView, which receives the row's container and embed URL.
                YoutubeWebFragment youtubeWebFragment = new YoutubeWebFragment();
                youtubeWebFragment.getWebView(youtubeViewHolder.webViewContainer, feedYoutubeInput.getEmbedUrl(), email, isHTTPS, chromelessPlayer, directVideo, showUI);
                break;
        }
    }

    /**
     * Base holder shared by every layout; all four layouts are expected to contain card_view_id
     * and articleName.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {
        CardView cardView;
        TextView articleName;
        ViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView) itemView.findViewById(R.id.card_view_id);
            articleName = (TextView) itemView.findViewById(R.id.articleName);
        }
    }

    /**
     * Holds the RSS row views; the image field reuses the instagram_image_feed id and name used by
     * the other holders.
     */
    public class RSSViewHolder extends ViewHolder  {
        TextView articleDate;
        TextView articleTags;
        TextView articleDescription;
        TextView regularButton;
        ImageView instagramImageFeed;
        RSSViewHolder(View itemView) {
            super(itemView);
            this.articleDate = (TextView) itemView.findViewById(R.id.articleDate);
            this.articleTags = (TextView) itemView.findViewById(R.id.article_tags);
            this.articleDescription = (TextView) itemView.findViewById(R.id.articleDescription);
            this.regularButton = (TextView) itemView.findViewById(R.id.read_btn);
            this.instagramImageFeed = (ImageView) itemView.findViewById(R.id.instagram_image_feed);
        }
    }

    public class InstagramViewHolder extends ViewHolder  {
        TextView feedSocialMedia;
        TextView articleLike;
        ImageView profilePic;
        ImageView instagramImageFeed;
        InstagramViewHolder(View itemView) {
            super(itemView);
            this.feedSocialMedia = (TextView) itemView.findViewById(R.id.feedSocialMedia);
            this.articleLike = (TextView) itemView.findViewById(R.id.articleLike);
            this.profilePic = (ImageView) itemView.findViewById(R.id.profile_pic);
            this.instagramImageFeed = (ImageView) itemView.findViewById(R.id.instagram_image_feed);
        }
    }

    /**
     * YouTube rows bind only the web view container; the button and image fields are found but not
     * set in onBindViewHolder.
     */
    public class YoutubeViewHolder extends ViewHolder  {
        TextView regularButton;
        ImageView instagramImageFeed;
        LinearLayout webViewContainer;
        YoutubeViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView) itemView.findViewById(R.id.card_view_id);
            this.regularButton = (TextView) itemView.findViewById(R.id.read_btn);
            this.instagramImageFeed = (ImageView) itemView.findViewById(R.id.instagram_image_feed);
            this.webViewContainer = (LinearLayout) itemView.findViewById(R.id.youtube_feed_webview);
        }
    }

    /**
     * getPackageInfo throws when the Instagram app is not installed; both that path and the normal
     * path start the same ACTION_VIEW intent for the post URL built by appending shortCode to the
     * /p/ path.
     */
    public void openInstagramPost(Context context, String shortCode) {
        try {
            context.getPackageManager().getPackageInfo("com.instagram.android", 0);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/p/" + shortCode)));
        } catch (Exception e) {
            // This branch also runs if the first startActivity throws, in which case the same
            // intent is tried again.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/p/" + shortCode)));
        }
    }

    /**
     * Uses the default-locale date instance, so only the date part of the value is shown and the
     * time is dropped.
     */
    public String getFeedRSSDate(Date date) {
        DateFormat dateFormat = DateFormat.getDateInstance();
        return dateFormat.format(date);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the entry's feed_type, which must be one of the four Constants.FEED_*
        // values handled above.
        return mData.get(position).feed_type;
    }

    // returns the given position
    public int getItem(int position) {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }
}
