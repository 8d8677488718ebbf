/*
 * A RecyclerView adapter that turns a list of strings into a row of empty RelativeLayout cells,
 * each tagged with the list index it stands for. In loop mode the item count is Integer.MAX_VALUE
 * and positions wrap with a modulo, so starting at MIDDLE leaves a long run of scrolling in both
 * directions. Cell widths are fixed when a holder is created, from the parent's size at that
 * moment.
 */
package com.quavomex.buttonview.customviews;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.List;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.ImageViewHolder> {

    List<String> mappingViews;
    int currentIndex;
    int numLoopsPerScreen;
    public static final int HALF_MAX_VALUE = Integer.MAX_VALUE / 2;
    /**
     * The first position near the middle of the int range whose wrapped index is 0: for 4 items,
     * 1073741823 % 4 is 3, so MIDDLE is 1073741820, and 1073741820 % 4 is 0.
     */
    public final int MIDDLE;
    public int numImages;
    boolean loop = true;

    /**
     * The list must not be empty, because a size of zero makes the modulo here throw
     * ArithmeticException.
     */
    public RVAdapter(List<String> mappingViews) {
        this.mappingViews = mappingViews;
        this.numImages = this.mappingViews.size();
        this.MIDDLE = HALF_MAX_VALUE - HALF_MAX_VALUE % this.mappingViews.size();
        currentIndex = 0;
        numLoopsPerScreen = 2;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout cell = new RelativeLayout(parent.getContext());

        ImageViewHolder pvh = new ImageViewHolder(cell, parent, currentIndex, numImages, loop, numLoopsPerScreen);
        // Counts holders created, not adapter positions; only the non-loop sizing reads it.
        currentIndex += 1;
        return pvh;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Wraps the position into the range 0 to numImages - 1; the sequence scroll listener reads
        // this tag to pick a frame.
        holder.cv.setTag(position % numImages);
    }

    @Override
    public boolean onFailedToRecycleView(ImageViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewRecycled(ImageViewHolder holder) {

        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        int ans = numImages * numLoopsPerScreen;
        // In loop mode the finite count of numImages * numLoopsPerScreen is replaced by the
        // largest int.
        if (loop) {
            ans  = Integer.MAX_VALUE;
        }
        return ans;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cv;

        ImageViewHolder(RelativeLayout itemView, ViewGroup parent, int currentIndex, int numImages, boolean loop, int numLoops) {
            super(itemView);
            cv = itemView;
            if (loop) {
                // Looping cells are sized so that numLoops * numImages of them span the parent: a
                // 1080 px parent with 3 images and 2 loops gives 180 px cells.
                itemView.setLayoutParams(new FrameLayout.LayoutParams(parent.getWidth() / (numLoops * numImages), parent.getHeight()));
            } else if (currentIndex == (numImages * numLoops - 1)) {
                itemView.setLayoutParams(new FrameLayout.LayoutParams(parent.getWidth(), parent.getHeight()));
            } else {
                itemView.setLayoutParams(new FrameLayout.LayoutParams(parent.getWidth() / (numImages * numLoops - 1), parent.getHeight()));
            }
        }
    }
}
