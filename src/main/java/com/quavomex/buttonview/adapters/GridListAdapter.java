/*
 * Feeds a header grid of issue tiles and filters them by manual status, language and title. Issues
 * given to setNewInfo are held in the static all_issues, and the static filteredIssues is what the
 * grid shows; a ValueFilter pass rebuilds filteredIssues from all_issues and attaches the adapter
 * to the grid again. The constructor computes static tile and image sizes from the device width
 * and orientation, and getView and the static button helpers read them. getView rebinds each
 * recycled MenuCellLayout: title, summary, a preview or delete button, and a read, download or
 * install button chosen from whether the issue is local, downloaded or a zip on disk, then loads
 * the cover or shows a placeholder. Button taps call back into the hosting MenuActivity.
 */
package com.quavomex.buttonview.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;
import com.quavomex.buttonview.classes.Issue;
import com.quavomex.buttonview.classes.Language;
import com.quavomex.buttonview.classes.LocalIssue;
import com.quavomex.buttonview.classes.PreviewIssue;
import com.quavomex.buttonview.classes.RemoteIssue;
import com.quavomex.buttonview.utils.AppUtilities;
import com.quavomex.buttonview.utils.FileUtils;
import com.quavomex.buttonview.utils.SharedPrefUtils;
import com.quavomex.buttonview.utils.ViewUtils;
import com.quavomex.buttonview.views.HeaderGridView;
import com.quavomex.buttonview.views.MenuCellLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class GridListAdapter extends BaseAdapter implements Filterable {
    /**
     * all_issues is the unfiltered source. filteredIssues is what getCount and getView show,
     * and a filter pass replaces it.
     */
    public static ArrayList<Issue> all_issues = new ArrayList<>();
    public static ArrayList<Issue> filteredIssues = new ArrayList<>();
    /**
     * Sizes in pixels, static and so shared by every instance: each constructor call overwrites
     * them, and the static helpers and getView use whatever the latest constructor stored.
     */
    private static float tileWidth = 0;
    private static float tileHeight = 0;
    private static float imageWidth = 0;
    private static float imageHeight = 0;
    private static float cardViewPadding = 0;

    /**
     * Host activity; publishResults finds the grid through it.
     */
    private MenuActivity activity;
    private ValueFilter valueFilter;
    private int numCols;
    /**
     * Language used by filterLanguage; null or Language.ALL_LANGUAGE turns the language filter
     * off.
     */
    private String language;
    /**
     * When false, a filter pass drops the manual issues whose ids are listed in Constants.
     */
    private boolean isManual;

    public GridListAdapter(MenuActivity activity, ArrayList<Issue> results, int deviceWidth, int numCols,
                           int horizontalSpace, String language, boolean isManual) {
        this.language = language;
        this.isManual = isManual;
        this.activity = activity;
        setNewInfo(results);
        // Width left after numCols - 1 gaps and header padding on both sides, split evenly.
        // Example: width 1080, 3 columns, gap 10 and padding 20 give (1080 - 20 - 40) / 3 = 340.
        tileWidth = (deviceWidth - horizontalSpace * (numCols - 1) - 2 * activity.getResources().getDimension(R.dimen.MAG_HeaderPadding)) / numCols;
        cardViewPadding = activity.getResources().getDimension(R.dimen.feed_layout_shadow);
        // The shadow dimension is subtracted twice as padding and added back twice, so imageWidth
        // ends up equal to tileWidth.
        imageWidth = tileWidth - (cardViewPadding * 2) + activity.getResources().getDimension(R.dimen.feed_layout_shadow) * 2;

        // Portrait covers are 3:4 with a text area a third of the image height below; imageWidth
        // 340 gives imageHeight about 453 and tileHeight about 604.
        if (AppUtilities.getMenuPortrait(this.activity)) {
            imageHeight = imageWidth * 4 / 3;
            tileHeight = imageHeight + imageHeight / 3;
            this.numCols = numCols;
        } else {
            // Landscape covers are 4:3 plus 40 pixels, with two fifths more for text; imageWidth
            // 340 gives imageHeight 295 and tileHeight 413.
            imageHeight = imageWidth * 3 / 4 + 40;
            tileHeight = imageHeight + (imageHeight * 2 / 5);
            this.numCols = numCols;
        }
    }

    /**
     * Chooses the main button. A local or downloaded issue whose zip path ends in zip and exists
     * gets Install, passing 3 for a LocalIssue and 2 otherwise to the install call. Other local or
     * downloaded issues get View, and an issue not downloaded gets Download.
     */
    public static void setReadDownload(TextView txtReadDownload, ImageView imgIssue, Issue issueRO, SharedPrefUtils sharedPrefUtils) {
        if (issueRO instanceof LocalIssue) {
            String extension = FileUtils.getExtension(new File(issueRO.getIssueZipPath(txtReadDownload.getContext())));

            if ("zip".equals(extension) && (new File(issueRO.getIssueZipPath(txtReadDownload.getContext()))).exists()) {
                createInstallButton(txtReadDownload, imgIssue, issueRO, 3);
            } else {
                createViewButton(txtReadDownload, imgIssue, issueRO);
            }
        } else {
            if (sharedPrefUtils.isIssueDownloaded(issueRO)) {
                String extension = FileUtils.getExtension(new File(issueRO.getIssueZipPath(txtReadDownload.getContext())));

                if ("zip".equals(extension) && (new File(issueRO.getIssueZipPath(txtReadDownload.getContext()))).exists()) {
                    createInstallButton(txtReadDownload, imgIssue, issueRO, 2);
                } else {
                    createViewButton(txtReadDownload, imgIssue, issueRO);
                }
            } else {
                createDownloadButton(txtReadDownload, imgIssue, issueRO);
            }
        }
    }

    /**
     * PreviewIssue items get an empty button with no listener, so a recycled cell keeps no earlier
     * Delete or Preview. Local or downloaded issues get Delete, and the rest get Preview.
     */
    public static void setPreviewButton(TextView previewButton, Issue issueRO, SharedPrefUtils sharedPrefUtils) {
        if (issueRO instanceof PreviewIssue) {
            System.out.println("setPreviewButton");
            previewButton.setText("");
            previewButton.setOnClickListener(null);
        } else if (issueRO instanceof LocalIssue) {
            createDeleteButton(previewButton, issueRO);
        } else {
            if (sharedPrefUtils.isIssueDownloaded(issueRO)) {
                createDeleteButton(previewButton, issueRO);
            } else {
                // The current static sizes are copied into the listener here, so a later
                // constructor call does not change what this button previews.
                createPreviewButton(previewButton, issueRO, tileWidth, tileHeight, imageWidth, imageHeight, cardViewPadding);
            }
        }
    }

    /**
     * Download goes on the label, and tapping the cover opens a preview. That cover listener reads
     * the static sizes when tapped, not when bound.
     */
    public static void createDownloadButton(final TextView txtReadDownload, final ImageView imgIssue, final Issue issueRO) {
        txtReadDownload.setText(R.string.issue_download);
        txtReadDownload.setClickable(true);
        txtReadDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view's context is cast to MenuActivity, so the view must belong to that
                // activity or the tap throws ClassCastException.
                MenuActivity activity = (MenuActivity) txtReadDownload.getContext();
                activity.download_issue(txtReadDownload.getContext(), issueRO);
            }
        });
        imgIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuActivity activity = (MenuActivity) view.getContext();
                activity.do_preview(issueRO, tileWidth, tileHeight, imageWidth, imageHeight, cardViewPadding);
            }
        });
    }

    public static void createDeleteButton(final TextView deleteButton, final Issue issueRO) {
        deleteButton.setText(R.string.issue_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuActivity activity = (MenuActivity) deleteButton.getContext();
                activity.tryToDeleteIssue(issueRO);
            }
        });
    }

    public static void createPreviewButton(final TextView txtPreview, final Issue issueRO, final float tileWidth, final float tileHeight,
                                           final float imageWidth, final float imageHeight, final float cardViewPadding) {
        txtPreview.setText(R.string.issue_preview);
        txtPreview.setClickable(true);
        txtPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuActivity activity = (MenuActivity) txtPreview.getContext();
                activity.do_preview(issueRO, tileWidth, tileHeight, imageWidth, imageHeight, cardViewPadding);
            }
        });
    }

    /**
     * Both the label and the cover open the issue, which also replaces any preview action a
     * recycled cell had on its cover.
     */
    public static void createViewButton(final TextView txtReadDownload, final ImageView imgIssue, final Issue issueRO) {
        txtReadDownload.setText(R.string.issue_view);
        txtReadDownload.setClickable(true);
        txtReadDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuActivity activity = (MenuActivity) txtReadDownload.getContext();
                activity.tryToOpenIssue(issueRO);
            }
        });
        imgIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuActivity activity = (MenuActivity) view.getContext();
                activity.tryToOpenIssue(issueRO);
            }
        });
    }

    /**
     * returnValue is passed unchanged to the install call; a RemoteIssue goes to do_install_remote
     * and any other issue to do_install.
     */
    public static void createInstallButton(final TextView txtReadDownload, final ImageView imgIssue, final Issue issueRO,
                                           final int returnValue) {
        txtReadDownload.setText(R.string.issue_install);
        txtReadDownload.setClickable(true);
        txtReadDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (issueRO instanceof RemoteIssue) {
                    MenuActivity activity = (MenuActivity) txtReadDownload.getContext();

                    activity.do_install_remote(issueRO, returnValue);
                } else {
                    MenuActivity activity = (MenuActivity) txtReadDownload.getContext();

                    activity.do_install(issueRO, returnValue);
                }
            }
        });
        // Clears the cover listener so a recycled cell keeps no preview or open action while the
        // issue can only be installed.
        imgIssue.setOnClickListener(null);
    }

    public void setManual(boolean isManual) {
        this.isManual = isManual;
    }

    /**
     * Also stores the choice in shared preferences; the grid changes only on the next filter pass,
     * which reads this field.
     */
    public void setLanguage(Context context, String language) {
        this.language = language;
        SharedPrefUtils sharedPrefUtils = new SharedPrefUtils(context);

        sharedPrefUtils.addChosenLanguage(language);
    }

    /**
     * all_issues shares the caller's list, so later changes to results show up in the next filter
     * pass, while filteredIssues starts as a separate copy.
     */
    public void setNewInfo(ArrayList<Issue> results) {
        all_issues = results;
        filteredIssues = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            filteredIssues.add(i, results.get(i));
        }
    }

    @Override
    public int getCount() {
        return filteredIssues.size();
    }

    @Override
    public Object getItem(int location) {
        return filteredIssues.get(location);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position indexes filteredIssues, so it must be below getCount().
        final Issue item = filteredIssues.get(position);
        MenuCellLayout miniatureLayout;
        // A recycled cell still holds the previous issue's texts, listeners and visibility, which
        // is why every part below is set again on each call.
        if (convertView == null) {
            miniatureLayout = new MenuCellLayout(parent.getContext());
        } else {
            miniatureLayout = (MenuCellLayout) convertView;
        }
        SharedPrefUtils sharedPrefUtils = new SharedPrefUtils(parent.getContext());
        TextView issue_description = (TextView) miniatureLayout.findViewById(R.id.issue_description);
        issue_description.setText(item.summary);
        TextView issue_title = (TextView) miniatureLayout.findViewById(R.id.issue_title);
        issue_title.setText(item.title);
        TextView previewDeleteButton = (TextView) miniatureLayout.findViewById(R.id.preview_delete_close_id);
        setPreviewButton(previewDeleteButton, item, sharedPrefUtils);
        final TextView txtReadDownload = (TextView) miniatureLayout.findViewById(R.id.read_get_id);

        final RelativeLayout rlImageViewParent = (RelativeLayout) miniatureLayout.findViewById(R.id.image_parent_id);
        final ImageView imgIssue = (ImageView) rlImageViewParent.findViewById(R.id.image_id);
        setReadDownload(txtReadDownload, imgIssue, item, sharedPrefUtils);
        View no_cover_image = miniatureLayout.findViewById(R.id.no_cover);
        // The cell gets the tile size and the image gets imageWidth with a height from its
        // content; Math.round turns the float sizes into whole pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Math.round(tileWidth), Math.round(tileHeight));
        miniatureLayout.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams innerLayoutParams = new RelativeLayout.LayoutParams(Math.round(imageWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        imgIssue.setLayoutParams(innerLayoutParams);
        // Either thumbnail is enough to try a load; both are passed to ViewUtils with the issue
        // folder.
        if (item.cover_thumb != null || item.coverimage_thumb_vertical != null) {
            no_cover_image.setVisibility(View.GONE);
            ViewUtils.loadBothOrientatedImages(rlImageViewParent.getContext(), new File(item.getIssueFolderPath(rlImageViewParent.getContext())), item.cover_thumb, item.coverimage_thumb_vertical, imgIssue, new ViewUtils.ImageLoadResponse() {
                @Override
                public void onImageLoadSuccess(View view) {
                    // imgIssue may still be GONE from an earlier no-cover bind of this cell, so
                    // success makes it visible and hides the spinner found through the image's
                    // parent.
                    if (view != null) {
                        RelativeLayout rl = (RelativeLayout) view.getParent();
                        ProgressBar progBar = (ProgressBar) rl.findViewById(R.id.tile_progress);

                        progBar.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                    }
                }

                // On failure nothing changes: the spinner stays shown and the placeholder stays
                // hidden.
                @Override
                public void onImageLoadFailed(ViewGroup view) {
                }
            });
        } else {
            // With no thumbnail, the spinner and image are hidden and the placeholder takes the
            // full image size, so the tile keeps its height.
            ProgressBar progBar = (ProgressBar) miniatureLayout.findViewById(R.id.tile_progress);

            progBar.setVisibility(View.GONE);
            imgIssue.setVisibility(View.GONE);
            no_cover_image.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(imageWidth), Math.round(imageHeight));
            no_cover_image.setLayoutParams(params);
        }

        return miniatureLayout;
    }

    /**
     * No observer is kept here, so notifyDataSetChanged reaches none registered this way;
     * publishResults sets the adapter on the grid again to refresh it.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * The adapter always reports itself non-empty, so the grid does not switch to an empty view
     * even with no issues.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * No cell is enabled, so grid item clicks and selection do not fire; taps go only to the
     * listeners set on each cell's buttons and cover.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Ids are positions and are not stable, so an id does not follow an issue across filter
     * passes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        // A single ValueFilter is created on first use and reused afterwards.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Works on a copy of all_issues, removing from it in turn: manual issues, then other
            // languages, then titles that do not match.
            FilterResults results = new FilterResults();
            ArrayList<Issue> notFilteredValues = new ArrayList<>();
            for (int i = 0; i < all_issues.size(); i++) {
                notFilteredValues.add(all_issues.get(i));
            }

            //Filter
            if (!isManual) {
                filterManual(notFilteredValues);
            }

            if (language != null && !Language.ALL_LANGUAGE.equals(language)) {
                filterLanguage(notFilteredValues);
            }

            // An empty constraint skips the title filter; the constraint is compared with the
            // String "".
            if (!constraint.equals("")) {
                filterTitle(notFilteredValues, constraint);
            }
            results.count = notFilteredValues.size();
            results.values = notFilteredValues;
            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, so the list the grid reads is swapped here and not in
            // performFiltering.
            filteredIssues = (ArrayList<Issue>) results.values;
            // The grid is looked up by id in the host activity and given this adapter again so it
            // re-reads the new list.
            HeaderGridView view = (HeaderGridView) activity.findViewById(R.id.grid_id);
            view.setAdapter(GridListAdapter.this);
            notifyDataSetChanged();
        }

        /**
         * Walks all_issues instead of the copy, so removing by equals never shifts the loop index;
         * an issue listed twice is removed twice.
         */
        public void filterManual(ArrayList<Issue> notFilteredValues) {
            for (int i = 0; i < all_issues.size(); i++) {
                // Example: an issue whose issue_id equals Constants.MANUAL_2 is dropped, and any
                // other id stays.
                if (Arrays.asList(new String[]{Constants.MANUAL_1, Constants.MANUAL_2, Constants.MANUAL_3}).contains(all_issues.get(i).issue_id)) {
                    notFilteredValues.remove(all_issues.get(i));
                }
            }
        }

        public void filterTitle(ArrayList<Issue> notFilteredValues, CharSequence constraint) {
            for (int i = 0; i < all_issues.size(); i++) {
                // Case-insensitive substring match on name, not title: constraint "news" keeps
                // "Weekly NEWS" and drops "Sports".
                if (!all_issues.get(i).name.toUpperCase().contains(constraint.toString().toUpperCase())) {
                    notFilteredValues.remove(all_issues.get(i));
                }
            }
        }

        public void filterLanguage(ArrayList<Issue> notFilteredValues) {
            for (int i = 0; i < all_issues.size(); i++) {
                // Issues with no lang pass every language filter; the others must equal the chosen
                // language exactly.
                if ((all_issues.get(i).lang != null) && !(all_issues.get(i).lang.equals(language))) {
                    notFilteredValues.remove(all_issues.get(i));
                }
            }
        }
    }
}
