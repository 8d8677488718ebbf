/*
 * Shows one page as a tile: an issue's cover when an Issue was passed in the arguments, otherwise
 * an image taken from a folder and url with a spinner over it. The two factories fill the argument
 * bundle and the size fields, onCreate reads the bundle back, and onCreateView sizes the page,
 * inflates one of two layouts and hands image loading to ViewUtils. setSizes writes the tileWidth,
 * imageWidth, imageHeight and tileHeight fields, and every layout param in the class reads
 * imageWidth and imageHeight from them. Loader callbacks hide the spinner once loading ends.
 */
package com.quavomex.buttonview.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.classes.Issue;
import com.quavomex.buttonview.utils.AppUtilities;
import com.quavomex.buttonview.utils.DisplayMetricsWithoutNavBar;
import com.quavomex.buttonview.utils.ViewUtils;

import java.io.File;

public class ScreenSlidePageFragment extends Fragment {

    /**
     * Each factory fills only one group of these keys, the issue or the folder and url pair, plus
     * INDEX.
     */
    private static final String ISSUE = "issue";
    private static final String IMAGE_URL = "image_url";
    private static final String IMAGE_FOLDER = "image_folder";
    private static final String INDEX = "index";

    /**
     * Whether this is non-null after onCreate decides which layout onCreateView inflates.
     */
    public Issue issue;

    private String image_url, image_folder;
    private float tileWidth, imageWidth, cardViewPadding;
    private float tileHeight, imageHeight;
    private int numCols;

    /**
     * The folder must be non-null, since its path is read here. The sizes live in fields rather
     * than in the arguments. setRetainInstance keeps this instance across configuration changes,
     * so onCreateView computes them again for the current screen.
     */
    public static ScreenSlidePageFragment newInstance(Activity activity, File image_folder, String imageUrl,int index) {

        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();

        Bundle args = new Bundle();
        args.putString(IMAGE_FOLDER, image_folder.getPath());
        args.putString(IMAGE_URL, imageUrl);
        args.putInt(INDEX, index);

        fragment.setArguments(args);
        fragment.setRetainInstance(true);

        setSizes(activity, fragment);

        return fragment;
    }

    /**
     * Stores the issue as a Parcelable so onCreate can read it back and onCreateView builds the
     * cover layout.
     */
    public static ScreenSlidePageFragment newInstance(Activity activity, Issue issue, int index) {

        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();

        Bundle args = new Bundle();
        args.putParcelable(ISSUE, issue);
        args.putInt(INDEX, index);

        fragment.setArguments(args);
        fragment.setRetainInstance(true);

        setSizes(activity, fragment);

        return fragment;
    }

    /**
     * Example: width 1080, 2 columns, header padding 16, shadow 4 gives tileWidth (1080 - 10 - 32)
     * / 2 = 519 and imageWidth 511.
     */
    public static void setSizes(Activity activity, ScreenSlidePageFragment fragment) {
        int w = getAbsoluteScreenWidth(activity);

        int columns = activity.getResources().getInteger(R.integer.grid_num_columns);

        // Takes (columns - 1) gaps of 10 and the header padding on both sides from the width, then
        // splits the rest evenly among the columns.
        fragment.tileWidth = (w - ((columns - 1) * 10) - activity.getResources().getDimension(R.dimen.MAG_HeaderPadding) * 2) / columns;
        fragment.cardViewPadding = activity.getResources().getDimension(R.dimen.feed_layout_shadow);
        // cardViewPadding holds the same dimension as the added term, so this comes to tileWidth
        // minus two shadows: 519 - 16 + 8 = 511.
        fragment.imageWidth = fragment.tileWidth - 4 * fragment.cardViewPadding + 2 * activity.getResources().getDimension(R.dimen.feed_layout_shadow);

        // Portrait makes the image 4:3 tall (511 gives about 681) with a tile a third taller.
        // Landscape makes it 3:4 (about 383) with a tile two fifths taller.
        if (AppUtilities.getMenuPortrait(activity)) {
            fragment.imageHeight = fragment.imageWidth * 4 / 3;
            fragment.tileHeight = fragment.imageHeight + fragment.imageHeight / 3;
            fragment.numCols = columns;
        } else {
            fragment.imageHeight = fragment.imageWidth * 3 / 4;
            fragment.tileHeight = fragment.imageHeight + 2 * fragment.imageHeight / 5;
            fragment.numCols = columns;
        }
    }

    public static int getAbsoluteScreenWidth(Activity activity) {
        // A new metrics object on each call; fullWidth is read only after
        // calculateNavigationBarSize has run on it.
        DisplayMetricsWithoutNavBar displayMetrics = new DisplayMetricsWithoutNavBar();
        // set absolute screen size
        displayMetrics.calculateNavigationBarSize(activity);

        return displayMetrics.fullWidth;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing key gives the string "Nothing", so these fields stay non-null when the
            // bundle comes from the issue factory.
            image_url = getArguments().containsKey(IMAGE_URL) ? getArguments().getString(IMAGE_URL) : "Nothing";
            image_folder = getArguments().containsKey(IMAGE_FOLDER) ? getArguments().getString(IMAGE_FOLDER) : "Nothing";
            if (getArguments().containsKey(ISSUE)) {
                issue = getArguments().getParcelable(ISSUE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout rootView;
        // Must run before the layout params below, which read imageWidth and imageHeight.
        setSizes(getActivity(), this);
        if (issue != null) {
            rootView = (RelativeLayout) inflater.inflate(
                    R.layout.fragment_screen_slide_page_issue, container, false);
            // initPreview replaces these FrameLayout params with RelativeLayout params of the same
            // size.
            rootView.setLayoutParams(new FrameLayout.LayoutParams(Math.round(imageWidth), Math.round(imageHeight)));
            initPreview(rootView);
        } else {
            rootView = (RelativeLayout) inflater.inflate(
                    R.layout.fragment_screen_slide_page, container, false);
            rootView.setLayoutParams(new RelativeLayout.LayoutParams(
                    Math.round(imageWidth), Math.round(imageHeight)));

            RelativeLayout previewImageLayout = (RelativeLayout) rootView.findViewById(R.id.preview_image_layout);
            // Built in code and centred in the preview layout as a square of tile_progress_height.
            final ProgressBar progressBar = new ProgressBar(rootView.getContext(), null,
                    android.R.attr.progressBarStyle);
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.tile_progress_height),
                    getResources().getDimensionPixelSize(R.dimen.tile_progress_height)
            );
            progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            previewImageLayout.addView(progressBar, progressParams);

            ImageView previewImage = new ImageView(container.getContext());
            previewImage.setAdjustViewBounds(true);
            previewImage.setLayoutParams(
                    new RelativeLayout.LayoutParams(Math.round(imageWidth), Math.round(imageHeight)));

            // Both callbacks hide the spinner, so it goes away whether the image loads or not.
            ViewUtils.placeImageInParent(
                    rootView.getContext(),
                    new File(image_folder),
                    image_url,
                    rootView,
                    previewImageLayout,
                    previewImage,
                    false,
                    new ViewUtils.ImageLoadResponse() {
                        @Override
                        public void onImageLoadSuccess(View transitionView) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onImageLoadFailed(ViewGroup parentLayout) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
        return rootView;
    }

    public void initPreview(RelativeLayout rootView) {
        // image_id is looked up inside the image parent, not across the whole root view.
        RelativeLayout mImageLayoutParent = (RelativeLayout) rootView.findViewById(R.id.image_parent_id);
        ImageView mImageView = (ImageView) mImageLayoutParent.findViewById(R.id.image_id);
        View noCover = rootView.findViewById(R.id.no_cover);

        rootView.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(imageWidth), Math.round(imageHeight)));
        // Keeps the image at the tile width and lets its height follow the content, centred across
        // the tile.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(Math.round(imageWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mImageView.setLayoutParams(imageParams);

        // With neither thumbnail set, the spinner and image are hidden and the no-cover view fills
        // the image area.
        if (issue.cover_thumb == null && issue.coverimage_thumb_vertical == null) {
            final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.tile_progress);
            progressBar.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
            noCover.setVisibility(View.VISIBLE);
            noCover.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(imageWidth), Math.round(imageHeight)));
        } else {
            noCover.setVisibility(View.GONE);

            // Hands both thumbnails, taken from the issue's folder, to the loader, which reports
            // back through the callback below.
            ViewUtils.loadBothOrientatedImages(mImageLayoutParent.getContext(), new File(issue.getIssueFolderPath(mImageLayoutParent.getContext())), issue.cover_thumb, issue.coverimage_thumb_vertical, mImageView, new ViewUtils.ImageLoadResponse() {
                @Override
                public void onImageLoadSuccess(View boxParent) {
                    // Only this success path with a non-null view hides the spinner, which is
                    // found through the parent of boxParent.
                    if (boxParent != null) {
                        ProgressBar progressBar = (ProgressBar) ((RelativeLayout) boxParent.getParent()).findViewById(R.id.tile_progress);
                        progressBar.setVisibility(View.GONE);
                        boxParent.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onImageLoadFailed(ViewGroup boxParent) {
                }
            });
        }
    }
}
