package com.ixlerel.dev6716.app167948;

import android.content.Context;
import android.content.res.Resources;

/**
 * Theme and layout values shared by the screens.
 */
final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * Grids fit their column count to the width they get.
     */
    static boolean useAutoFitColumns(final Context context) {
        return true;
    }

    /**
     * The width, in pixels, that a grid's requested column count is meant for: the screen's
     * smallest width, so a wider screen gets more columns of about the same width.
     */
    static int getReferenceWidth(final Context context) {
        final Resources resources = context.getResources();
        return Math.round(resources.getConfiguration().smallestScreenWidthDp
                * resources.getDisplayMetrics().density);
    }
}
