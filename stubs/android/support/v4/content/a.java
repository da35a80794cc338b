// Stand-in for the support library's ContextCompat under its shrunk name "a" (one screen calls
// it so); the same permission check as ContextCompat.
package android.support.v4.content;

import android.content.Context;

public final class a {
    private a() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
