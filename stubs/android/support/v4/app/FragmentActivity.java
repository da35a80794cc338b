// Stand-in for the support library's FragmentActivity: only the "custom non-configuration
// instance" pair, kept across a configuration change through the framework's
// onRetainNonConfigurationInstance / getLastNonConfigurationInstance.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    /** Wraps the subclass's object, so that what the framework hands back is known to be ours. */
    private static final class Retained {
        final Object custom;

        Retained(Object custom) {
            this.custom = custom;
        }
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        Object custom = onRetainCustomNonConfigurationInstance();
        return custom == null ? null : new Retained(custom);
    }

    /** Override to keep an object across a configuration change; null keeps nothing. */
    public Object onRetainCustomNonConfigurationInstance() {
        return null;
    }

    /** The object the previous instance returned from onRetainCustomNonConfigurationInstance. */
    public Object getLastCustomNonConfigurationInstance() {
        Object last = getLastNonConfigurationInstance();
        return last instanceof Retained ? ((Retained) last).custom : null;
    }
}
