/*
 * Shows a day-by-day track pager over the loaded dates, with five date tabs and a calendar button
 * for jumping to a chosen day. listDate holds date strings newest first, so pager position p shows
 * listDate index totalSize - 1 - p and the last page is today. initDate appends batches of
 * dataSize days going backwards from the shared calendar. onPageSelected loads another batch when
 * the user nears the oldest page, and changeTitleBar relabels the tabs around the current page.
 * Tab clicks and the calendar result both map a date string back to a pager position.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.ui.R;
import com.jalvera.ui.adapter.TrackFragmentPageAdapter;
import com.jalvera.ui.constants.Constants;
import com.jalvera.ui.core.BaseFragmentActivity;
import com.jalvera.ui.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TrackActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener {

	@ViewInject(R.id.back_text)
	TextView backText;
	@ViewInject(R.id.title_text)
	TextView titleText;
	@ViewInject(R.id.viewpager)
	ViewPager mViewPager;
	@ViewInject(R.id.dayOneTextView)
	TextView dayOneTextView;
	@ViewInject(R.id.dayTwoTextView)
	TextView dayTwoTextView;
	@ViewInject(R.id.dayThreeTextView)
	TextView dayThreeTextView;
	@ViewInject(R.id.dayFourTextView)
	TextView dayFourTextView;
	@ViewInject(R.id.dayFiveTextView)
	TextView dayFiveTextView;
	@ViewInject(R.id.dayFour)
	LinearLayout dayFour;
	@ViewInject(R.id.dayFive)
	LinearLayout dayFive;
	@ViewInject(R.id.edit_image_view)
	ImageView editImageView;

	/**
	 * Number of days appended per initDate call, and the page offset used after each reload.
	 */
	private int dataSize = 365;

	private TrackFragmentPageAdapter mAdapter;
	private LayoutInflater layoutInflater;
	private Context mContext;

	/**
	 * Kept across initDate calls so each batch continues one day before the last date already
	 * added.
	 */
	private Calendar calendar;

	List<String> listDate;
	private int totalSize;

	/**
	 * Date string of the first day ever formatted, which is the current date. It is set once and
	 * used to label that day's tab.
	 */
	private String today;

	@OnClick(R.id.dayOne)
	public void dayOneClick(View v) {
		selectClickDate(dayOneTextView);
	}

	@OnClick(R.id.dayTwo)
	public void dayTwoClick(View v) {
		selectClickDate(dayTwoTextView);
	}

	@OnClick(R.id.dayThree)
	public void dayThreeClick(View v) {
		selectClickDate(dayThreeTextView);
	}

	@OnClick(R.id.dayFour)
	public void dayFourClick(View v) {
		selectClickDate(dayFourTextView);
	}

	@OnClick(R.id.dayFive)
	public void dayFiveClick(View v) {
		selectClickDate(dayFiveTextView);
	}

	@OnClick(R.id.edit_image_view)
	public void editImageViewClick(View v) {
		startActivityForResult(new Intent(mContext, CalendarActivity.class), Constants.REQUEST_CALENDAR);
	}

	@OnClick(R.id.back_layout)
	public void backClick(View v) {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_track);

		ViewUtils.inject(this);

		layoutInflater = this.getLayoutInflater();

		mContext = this;

		titleText.setText(getResources().getString(R.string.locus));
		editImageView.setVisibility(View.VISIBLE);
		editImageView.setBackgroundResource(R.drawable.calendar);

		mContext = this;

		calendar = Calendar.getInstance();
		listDate = new ArrayList<String>();
		initDate();

		mAdapter = new TrackFragmentPageAdapter(getSupportFragmentManager(),
				listDate);
		mViewPager.setAdapter(mAdapter);
		// Starts on the newest page, today; with 365 dates that is position 364.
		mViewPager.setCurrentItem(listDate.size() - 1);
		mViewPager.setOnPageChangeListener(this);
		// The listener is registered after setCurrentItem, so the starting tabs are drawn here;
		// 365 - 364 == 1 selects the today branch.
		changeTitleBar(dataSize - 1);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	// 根据滑动页更新顶部Tab
	@Override
	public void onPageSelected(int position) {
		changeTitleBar(position);
		// Reaching one of the two oldest pages loads 365 more days and rebuilds the adapter. The old
		// page 0 (index 364) then sits at 730-364-1 = 365 = dataSize + 0, so the same date stays on
		// screen, and selecting it there draws the title bar.
		if (position <= 1) {
			initDate();
			mAdapter = new TrackFragmentPageAdapter(getSupportFragmentManager(),
					listDate);
			mViewPager.setAdapter(mAdapter);
			mViewPager.setCurrentItem(dataSize + position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 初始化日期，从当前日期开始，向前推365，即一年
	 */
	private void initDate() {
		for (int i = 0; i < dataSize; i++) {

			// The yyyy-MM-dd format means setTextView's substring(5) leaves just the month and
			// day.
			String dateStr = new SimpleDateFormat("yyyy-MM-dd")
					.format(calendar.getTime());
			listDate.add(dateStr);
			if (StringUtils.isEmpty(today)) {
				today = dateStr;
			}
			// Stepping back one day per entry keeps listDate strictly newest first.
			calendar.add(Calendar.DATE, -1);
		}
		totalSize = listDate.size();
	}

	/**
	 * 标题重置
	 *
	 * @param position
	 */
	private void changeTitleBar(int position) {
		// Tab three is the current page; tabs one and two are two and one days earlier, four and
		// five are one and two days later. Near today the later tabs are hidden: the page before
		// today hides five, and today's page hides four and five. The two oldest pages have no two
		// earlier days loaded yet; their tabs are drawn once onPageSelected has loaded more.
		if (position <= 1) {
			return;
		} else if (totalSize - position == 2) {
			dayFive.setVisibility(View.GONE);
			dayFour.setVisibility(View.VISIBLE);
			// Example: at position 363 of 365, tabs one to four take list indices 3, 2, 1 and 0,
			// and the last of these is today.
			setTextView(dayOneTextView, totalSize + 1 - position);
			setTextView(dayTwoTextView, totalSize - position);
			setTextView(dayThreeTextView, totalSize - 1 - position);
			setTextView(dayFourTextView, totalSize - 2 - position);
		} else if (totalSize - position == 1) {
			dayFive.setVisibility(View.GONE);
			dayFour.setVisibility(View.GONE);
			setTextView(dayOneTextView, totalSize + 1 - position);
			setTextView(dayTwoTextView, totalSize - position);
			dayThreeTextView.setText("今天");
			dayThreeTextView.setTag(totalSize - position - 1);
		} else {
			dayFive.setVisibility(View.VISIBLE);
			dayFour.setVisibility(View.VISIBLE);
			setTextView(dayOneTextView, totalSize + 1 - position);
			setTextView(dayTwoTextView, totalSize - position);
			setTextView(dayThreeTextView, totalSize - 1 - position);
			setTextView(dayFourTextView, totalSize - 2 - position);
			setTextView(dayFiveTextView, totalSize - 3 - position);
		}
	}

	/**
	 * position here is a listDate index, not a pager position. The tag keeps the full date string
	 * so selectClickDate can look it up.
	 */
	private void setTextView(TextView textView, int position) {
		if (today.equals(listDate.get(position))) {
			textView.setText("今天");
		} else {
			textView.setText(listDate.get(position).substring(5));
		}
		textView.setTag(listDate.get(position));
	}

	private void selectClickDate(TextView textView) {
		// Converts the tab's date back to its list index and then to a pager position; for
		// example, index 2 of 365 gives page 362.
		int index = listDate.indexOf(textView.getTag().toString());
		if (index < 0) {
			return;
		}
		changeTitleBar(totalSize - index - 1);
		mViewPager.setCurrentItem(totalSize - index - 1);
	}

	private void selectDate(String date) {
		int index = listDate.indexOf(date);
		// A date outside the loaded days is not in listDate, so the pager stays where it is.
		if (index < 0) {
			return;
		}
		changeTitleBar(totalSize - index - 1);
		mViewPager.setCurrentItem(totalSize - index - 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed calendar pick is handled; other results are ignored.
		if (requestCode == Constants.REQUEST_CALENDAR && RESULT_OK == resultCode) {
			String date = data.getStringExtra("date");
			selectDate(date);
		}
	}

}
