// Stand-in for the support library's LocalBroadcastManager: an in-process broadcast bus. A sent
// intent goes to every registered receiver whose IntentFilter matches it (action, type, data,
// categories), later, on the main thread, with the application context. Any thread may send.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {
    private static final String TAG = "LocalBroadcastManager";
    private static LocalBroadcastManager instance;

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;
        volatile boolean removed;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private final Context appContext;
    private final Handler mainHandler;
    private final List<Registration> registrations = new ArrayList<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /** One bus per application: a new application (as in a fresh test) gets a new, empty bus. */
    public static LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null)
            app = context;
        synchronized (LocalBroadcastManager.class) {
            // Unlike the support library, which keeps its first instance for the whole process, a
            // different application context here starts a new bus without the old registrations.
            if (instance == null || instance.appContext != app)
                instance = new LocalBroadcastManager(app);
            return instance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Registration(receiver, filter));
        }
    }

    /** Drops every registration of the receiver; broadcasts already queued skip it too. */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration r = registrations.get(i);
                if (r.receiver == receiver) {
                    r.removed = true;
                    registrations.remove(i);
                }
            }
        }
    }

    /** Returns whether any receiver matched; each matching receiver gets the intent once. */
    public boolean sendBroadcast(final Intent intent) {
        String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
        final List<Registration> targets = new ArrayList<>();
        synchronized (registrations) {
            for (Registration r : registrations) {
                if (r.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), TAG) < 0)
                    continue;
                // A receiver registered with several matching filters gets the intent once here,
                // where the support library delivers once per matching registration.
                boolean seen = false;
                for (Registration t : targets)
                    seen |= t.receiver == r.receiver;
                if (!seen)
                    targets.add(r);
            }
        }
        if (targets.isEmpty())
            return false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Registration r : targets)
                    if (!r.removed)
                        r.receiver.onReceive(appContext, intent);
            }
        });
        return true;
    }
}
