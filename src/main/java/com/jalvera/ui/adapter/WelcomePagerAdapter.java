/*
 * Fragment pager over a given list whose page count is the separate count argument, not the list's
 * size; count must not exceed the list size, or getItem throws an IndexOutOfBoundsException.
 */
package com.jalvera.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages the given fragments; count says how many of them are shown.
 */
public class WelcomePagerAdapter extends FragmentPagerAdapter {

	private int count;
	private List<Fragment> fragments;

	public WelcomePagerAdapter(FragmentManager fm, int count, List<Fragment> fragments) {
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
