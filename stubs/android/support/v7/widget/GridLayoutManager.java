// Stand-in for the support library's GridLayoutManager: spanCount items per line, equal widths.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private int spanCount;

    /** Goes through setSpanCount, so a subclass's override sees the first count too. */
    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        setSpanCount(spanCount);
    }

    /** Lines up the rows of the RecyclerView again with the new count. */
    public void setSpanCount(int spanCount) {
        if (spanCount < 1)
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        this.spanCount = spanCount;
        if (recyclerView != null)
            recyclerView.showRows();
    }

    @Override
    int spanCount() {
        return spanCount;
    }
}
