/*
 * Static helpers that read single values from a context's theme through obtainStyledAttributes,
 * recycling each TypedArray right after its lookup. Two further helpers size the grids. Screens
 * call them to colour views and pick column widths.
 */
package com.ixlerel.dev6716.app167948;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

/**
 * Theme and layout values shared by the screens.
 */
final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The colour a theme attribute of the context gives (a colour or a colour list's default),
     * or -1 when the theme has none.
     */
    static int getAttrColor(final Context context, final int attr) {
        final TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        // The fallback -1 has the same bits as opaque white (0xFFFFFFFF).
        final int color = values.getColor(0, -1);
        // Values must be read before recycle, which hands the array back to the framework.
        values.recycle();
        return color;
    }

    /**
     * The resource a theme attribute of the context names, such as a style, or 0 when none.
     */
    static int getAttrResourceId(final Context context, final int attr) {
        final TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        final int resId = values.getResourceId(0, 0);
        values.recycle();
        return resId;
    }

    /**
     * The context with the theme laid over its own, e.g. the toolbar theme.
     */
    static Context getThemedContext(final Context context, final int themeRes) {
        // A new wrapper each call; the given context is left unchanged.
        return new ContextThemeWrapper(context, themeRes);
    }

    /**
     * The primary text colour of the context's theme.
     */
    static int getTextColor(final Context context) {
        return getAttrColor(context, android.R.attr.textColorPrimary);
    }

    /**
     * The active colour dimmed as the context's theme dims disabled things (its disabledAlpha),
     * for an indicator whose mode is off.
     */
    static int getInactiveColor(final Context context, final int activeColor) {
        final TypedArray values = context.obtainStyledAttributes(new int[] {android.R.attr.disabledAlpha});
        // 0.5 applies when the theme does not define disabledAlpha.
        final float alpha = values.getFloat(0, 0.5f);
        values.recycle();
        // Only alpha is scaled: an opaque colour (alpha 255) with disabledAlpha 0.5 gets alpha
        // round(127.5) = 128, keeping its red, green and blue.
        return Color.argb(Math.round(Color.alpha(activeColor) * alpha), Color.red(activeColor),
                Color.green(activeColor), Color.blue(activeColor));
    }

    /**
     * Grids fit their column count to the width they get.
     */
    static boolean useAutoFitColumns(final Context context) {
        // The context is not consulted; every screen gets the same answer.
        return true;
    }

    /**
     * The width, in pixels, that a grid's requested column count is meant for: the screen's
     * smallest width, so a wider screen gets more columns of about the same width.
     */
    static int getReferenceWidth(final Context context) {
        final Resources resources = context.getResources();
        // Dp are converted to pixels: smallestScreenWidthDp 360 at density 3.0 gives 1080 pixels,
        // the same in either orientation.
        return Math.round(resources.getConfiguration().smallestScreenWidthDp
                * resources.getDisplayMetrics().density);
    }
}
