/*
 * Finds the app's label: resolve gives its string resource id from the application info, and
 * getName turns that id into text.
 */
package com.ixlerel.dev6716.app167948;

import android.content.Context;

/**
 * The app's label, which the share text names when no track is playing.
 */
final class AppColors {

    private AppColors() {
    }

    /**
     * The string resource of the app's label, or -1 when the label is not a resource.
     */
    static int resolve(final Context context) {
        // labelRes is 0 when the manifest label is a literal string rather than a resource, so 0
        // becomes -1; getString(-1) would throw, so getName needs a real id.
        final int labelRes = context.getApplicationInfo().labelRes;
        return labelRes != 0 ? labelRes : -1;
    }

    /**
     * The text of the label that resolve gave.
     */
    static String getName(final Context context, final int id) {
        return context.getString(id);
    }
}
