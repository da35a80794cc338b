// Stand-in for the support library's RecyclerView: a vertical ScrollView that shows one view per
// adapter item, made and filled through the adapter's ViewHolders, one item per line or, with a
// GridLayoutManager, spanCount items per line. The row views are plain children, so listeners and
// context menus set on them work as usual. Rows are kept between notifyDataSetChanged calls and
// only filled again; all rows exist at once (no recycling while scrolling).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerView extends ScrollView {
    public static final int NO_POSITION = -1;

    private final LinearLayout content;
    private final Recycler recycler = new Recycler();
    private Adapter adapter;
    private LayoutManager layoutManager;
    private boolean hasFixedSize;
    private int shownSpan = 1;
    private boolean rowsStale;
    private int pendingScrollPosition = NO_POSITION;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Recorded only: the rows always sit in a ScrollView, whose size does not follow its content. */
    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    public void setLayoutManager(LayoutManager layout) {
        // Setting the same manager again detaches it and attaches it again here; the support
        // library returns at once.
        if (layoutManager != null) {
            if (isAttachedToWindow())
                layoutManager.onDetachedFromWindow(this, recycler);
            layoutManager.recyclerView = null;
        }
        layoutManager = layout;
        if (layout != null) {
            // No check that the manager already serves another RecyclerView; the support library
            // throws IllegalArgumentException for that.
            layout.recyclerView = this;
            if (isAttachedToWindow())
                layout.onAttachedToWindow(this);
        }
        showRows();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        swapAdapter(adapter, true);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Shows another adapter. With removeAndRecycleExistingViews false the present row views are
     * kept and filled by the new adapter (it must accept the same ViewHolders); with true they are
     * dropped and the new adapter makes its own.
     */
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        if (this.adapter != null)
            this.adapter.hosts.remove(this);
        this.adapter = adapter;
        if (adapter != null)
            adapter.hosts.add(this);
        if (removeAndRecycleExistingViews) {
            recycler.holders.clear();
            rowsStale = true;
        }
        showRows();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (layoutManager != null)
            layoutManager.onAttachedToWindow(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (layoutManager != null)
            layoutManager.onDetachedFromWindow(this, recycler);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int position = pendingScrollPosition;
        pendingScrollPosition = NO_POSITION;
        if (position != NO_POSITION && position < recycler.holders.size())
            scrollTo(0, topOf(recycler.holders.get(position).itemView));
    }

    /** Makes a row view for each item, fills every row, and lines them up spanCount to a line. */
    void showRows() {
        List<ViewHolder> holders = recycler.holders;
        int count = adapter == null ? 0 : adapter.getItemCount();
        int span = layoutManager == null ? 1 : Math.max(1, layoutManager.spanCount());
        boolean relayout = rowsStale || holders.size() != count || span != shownSpan;
        // Rows cut off here keep their last position, so getAdapterPosition still returns it; the
        // support library gives NO_POSITION for a removed item.
        while (holders.size() > count)
            holders.remove(holders.size() - 1);
        while (holders.size() < count)
            holders.add(adapter.onCreateViewHolder(this, 0));
        for (int i = 0; i < count; i++) {
            ViewHolder holder = holders.get(i);
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
        }
        if (relayout)
            arrangeRows(holders, span);
    }

    private void arrangeRows(List<ViewHolder> holders, int span) {
        content.removeAllViews();
        shownSpan = span;
        rowsStale = false;
        LinearLayout line = null;
        for (int i = 0; i < holders.size(); i++) {
            View item = holders.get(i).itemView;
            if (item.getParent() != null)
                ((ViewGroup) item.getParent()).removeView(item);
            if (span == 1) {
                content.addView(item);
                continue;
            }
            if (i % span == 0) {
                line = new LinearLayout(getContext());
                line.setWeightSum(span);
                content.addView(line, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            FrameLayout cell = new FrameLayout(getContext());
            cell.addView(item);
            line.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /** Scrolls so that the row starts at the top; before the first layout, it waits for it. */
    void scrollToRow(int position) {
        List<ViewHolder> holders = recycler.holders;
        if (position < 0 || position >= holders.size())
            return;
        if (getHeight() == 0 || isLayoutRequested()) {
            pendingScrollPosition = position;
            requestLayout();
            return;
        }
        scrollTo(0, topOf(holders.get(position).itemView));
    }

    /** The first row that shows whole, or NO_POSITION when none does (or before layout). */
    int firstCompletelyVisibleRow() {
        if (getHeight() == 0)
            return NO_POSITION;
        int top = getScrollY() + getPaddingTop();
        int bottom = getScrollY() + getHeight() - getPaddingBottom();
        List<ViewHolder> holders = recycler.holders;
        for (int i = 0; i < holders.size(); i++) {
            View item = holders.get(i).itemView;
            if (item.getParent() == null)
                continue;
            int itemTop = topOf(item);
            if (itemTop >= top && itemTop + item.getHeight() <= bottom)
                return i;
        }
        return NO_POSITION;
    }

    /** The item's top in this view's scrolled content. */
    private int topOf(View item) {
        int y = 0;
        for (View v = item; v != this && v != null; v = (View) v.getParent())
            y += v.getTop();
        return y;
    }

    /** The data and the row views for it; the project's adapter extends it. */
    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> hosts = new ArrayList<>(1);

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Every RecyclerView showing this adapter fills its rows again (and adds or drops rows). */
        public final void notifyDataSetChanged() {
            // Refills at once, on the calling thread; the support library only marks the rows
            // changed and binds them at the next layout pass.
            for (RecyclerView view : new ArrayList<>(hosts))
                view.showRows();
        }
    }

    /** Holds one row view; the project's adapter extends it to keep the row's child views. */
    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null)
                throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        /** The item this row was last filled with, or NO_POSITION. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    /** Places the rows: how many share a line, and scrolling to a row. */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        /** Items per line. */
        int spanCount() {
            return 1;
        }

        /** Called when the RecyclerView it is set on is attached to a window. */
        public void onAttachedToWindow(RecyclerView view) {
        }

        /** Called when the RecyclerView it is set on is detached from its window. */
        public void onDetachedFromWindow(RecyclerView view, Recycler recycler) {
        }
    }

    /** Keeps the ViewHolders made for a RecyclerView, in item order, for refilling. */
    public static final class Recycler {
        final List<ViewHolder> holders = new ArrayList<>();
    }
}
