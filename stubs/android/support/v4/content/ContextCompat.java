// Stand-in for the support library's ContextCompat: permission check and foreground-service start
// on top of the framework Context.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class ContextCompat {
    private ContextCompat() {
    }

    /** 0 (PackageManager.PERMISSION_GRANTED) when this app holds the permission, else -1. */
    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23, unlike the support library, which also works on older releases.
        return context.checkSelfPermission(permission);
    }

    /** Before Android 8.0 there are no foreground-service starts, so a plain start is used. */
    public static void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }
}
