// Stand-in for the support library's LocalBroadcastManager under its shrunk name "c" (one
// playlist manager calls it so): a handle on the same in-process bus as LocalBroadcastManager.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

public final class c {
    private final LocalBroadcastManager bus;

    private c(LocalBroadcastManager bus) {
        this.bus = bus;
    }

    /** getInstance under its shrunk name. */
    public static c a(Context context) {
        return new c(LocalBroadcastManager.getInstance(context));
    }

    /** sendBroadcast under its shrunk name. */
    public boolean a(Intent intent) {
        return bus.sendBroadcast(intent);
    }
}
