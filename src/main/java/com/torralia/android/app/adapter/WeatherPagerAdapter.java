/*
 * Backs a three-tab view pager holding the current conditions, forecast and radar fragments, in
 * that order. The page constants index both the fragment list and the title array. The typed
 * getters let a host reach a page's fragment directly.
 */
package com.torralia.android.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.torralia.android.app.R;
import com.torralia.android.app.ui.fragment.CurrentlyFragment;
import com.torralia.android.app.ui.fragment.ForecastFragment;
import com.torralia.android.app.ui.fragment.RadarFragment;
import com.torralia.android.app.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class WeatherPagerAdapter extends FragmentPagerAdapter {

	/**
	 * These indices must match the order in which the constructor adds the fragments.
	 */
	private static final int PAGE_CURRENTLY = 0;
	private static final int PAGE_FORECAST = 1;
    private static final int PAGE_RADAR = 2;

	private final List<Fragment> mFragments = new ArrayList<>();
	private final String[] mTitles;
	
	public WeatherPagerAdapter(FragmentManager fm) {
		super(fm);
		// Fragments are created once and held here; instantiateItem swaps in any the fragment manager
		// restores, so the typed getters return the instances the pager shows.
		mFragments.add(CurrentlyFragment.getInstance());
		mFragments.add(ForecastFragment.getInstance());
        mFragments.add(RadarFragment.getInstance());
		// The title array is read at the same positions, so it needs at least one entry per
		// fragment.
		mTitles = Utils.getStringArray(R.array.tabs_weather_titles);
	}

	public CurrentlyFragment getCurrentlyFragment() {
		return (CurrentlyFragment) mFragments.get(PAGE_CURRENTLY);
	}

	public ForecastFragment getForecastFragment() {
		return (ForecastFragment) mFragments.get(PAGE_FORECAST);
	}

    public RadarFragment getRadarFragment() {
        return (RadarFragment) mFragments.get(PAGE_RADAR);
    }

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass returns the fragment the manager already holds for this position, or
		// otherwise the one from getItem.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mFragments.set(position, fragment);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
