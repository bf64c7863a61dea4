package com.torralia.android.app.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.torralia.android.app.Host;
import com.torralia.android.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void homeShowsNineItems() {
        Host.locationServices(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridview);
        assertEquals(9, grid.getAdapter().getCount());
    }
}
