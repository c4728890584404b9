/*
 * Pager adapter that gives one MessageCenterFragment per entry of types, built by newInstance from
 * that entry; the page count is the list size.
 */
package com.jalvera.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalvera.ui.fragment.MessageCenterFragment;

import java.util.List;

public class MessageCenterFragmentPageAdapter extends FragmentPagerAdapter {

	private List<Integer> types;
	
	public MessageCenterFragmentPageAdapter(FragmentManager fm, List<Integer> types) {
		super(fm);
		this.types = types;
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only for positions that have no fragment yet.
		return MessageCenterFragment.newInstance(types.get(position));
	}
}
