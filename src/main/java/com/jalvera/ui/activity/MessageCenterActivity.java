/*
 * Shows the message center as a ViewPager with one fragment page per alert message type, built by
 * MessageCenterFragmentPageAdapter from a list of types, above a row of tab views in topBar.
 * onCreate wires each tab's click to the page at its index and registers the activity as page
 * listener, so onPageSelected recolors the tabs on every page change.
 */
package com.jalvera.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.module.IAlertMessageModule;
import com.jalvera.ui.R;
import com.jalvera.ui.adapter.MessageCenterFragmentPageAdapter;
import com.jalvera.ui.core.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心: one page per message type (alarm, notify, push), with a tab each in topBar; tab j pairs
 * with page j.
 */
public class MessageCenterActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

	@ViewInject(R.id.title_text)
	TextView titleText;
	@ViewInject(R.id.viewpager)
	ViewPager mViewPager;
	@ViewInject(R.id.top_bar)
	LinearLayout topBar;

	@OnClick(R.id.back_text)
	public void backClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_center);
		// Must run after setContentView, because the injected fields are looked up in the inflated
		// layout; until then titleText and the others are null.
		ViewUtils.inject(this);
		titleText.setText("消息中心");

		List<Integer> types = new ArrayList<Integer>();
		// The order here is the page order: page 0 alarms, 1 notifications, 2 push, each matching
		// the tab at the same index in topBar.
		types.add(IAlertMessageModule.T_ALARM);
		types.add(IAlertMessageModule.T_NOTIFY);
		types.add(IAlertMessageModule.T_PUSH);
		mViewPager.setAdapter(new MessageCenterFragmentPageAdapter(getSupportFragmentManager(), types));
		mViewPager.setOnPageChangeListener(this);

		// finalJ copies j because the anonymous listener can only capture a final variable.
		for (int j = 0; j < topBar.getChildCount(); j++) {
			final int finalJ = j;
			topBar.getChildAt(j).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mViewPager.setCurrentItem(finalJ);
				}
			});
		}
		// No page-selected event fires for the first page, so page 0's highlight is set by hand.
		onPageSelected(0);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Highlights the tab of the shown page.
	 */
	@Override
	public void onPageSelected(int position) {
		// Every child of topBar is cast to TextView, so the bar must hold only TextViews; the
		// selected one gets title_color and the rest black.
		for (int j = 0; j < topBar.getChildCount(); j++) {
			((TextView) topBar.getChildAt(j)).setTextColor(getResources().getColor(
					j == position ? R.color.title_color : R.color.black));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
