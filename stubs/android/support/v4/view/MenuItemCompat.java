// Stand-in for the support library's MenuItemCompat, only the call the screens make: setActionView
// shows a view (their refresh spinner) in place of the menu item's icon, and null takes it away.
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public final class MenuItemCompat {
    private MenuItemCompat() {
    }

    public static MenuItem setActionView(MenuItem item, View view) {
        return item.setActionView(view);
    }
}
