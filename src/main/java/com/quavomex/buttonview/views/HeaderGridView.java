package com.quavomex.buttonview.views;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView whose first rows are header views, each one row spanning every column, above the
 * adapter's cells. Headers go in with addHeaderView, before or after setAdapter; once there is a
 * header, getAdapter returns a HeaderViewGridAdapter around the adapter that was set.
 *
 * A header row is made of the header (inside a full-width FrameLayout, so FrameLayout
 * LayoutParams apply to it) in the first column and invisible cells of the same height in the
 * others. Hiding a header view (GONE) collapses its row.
 */
public class HeaderGridView extends GridView {

    private ArrayList<HeaderInfo> headers;
    private ListAdapter rawAdapter;
    /** The column count asked for (numColumns attribute or setNumColumns). */
    private int requestedNumColumns;

    public HeaderGridView(Context context) {
        super(context);
        init();
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (headers == null) {
            headers = new ArrayList<>();
        }
    }

    /**
     * Adds v as the next header row. The index it gets (0 for the first one) is the one
     * getHeaderView takes.
     */
    public void addHeaderView(View v) {
        init();
        HeaderRowLayout row = new HeaderRowLayout(getContext());
        row.setClipChildren(false);
        row.setClipToPadding(false);
        row.addView(v);
        headers.add(new HeaderInfo(v, row));

        ListAdapter current = getAdapter();
        if (current instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) current).notifyDataSetChanged();
        } else if (rawAdapter != null) {
            // the adapter came first: wrap it now
            setAdapter(rawAdapter);
        }
    }

    /**
     * The view added as header number index, or null when there is no such header.
     */
    public View getHeaderView(int index) {
        if (headers == null || index < 0 || index >= headers.size()) {
            return null;
        }
        return headers.get(index).view;
    }

    public int getHeaderViewCount() {
        return headers == null ? 0 : headers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        rawAdapter = adapter;
        if (headers != null && headers.size() > 0 && adapter != null
                && !(adapter instanceof HeaderViewGridAdapter)) {
            HeaderViewGridAdapter wrapper = new HeaderViewGridAdapter(headers, adapter);
            wrapper.setNumColumns(getColumnCount());
            super.setAdapter(wrapper);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Also called from GridView's constructor, before this class's fields are set up.
        requestedNumColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto_fit the count is only known now.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).setNumColumns(getColumnCount());
        }
    }

    private int getColumnCount() {
        int columns = getNumColumns();
        if (columns <= 0) {
            columns = requestedNumColumns;
        }
        return Math.max(1, columns);
    }

    /**
     * Width a header row takes: the grid's inner width.
     */
    private int getRowWidth(int fallbackWidth) {
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        return width > 0 ? width : fallbackWidth;
    }

    private static class HeaderInfo {
        final View view;
        final HeaderRowLayout row;

        HeaderInfo(View view, HeaderRowLayout row) {
            this.view = view;
            this.row = row;
        }
    }

    /**
     * Holds one header; as wide as the grid whatever column width the grid gives it.
     */
    private class HeaderRowLayout extends FrameLayout {

        HeaderRowLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = getRowWidth(MeasureSpec.getSize(widthMeasureSpec));
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Fills a header row's other columns: draws nothing, takes no touches, as high as the header.
     */
    private static class RowFiller extends View {
        private final View row;

        RowFiller(Context context, View row) {
            super(context);
            this.row = row;
            setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), row.getMeasuredHeight());
        }
    }

    /**
     * The adapter the grid really holds when it has headers: numColumns positions per header
     * (the header, then fillers), then the wrapped adapter's items. Header positions are
     * disabled and never recycled. notifyDataSetChanged tells the grid to redraw, whether or not
     * the wrapped adapter keeps observers of its own.
     */
    public static class HeaderViewGridAdapter implements WrapperListAdapter {

        private final ArrayList<HeaderInfo> headers;
        private final ListAdapter adapter;
        private final DataSetObservable dataSetObservable = new DataSetObservable();
        private int numColumns = 1;

        HeaderViewGridAdapter(ArrayList<HeaderInfo> headers, ListAdapter adapter) {
            this.headers = headers;
            this.adapter = adapter;
        }

        void setNumColumns(int columns) {
            if (columns < 1) {
                columns = 1;
            }
            if (columns != numColumns) {
                numColumns = columns;
                notifyDataSetChanged();
            }
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        public void notifyDataSetChanged() {
            dataSetObservable.notifyChanged();
        }

        private int getHeaderPositions() {
            return headers.size() * numColumns;
        }

        @Override
        public int getCount() {
            return getHeaderPositions() + (adapter == null ? 0 : adapter.getCount());
        }

        @Override
        public Object getItem(int position) {
            int headerPositions = getHeaderPositions();
            if (position < headerPositions) {
                return null;
            }
            return adapter == null ? null : adapter.getItem(position - headerPositions);
        }

        @Override
        public long getItemId(int position) {
            int headerPositions = getHeaderPositions();
            if (position < headerPositions || adapter == null) {
                return -1;
            }
            return adapter.getItemId(position - headerPositions);
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerPositions = getHeaderPositions();
            if (position < headerPositions) {
                HeaderRowLayout row = headers.get(position / numColumns).row;
                if (position % numColumns == 0) {
                    return row;
                }
                return new RowFiller(parent.getContext(), row);
            }
            return adapter.getView(position - headerPositions, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            int headerPositions = getHeaderPositions();
            if (position < headerPositions) {
                return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            }
            return adapter == null ? 0 : adapter.getItemViewType(position - headerPositions);
        }

        @Override
        public int getViewTypeCount() {
            // The grid needs at least one type, even when the wrapped adapter reports none.
            return adapter == null ? 1 : Math.max(1, adapter.getViewTypeCount());
        }

        @Override
        public boolean isEmpty() {
            return headers.isEmpty() && (adapter == null || adapter.isEmpty());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return headers.isEmpty() && (adapter == null || adapter.areAllItemsEnabled());
        }

        @Override
        public boolean isEnabled(int position) {
            int headerPositions = getHeaderPositions();
            if (position < headerPositions) {
                return false;
            }
            return adapter != null && adapter.isEnabled(position - headerPositions);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            dataSetObservable.registerObserver(observer);
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            dataSetObservable.unregisterObserver(observer);
            if (adapter != null) {
                adapter.unregisterDataSetObserver(observer);
            }
        }
    }
}
