// Stand-in for the support library's MenuItemCompat, only the two shrunk calls the screens make:
// b(item) shows a spinning progress wheel in place of the menu item's icon, a(item) takes it
// away again.
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

public final class MenuItemCompat {
    private MenuItemCompat() {
    }

    /** Starts the refresh spinner on the item. */
    public static void b(MenuItem item) {
        // A MenuItem does not expose its context. Setting a framework layout as the action view
        // inflates it with the menu's (themed) context, which then builds the spinner.
        item.setActionView(android.R.layout.simple_list_item_1);
        View probe = item.getActionView();
        if (probe == null)
            return; // a menu item that ignores action views: the icon stays
        ProgressBar spinner = new ProgressBar(probe.getContext());
        spinner.setIndeterminate(true);
        item.setActionView(spinner);
    }

    /** Stops the spinner; the item shows its icon again. */
    public static void a(MenuItem item) {
        item.setActionView(null);
    }
}
