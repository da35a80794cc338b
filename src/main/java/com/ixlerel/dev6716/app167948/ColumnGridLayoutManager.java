/*
 * Grid layout manager that, when ThemeUtils enables auto-fit columns, replaces the requested span
 * count with a column count from that count up to eight more. The count chosen is the one whose
 * column width comes closest to the reference width divided by the requested count. The count is
 * recomputed when the manager is attached, or after the first layout if the RecyclerView has no
 * width yet. The requested count is kept in a field by the setSpanCount override, while recomputed
 * counts go straight to the superclass, so they never overwrite it.
 */
package com.ixlerel.dev6716.app167948;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Weak, so the manager does not keep a detached RecyclerView alive. It is emptied on detach.
     */
    protected WeakReference<RecyclerView> recyclerViewRef;
    protected int spanCount;

    public ColumnGridLayoutManager(final Context context, final int spanCount) {
        super(context, spanCount);
        recyclerViewRef = new WeakReference<>(null);
    }

    /**
     * Returns the input unchanged when there is no view, its width is 0, or auto-fit is off.
     * Example: reference width 1200 and span count 3 give a desired width of 400. With a view
     * width of 2000, 3 columns differ by 266, 4 by 100, 5 by 0 and 6 by 67. The difference rose,
     * so the loop stops and the result is 5.
     */
    protected final int computeSpanCount(final int spanCount) {
        int result = spanCount;
        final RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView != null) {
            // A width of 0 means no layout has happened yet, so the input is returned for now and
            // a listener redoes the work later. Each such call adds another listener.
            if (recyclerView.getWidth() == 0)
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ColumnLayoutListener(recyclerView));
            else {
                final Context context = recyclerView.getContext();
                if (ThemeUtils.useAutoFitColumns(context)) {
                    final int desiredColumnWidth = ThemeUtils.getReferenceWidth(context) / spanCount;
                    int minValue = Integer.MAX_VALUE;
                    int lastValue = minValue;
                    for (int i = 0; i < 9; i++) {
                        final int numColumns = spanCount + i; /* a value between N and N+8 */
                        final int columnWidth = recyclerView.getWidth() / numColumns;
                        final int value = Math.abs(columnWidth - desiredColumnWidth);
                        if (value < minValue) {
                            result = numColumns;
                            minValue = value;
                        } else if (value > lastValue)
                            break; // the value will increase now, we have nothing to find anymore
                        lastValue = value;
                    }
                } else {
                    final int width = recyclerView.getWidth();
                }
            }
        }
        return result;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerViewRef = new WeakReference<>(recyclerView);
        // The stored requested count is used rather than the current span count, so repeated
        // recomputation does not compound. Calling super skips the override and leaves the field
        // untouched.
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }


    protected final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public ColumnLayoutListener(final RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            final View view = recyclerView;
            // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean), so older releases
            // use the deprecated name. Removing the listener first makes it one-shot.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            else
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // If the width is still 0 here, computeSpanCount registers a new listener and tries
            // again on the next layout.
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
