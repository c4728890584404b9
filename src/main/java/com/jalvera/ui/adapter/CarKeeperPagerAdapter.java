package com.jalvera.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages the given fragments; count says how many of them are shown.
 */
public class CarKeeperPagerAdapter extends FragmentPagerAdapter {

	private int count;
	private List<Fragment> fragments;

	public CarKeeperPagerAdapter(FragmentManager fm, int count, List<Fragment> fragments) {
		super(fm);
		this.count = count;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
}
