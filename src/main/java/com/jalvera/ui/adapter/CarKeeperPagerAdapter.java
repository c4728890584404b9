package com.jalvera.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages the given fragments of the car-keeper tab, as WelcomePagerAdapter does.
 */
public class CarKeeperPagerAdapter extends WelcomePagerAdapter {

	public CarKeeperPagerAdapter(FragmentManager fm, int count, List<Fragment> fragments) {
		super(fm, count, fragments);
	}
}
