// Part of the stand-ins for the support library's AlertDialog builders (AlertDialog.Builder and
// the shrunk c.a_2 and c.a): the one shared implementation of their shrunk setters. It collects
// the settings and applies them to a framework AlertDialog of the builder's own dialog type.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.function.Function;

abstract class DialogBuilder<B extends DialogBuilder<B, D>, D extends android.app.AlertDialog> {
    private final Context context;
    /** Makes an empty dialog of this builder's type. */
    private final Function<Context, D> newDialog;
    private boolean cancelable = true;
    private CharSequence message;
    private View view;
    private DialogInterface.OnClickListener positive;
    private DialogInterface.OnClickListener negative;
    private DialogInterface.OnCancelListener cancelListener;

    DialogBuilder(Context context, Function<Context, D> newDialog) {
        this.context = context;
        this.newDialog = newDialog;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    /** The no-argument preset the screens call first: a dialog that Back or a touch outside closes. */
    public B a() {
        cancelable = true;
        return self();
    }

    /** setView. */
    public B a(View view) {
        this.view = view;
        return self();
    }

    /** The positive button, labelled with the system's "OK". */
    public B a(DialogInterface.OnClickListener listener) {
        positive = listener;
        return self();
    }

    /** The negative button, labelled with the system's "Cancel". */
    public B b(DialogInterface.OnClickListener listener) {
        negative = listener;
        return self();
    }

    /** setOnCancelListener. */
    public B a(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return self();
    }

    /** setMessage. */
    public B b(CharSequence message) {
        this.message = message;
        return self();
    }

    /** create: a new dialog with every setting made so far. */
    public D b() {
        D dialog = newDialog.apply(context);
        if (message != null)
            dialog.setMessage(message);
        if (view != null)
            dialog.setView(view);
        if (positive != null)
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(android.R.string.ok), positive);
        if (negative != null)
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(android.R.string.cancel), negative);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
