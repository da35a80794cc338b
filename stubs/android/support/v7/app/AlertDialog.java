// Stand-in for the support library's AlertDialog: a framework AlertDialog, and a Builder that
// collects the settings the screens make and applies them to a new dialog in create().
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Extends the framework AlertDialog, while the support library's AlertDialog is built on
 * AppCompatDialog and is not a framework AlertDialog.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private boolean cancelable = true;
        private CharSequence message;
        private View view;
        private int positiveTextId;
        private int negativeTextId;
        private DialogInterface.OnClickListener positive;
        private DialogInterface.OnClickListener negative;
        private DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Whether Back or a touch outside closes the dialog. */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveTextId = textId;
            positive = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeTextId = textId;
            negative = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        /** A new dialog with every setting made so far. */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            if (message != null)
                dialog.setMessage(message);
            if (view != null)
                dialog.setView(view);
            // A text ID of 0 leaves the button out here; the support library reads the text at
            // once in setPositiveButton or setNegativeButton, so ID 0 throws
            // Resources.NotFoundException there.
            if (positiveTextId != 0)
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(positiveTextId), positive);
            if (negativeTextId != 0)
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(negativeTextId), negative);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }
    }
}
