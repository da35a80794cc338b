// Stand-in for the support library's MenuItemCompat under its shrunk name "g": the same refresh
// spinner calls as MenuItemCompat.
package android.support.v4.view;

import android.view.MenuItem;

public final class g {
    private g() {
    }

    public static void b(MenuItem item) {
        MenuItemCompat.b(item);
    }

    public static void a(MenuItem item) {
        MenuItemCompat.a(item);
    }
}
