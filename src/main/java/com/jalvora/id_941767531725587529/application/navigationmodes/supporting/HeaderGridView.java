package com.jalvora.id_941767531725587529.application.navigationmodes.supporting;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header rows above the items, like ListView's header views.
 * Each header takes a full row: its first cell holds the header stretched to the grid's width,
 * the other cells of the row are empty. The adapter returned by getAdapter() wraps the one set,
 * so positions given to the item click listener count the header cells too and
 * getAdapter().getItem(position) returns the right item (or the header's data).
 */
public class HeaderGridView extends GridView {

    private final ArrayList<HeaderInfo> headerInfos = new ArrayList<>();
    private int requestedColumns = 1;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds a header row; data is what getItem returns for it, isSelectable whether it can be clicked
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        HeaderInfo info = new HeaderInfo();
        info.container = new FullWidthLayout(getContext());
        info.container.addView(v);
        info.view = v;
        info.data = data;
        info.isSelectable = isSelectable;
        headerInfos.add(info);
        notifyWrapper();
    }

    /**
     * Removes a header row added before; false if v is not a header
     */
    public boolean removeHeaderView(View v) {
        for (int i = 0; i < headerInfos.size(); i++) {
            HeaderInfo info = headerInfos.get(i);
            if (info.view == v) {
                info.container.removeView(v);
                headerInfos.remove(i);
                notifyWrapper();
                return true;
            }
        }
        return false;
    }

    public int getHeaderViewCount() {
        return headerInfos.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new HeaderAdapter(adapter));
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        if (numColumns > 0) {
            requestedColumns = numColumns;
        }
        notifyWrapper();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // with AUTO_FIT the column count is only known now
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderAdapter && ((HeaderAdapter) adapter).columns != currentColumns()) {
            ((HeaderAdapter) adapter).notifyDataSetChanged();
        }
    }

    private int currentColumns() {
        int n = getNumColumns();
        return n > 0 ? n : requestedColumns;
    }

    private void notifyWrapper() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderAdapter) {
            ((HeaderAdapter) adapter).notifyDataSetChanged();
        }
    }

    private static class HeaderInfo {
        View view;
        FrameLayout container;
        Object data;
        boolean isSelectable;
    }

    /**
     * Holds a header; measured as wide as the grid's content instead of one column
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = Math.max(0, HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight());
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Puts columns cells per header before the wrapped adapter's items
     */
    private class HeaderAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;
        private final DataSetObservable observable = new DataSetObservable();
        int columns;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            this.columns = currentColumns();
        }

        void notifyDataSetChanged() {
            columns = currentColumns();
            observable.notifyChanged();
        }

        private int headerCells() {
            return headerInfos.size() * columns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + (adapter == null ? 0 : adapter.getCount());
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            if (position < cells) {
                return position % columns == 0 ? headerInfos.get(position / columns).data : null;
            }
            return adapter == null ? null : adapter.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            if (position < cells || adapter == null) {
                return -1;
            }
            return adapter.getItemId(position - cells);
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position < cells) {
                HeaderInfo info = headerInfos.get(position / columns);
                if (position % columns == 0) {
                    return info.container;
                }
                // empty cell of the header row; GridView takes the row height from its last cell
                View placeholder = new View(parent.getContext());
                placeholder.setVisibility(View.INVISIBLE);
                placeholder.setMinimumHeight(Math.max(info.container.getHeight(),
                        info.container.getMeasuredHeight()));
                return placeholder;
            }
            return adapter.getView(position - cells, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            int cells = headerCells();
            if (position < cells || adapter == null) {
                return IGNORE_ITEM_VIEW_TYPE;
            }
            return adapter.getItemViewType(position - cells);
        }

        @Override
        public int getViewTypeCount() {
            return adapter == null ? 1 : adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // the empty cells of header rows are never enabled
            return headerInfos.isEmpty() && (adapter == null || adapter.areAllItemsEnabled());
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            if (position < cells) {
                return position % columns == 0 && headerInfos.get(position / columns).isSelectable;
            }
            return adapter != null && adapter.isEnabled(position - cells);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
            if (adapter != null) {
                adapter.unregisterDataSetObserver(observer);
            }
        }
    }
}
