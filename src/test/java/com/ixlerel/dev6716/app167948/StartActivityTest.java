package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;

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
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("City Sounds", list.getItemAtPosition(0).toString());
    }
}
