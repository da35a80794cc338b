/*
 * Builds the start screen from the app's own package info: every activity the manifest declares,
 * except this one, becomes a row titled by its label. The class names are kept in a list filled in
 * the same order as the titles, so a tapped row's position maps straight to the screen it opens.
 */
package com.ixlerel.dev6716.app167948;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen, and the parent that R.array.activity_000_classes names. It lists the audio
 * screens the manifest declares, by their titles, and opens the one tapped.
 */
public class StartActivity extends ListActivity {
    /**
     * Index i holds the class of the row at position i; it is filled only in onCreate, alongside
     * the titles.
     */
    private final List<String> screenClassNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<CharSequence> titles = new ArrayList<>();
        try {
            PackageManager packageManager = this.getPackageManager();
            for (ActivityInfo info : packageManager.getPackageInfo(this.getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities) {
                // Skipping this class keeps the start screen out of its own list, which keeps
                // titles and class names aligned.
                if (!info.name.equals(StartActivity.class.getName())) {
                    this.screenClassNames.add(info.name);
                    titles.add(info.loadLabel(packageManager));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always found.
        }
        // After the caught exception the adapter shows whatever titles were gathered, possibly
        // none.
        this.setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The position indexes screenClassNames directly, because titles and names were added
        // together.
        this.startActivity(new Intent().setClassName(this, this.screenClassNames.get(position)));
    }
}
