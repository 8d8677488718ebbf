/*
 * Shows one tile per article in a RecyclerView, each a scrolling column of thumbnail images from
 * mData with a name and a 1-based number. mData and articleNames are parallel lists indexed by
 * position. Every position is its own view type, so a holder is only rebound to the position it
 * was built for; images are added on the first bind and later binds only reset the texts. Tapping
 * a tile's image column ends NewOverviewActivity with that position.
 */
package com.quavomex.buttonview.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.NewOverviewActivity;
import com.quavomex.buttonview.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    /**
     * One list of image file paths per article; its size is the item count.
     */
    private ArrayList<ArrayList<String>> mData;
    /**
     * Names by position; an empty string falls back to the article number.
     */
    private ArrayList<String> articleNames;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public MyRecyclerViewAdapter(Context context, ArrayList<ArrayList<String>> data, ArrayList<String> articleNames) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.articleNames = articleNames;
        this.setHasStableIds(true);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.miniature_fragment, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the row views
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // If it is a new created onBindViewHolder, add the ImageViews from the mData. Otherwise leave it as it is
        if (holder.miniatureLinLayout.getChildCount() == 0) {
            // Add the onClick listener to the LinearLayout
            holder.miniatureLinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, not taken from the bound position,
                    // so the current index is sent even if items have moved.
                    NewOverviewActivity activity = (NewOverviewActivity) holder.miniatureLayout.getContext();
                    activity.finishActivity(true, holder.getAdapterPosition());
                }
            });
            if (mData != null) {
                // One ImageView per path, filling the column; a load that throws is logged and the
                // remaining images still load.
                for (final String imagePath : mData.get(position)) {
                    ImageView imageView = new ImageView(holder.miniatureLayout.getContext());
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    holder.miniatureLinLayout.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    try {
                        ViewUtils.loadImageIntoImageView(new File(imagePath), imageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        setArticleName(holder, position);

    }


    public void setArticleName(ViewHolder holder, int position) {
        // Set article name and number
        if (articleNames.get(position).equals("")) {
            // Example: position 0 with an empty name shows "1".
            String articleName = String.valueOf(position + 1);
            holder.articleName.setText(articleName);
        } else {
            holder.articleName.setText(articleNames.get(position));
        }
        holder.articleNum.setText(String.valueOf(position+1));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Holds the tile's views; the scroll view has its overscroll effect and scrollbar turned off.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView articleName;
        TextView articleNum;
        ScrollView miniatureLayout;
        LinearLayout miniatureLinLayout;

        ViewHolder(View itemView) {
            super(itemView);
            articleName = itemView.findViewById(R.id.articleName);
            articleNum = itemView.findViewById(R.id.articleNum);
            miniatureLayout = itemView.findViewById(R.id.miniatureLayout);
            miniatureLinLayout = itemView.findViewById(R.id.miniatureLinLayout);
            miniatureLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
            miniatureLayout.setVerticalScrollBarEnabled(false);

            // Click listener on the item view
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // Do nothing for now
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Forwards to the listener set through setClickListener with the adapter position, and
            // does nothing if none is set.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public int getItem(int id) {
        return id;
    }

    /**
     * Each position is its own view type, so RecyclerView only rebinds a holder to the same
     * position, which the child-count check in onBindViewHolder relies on.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for item click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
