// Stand-in for the ad network's banner and content ads, which the screens load into their
// contentAdLayout: here no ad is loaded and nothing is shown.
package com.ixlerel.dev6716.app167948;

import android.app.Activity;
import android.widget.LinearLayout;

final class AdManager {
    private AdManager() {
    }

    /** Would load an ad into the layout; shows nothing. */
    static void loadAd(Activity activity, LinearLayout adLayout) {
    }

    /** Would refresh the ads when a screen starts again; does nothing. */
    static void refresh() {
    }
}
