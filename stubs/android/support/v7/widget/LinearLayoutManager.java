// Stand-in for the support library's LinearLayoutManager: one item per line, top to bottom, with
// scrolling to a row and finding the first whole row of the RecyclerView it is set on.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    /** Brings the row to the top of the list (after the first layout, if there was none yet). */
    public void scrollToPosition(int position) {
        // Puts the row at the top; the support library scrolls only enough to show it.
        if (recyclerView != null)
            recyclerView.scrollToRow(position);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.firstCompletelyVisibleRow();
    }
}
