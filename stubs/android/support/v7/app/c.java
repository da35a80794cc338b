// Stand-in for the support library's AlertDialog under its shrunk name "c", with its Builder under
// the two shrunk names the screens write, a_2 and a. Both builders share DialogBuilder.
package android.support.v7.app;

import android.content.Context;

public class c extends AlertDialog {

    protected c(Context context) {
        super(context);
    }

    public static class a_2 extends DialogBuilder<a_2, c> {
        public a_2(Context context) {
            super(context, c::new);
        }
    }

    public static class a extends DialogBuilder<a, c> {
        public a(Context context) {
            super(context, c::new);
        }
    }
}
