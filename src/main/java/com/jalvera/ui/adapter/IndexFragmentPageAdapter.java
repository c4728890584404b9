package com.jalvera.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One page per vehicle. A state adapter, because a new adapter with new fragments is set whenever
 * the vehicle list changes and must not get the old pages back from the FragmentManager.
 */
public class IndexFragmentPageAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;

	public IndexFragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
}
