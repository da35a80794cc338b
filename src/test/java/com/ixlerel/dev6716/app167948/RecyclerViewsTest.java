/*
 * Tests two RecyclerView helpers inside a bare activity. ColumnGridLayoutManager turns a requested
 * column count into a fitted one from the view's real width, and DetachingRecyclerView lets go of
 * its adapter when removed. The layout is run by idling the main looper, and the fitted count is
 * read through reflection because the requested count stays in its own field.
 */
package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Reference width 400 px (smallest width 400dp at mdpi) over 2 columns: 200 px; 1000 px fit 5,
     * also when the list is attached again. The requested count stays 2.
     */
    @Test
    @Config(qualifiers = "w400dp-h800dp-mdpi")
    public void columnGridFitsColumnsOfReferenceWidth() {
        RecyclerView list = new RecyclerView(activity);
        ColumnGridLayoutManager grid = new ColumnGridLayoutManager(activity, 2);
        list.setLayoutManager(grid);
        // At mdpi 1000 px is 1000 dp; with 200 per column that gives 1000 / 200 = 5.
        activity.setContentView(list, new ViewGroup.LayoutParams(1000, 600));
        shadowOf(Looper.getMainLooper()).idle();
        // The count used for layout is read from GridLayoutManager by reflection, while
        // grid.spanCount keeps the requested value.
        assertEquals(5, (int) ReflectionHelpers.callInstanceMethod(GridLayoutManager.class, grid, "spanCount"));
        activity.setContentView(new View(activity));
        // Swapping in another view detaches the list, and setting it again reattaches it, so the
        // same fit must come out on every attach.
        activity.setContentView(list, new ViewGroup.LayoutParams(1000, 600));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, (int) ReflectionHelpers.callInstanceMethod(GridLayoutManager.class, grid, "spanCount"));
        assertEquals(2, grid.spanCount);
    }

    @Test
    public void detachingRecyclerViewDropsAdapterOnDetach() {
        DetachingRecyclerView list = new DetachingRecyclerView(activity);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Never asked for views, because the adapter reports zero items.
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        });
        activity.setContentView(list);
        // Replacing the content detaches the list, which must then have dropped its adapter.
        activity.setContentView(new View(activity));
        assertNull(list.getAdapter());
    }
}
