package com.ixlerel.dev6716.app167948;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A {@link RecyclerView} that releases its adapter when detached from its window.
 */

public class DetachingRecyclerView extends RecyclerView {


    public DetachingRecyclerView(final Context context) {
        super(context);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs the normal detach first, then clears the adapter; passing true removes and recycles the
     * current child views, as any adapter swap does.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drop the adapter so it no longer holds on to this view's children.
        swapAdapter(null, true);
    }


}
