package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void listsScreens() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        ListView list = activity.getListView();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.append(list.getAdapter().getItem(i)).append('\n');
        assertTrue(titles.toString().contains("Forest Sounds\n"));
    }
}
