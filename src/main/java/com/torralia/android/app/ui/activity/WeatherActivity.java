/*
 * Shows weather pages in a swipeable pager under a sliding tab strip, and lets its pages turn
 * swiping on or off. onCreate finds the views, then setWidgets attaches the adapter to the pager
 * before handing the pager to the tab layout. onStart and onStop start and stop the inherited
 * manager.
 */
package com.torralia.android.app.ui.activity;

import android.os.Bundle;

import com.torralia.android.app.R;
import com.torralia.android.app.adapter.WeatherPagerAdapter;
import com.torralia.android.app.utility.Utils;
import com.torralia.android.app.view.CustomViewPager;
import com.torralia.android.app.view.SlidingTabLayout;

public class WeatherActivity extends BaseActivity {

    private static final String TAG = WeatherActivity.class.getSimpleName();

    // Widgets
    private SlidingTabLayout mLayoutTabs;
    private CustomViewPager mViewPager;
    private WeatherPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidgets();
        setWidgets();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_weather;
    }

    @Override
    protected void onStart() {
        super.onStart();
        startManager(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopManager();
    }

    /**
     * Initialize widgets
     */
    private void initWidgets() {
        mLayoutTabs = (SlidingTabLayout) findViewById(R.id.layout_tabs);
        mViewPager = (CustomViewPager) findViewById(R.id.viewPager);
    }

    /**
     * Set widgets
     */
    private void setWidgets() {
        // Styles the tab strip: a semi-white selection indicator and a custom tab view whose title
        // goes into R.id.title.
        mLayoutTabs.setSelectedIndicatorColors(Utils.getColor(R.color.semi_white));
        mLayoutTabs.setCustomTabView(R.layout.tab_custom_view, R.id.title);
        // View pager adapter
        mPagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mLayoutTabs.setViewPager(mViewPager);
    }

    /**
     * Enable or disable swiping between pages
     *
     * @param enable - True/False
     */
    public void updateSwipe(boolean enable) {
        if (mViewPager != null) {
            mViewPager.setPagingEnabled(enable);
        }
    }
}
