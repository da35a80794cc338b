/*
 * Gives every audio screen the same start-up order and up navigation, with the screen filling in
 * the abstract hooks. onCreate asks the screen for its layout, then shows the up button only when
 * isParentReachable agrees. onPostCreate runs after the screen's own onCreate has returned, so the
 * colour and ad hooks find the screen's views already made. The up item and
 * ParentReachabilityChecker both read entry 0 of getParentClassNamesArray, so the button, the
 * check and the target always name one class.
 */
package com.ixlerel.dev6716.app167948;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * The base of the audio screens. onCreate sets the screen's content through the setContentView()
 * hook and sets up the toolbar, which is the theme's action bar: it shows the title, and the up
 * button leads to the screen's parent (the first of getParentClassNamesArray) when that is
 * reachable. Once the screen's own onCreate has run, the base hands it the toolbar colours and
 * then, after the first layout, lets it load its delayed ads.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether a screen's parent can be opened: the first class its
     * getParentClassNamesArray names is an activity of this app.
     */
    public static class ParentReachabilityChecker {

        /**
         * The theme name plays no part: the app has one theme.
         */
        public boolean isReachable(Activity activity, String themeName) {
            // The cast only works for screens that extend this class. An empty array means there
            // is no parent, and the length test ends the check before parents[0] is read.
            String[] parents = ((AndromoActivity) activity).getParentClassNamesArray();
            // setClassName with this context uses the app's own package, so resolveActivity
            // returns null when no activity of this app has that class name.
            return parents.length > 0 && activity.getPackageManager()
                    .resolveActivity(new Intent().setClassName(activity, parents[0]), 0) != null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the abstract no-argument hook declared below, not Activity's setContentView(int).
        setContentView();
        if (isToolbarEnabled()) {
            // The up handler below tests the same isParentReachable, so the button is shown
            // exactly when pressing it can open the parent.
            getActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    /**
     * The screen has made its views (the music controls among them), so it can take the toolbar
     * colours: the theme's colorPrimary as background, and -1 as foreground, which tells the
     * screen to take it from its toolbar theme. The delayed ads follow once the views are laid
     * out.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onToolbarSwatchReady(ThemeUtils.getAttrColor(this, R.attr.colorPrimary), -1);
        // A runnable posted to the decor view runs later on the main thread, after the first
        // layout pass that is already queued, so the ad views are measured before they load.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    /**
     * The up button starts the parent screen on top of the task, or brings it back there, and
     * closes this one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing parent in the task to the top and
            // finishes the screens above it, instead of stacking a second copy.
            startActivity(new Intent().setClassName(this, getParentClassNamesArray()[0])
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            // finish closes this screen, so Back from the parent does not return to it.
            finish();
            return true;
        }
        // Other items, and the home item when no parent resolves, go to the framework's handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ends the screen's onCreateOptionsMenu: the menu shows. withCommonItems asks for the base's
     * own items; the app has none, and every screen passes false.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean withCommonItems) {
        // The inflater and the flag are both ignored; only the menu is passed to the framework.
        return super.onCreateOptionsMenu(menu);
    }

    protected void setToolbarTitle(int stringRes) {
        setTitle(stringRes);
    }

    /**
     * Called once the screen is laid out; the screens load their ads here. The base has none.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Sets the screen's layout; called from onCreate.
     */
    protected abstract void setContentView();

    /**
     * The toolbar colours, -1 for none; called after the screen's onCreate.
     */
    protected abstract void onToolbarSwatchReady(int bgColor, int fgColor);

    /**
     * The class names of the screens that up navigation may lead to.
     */
    public abstract String[] getParentClassNamesArray();

    /**
     * ParentReachabilityChecker.isReachable gives one way to compute this from
     * getParentClassNamesArray.
     */
    protected abstract boolean isParentReachable();

    /**
     * When this is false, onCreate leaves the action bar's up button as the theme set it.
     */
    protected abstract boolean isToolbarEnabled();

    /**
     * For analytics, which this app does not send.
     */
    protected abstract String getActivityTitleForAnalytics();

    /**
     * For analytics, which this app does not send.
     */
    protected abstract String getActivityTypeForAnalytics();

    /**
     * Whether the screen colours the window itself; the base leaves the window to the theme.
     */
    protected abstract boolean getHandleCustomWindowColor();

    /**
     * Whether the screen shows one item of a list; the base treats all screens alike.
     */
    protected abstract boolean isDetailActivity();
}
