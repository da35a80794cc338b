// Stand-in for the support library's AlertDialog: a framework AlertDialog, and a Builder that
// offers the real setter names some screens write next to the shrunk ones (see DialogBuilder).
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends DialogBuilder<Builder, AlertDialog> {
        public Builder(Context context) {
            super(context, AlertDialog::new);
        }

        public Builder setMessage(CharSequence message) {
            return b(message);
        }

        public Builder setView(View view) {
            return a(view);
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            return a(listener);
        }

        public AlertDialog create() {
            return b();
        }
    }
}
