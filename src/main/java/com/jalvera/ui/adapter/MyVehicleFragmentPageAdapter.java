/*
 * Pager adapter with one MyVehicleFragment per integer in listStrings, created by newInstance from
 * that value; the list size sets the page count.
 */
package com.jalvera.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalvera.ui.fragment.MyVehicleFragment;

import java.util.List;

public class MyVehicleFragmentPageAdapter extends FragmentPagerAdapter {

	private List<Integer> listStrings;
	
	public MyVehicleFragmentPageAdapter(FragmentManager fm, List<Integer> listStrings) {
		super(fm);
		this.listStrings = listStrings;
	}

	@Override
	public int getCount() {
		return listStrings.size();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only for positions that have no fragment yet.
		return MyVehicleFragment.newInstance(listStrings.get(position));
	}
}
