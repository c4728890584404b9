/*
 * Pages through the user's vehicles, one fragment per vehicle ID, with a tab strip above the
 * pager. onCreate collects the IDs from M.vehicle.listVehicles() and hands them to
 * MyVehicleFragmentPageAdapter. It then builds one tab per vehicle in initTopBar, and only after
 * that attaches the adapter and registers itself as the page listener. Tab clicks move the pager,
 * and onPageSelected moves the highlight, with selectedView remembering the highlighted tab so it
 * can be cleared.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.M;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.ui.R;
import com.jalvera.ui.adapter.MyVehicleFragmentPageAdapter;
import com.jalvera.ui.core.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class VehicleInfoActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener {
	private MyVehicleFragmentPageAdapter mAdapter;

	@ViewInject(R.id.top_bar)
	LinearLayout topBar;

	@ViewInject(R.id.back_text)
	TextView backText;

	@ViewInject(R.id.title_text)
	TextView titleText;

	@ViewInject(R.id.viewpager)
	ViewPager mViewPager;

	/**
	 * Number of vehicles, and so of pages and tabs.
	 */
	private int dataSize;
	private Context mContext;
	/**
	 * Tab currently highlighted; set only by changeViewSelected.
	 */
	private View selectedView;

    @OnClick(R.id.back_text)
    public void backClick(View view){ finish(); }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terminal_info);
		ViewUtils.inject(this);
		titleText.setText(getResources().getString(R.string.vehicle_info));
		mContext = this;
		FragmentManager fm = getSupportFragmentManager();

		// IDs keep the listVehicles order, so page i matches tab child i.
		List<Integer> vehicleIDs = new ArrayList<>();
		for(Vehicle v : M.vehicle.listVehicles()){
			vehicleIDs.add(v.getVehicleID());
		}

		mAdapter = new MyVehicleFragmentPageAdapter(fm, vehicleIDs);
		dataSize = vehicleIDs.size();
		initTopBar();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// position indexes the tab children directly because tabs were added in page order; with
		// one vehicle the bar is hidden and nothing changes.
		if (dataSize > 1) {
			View child = topBar.getChildAt(position);
			if (selectedView != null)
				changeViewSelected(0, selectedView);
			changeViewSelected(1, child);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 执行了哪些操作
	 * 1、添加多少个内容子项
	 * 2、设置云头栏的子项除了布局样式，加了点击事件，加了编号
	 * 3、控制默认选择第一个并显示内容，并记录下，方便选择对比切换操作
	 */
	private void initTopBar() {
		//绘制对应数量的试图对象
		for (int i = 1; i <= dataSize; i++) {
			// Passing topBar as the root attaches each item, so dataSize 3 yields children 0 to 2.
			getLayoutInflater().inflate(
					R.layout.activity_terminal_top_item, topBar);
		}
		
		// With zero vehicles no tabs are added and the bar stays visible but empty.
		if (dataSize == 1) {
			topBar.setVisibility(View.GONE);

		} else {
			for (int j = 0; j < topBar.getChildCount(); j++) {
				TextView textView = (TextView) topBar.getChildAt(j).findViewById(R.id.text_view);
				//设置点击事件
				final int finalJ = j;
				topBar.getChildAt(j).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mViewPager.setCurrentItem(finalJ);
					}
				});
				//根据编号填充对应的内容项对象
				switch (j+1) {
				// The first tab starts highlighted, which also sets selectedView; only the first
				// four tabs get labels, and later ones keep the layout's text.
				case 1:
					changeViewSelected(1, topBar.getChildAt(j));
					textView.setText("爱车一");
					break;
				case 2:
					textView.setText("爱车二");
					break;
				case 3:
					textView.setText("爱车三");
					break;
				case 4:
					textView.setText("爱车四");
					break;

				}

			}
		}
	}

	/**
	 * 切换已经选中的与当前对象操作
	 * @param type
	 * @param view
	 */
	private void changeViewSelected(int type, View view) {
		// Type 0 removes the highlight; any other value highlights the view and records it as
		// selectedView.
		TextView textView = (TextView) view.findViewById(R.id.text_view);
		if (type == 0) {
			view.findViewById(R.id.blue_line).setVisibility(View.GONE);
			textView.setTextColor(getResources().getColor(R.color.black));
		} else  {
			view.findViewById(R.id.blue_line).setVisibility(View.VISIBLE);
			textView.setTextColor(getResources().getColor(R.color.title_color));
			selectedView = view;
		}
	}
}
