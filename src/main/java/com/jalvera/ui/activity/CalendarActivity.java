/*
 * Shows a month calendar whose header reads the displayed year and month, with buttons that step
 * one month back or forward. Tapping a day that is not later than the current moment returns it as
 * a yyyy-MM-dd string in the "date" extra with RESULT_OK; a later day only shows a toast.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.ui.widget.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarActivity extends BaseActivity {

	@ViewInject(R.id.calendar)
	CalendarView calendar;
	@ViewInject(R.id.title_text)
	TextView titleText;// 标题
	@ViewInject(R.id.calendarCenter)
	TextView calendarCenter;
	@ViewInject(R.id.back_text)
	TextView backText;

	private Context mContext;

	private SimpleDateFormat format;// 日期格式化显示 yyyy-MM-dd

	@OnClick(R.id.back_text)
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.bt_pre_month)
	public void backMonthClick(View v) { //上个月
		// The calendar returns a "year-month" string; the two parts are split on "-" and shown as
		// year 年 month 月.
		String ya = calendar.clickLeftMonth();
		String[] yas = ya.split("-");
		calendarCenter.setText(yas[0] + "年" + yas[1]
				+ "月");
	}

	@OnClick(R.id.bt_next_month)
	public void nextMonthClick(View v) { //下个月
		String ya = calendar.clickRightMonth();
		String[] yas = ya.split("-");
		calendarCenter.setText(yas[0] + "年" + yas[1]
				+ "月");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		ViewUtils.inject(this);
		titleText.setText(getResources().getString(R.string.locus));
		mContext = this;
		// The formatter is created before the item listener is set, since that listener uses it to
		// build the returned string.
		format = new SimpleDateFormat("yyyy-MM-dd");
		String ya = calendar.getYearAndmonth();
		String[] yas = ya.split("-");
		calendarCenter.setText(yas[0] + "年" + yas[1] + "月");
		/**
		 * item点击事件
		 */
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
				// The tapped day is compared with the current moment; a later day is refused and
				// the screen stays open.
				if (downDate.after(new Date())) {
					ToastUtil.show(mContext, "选中时间不能大于当前时间");
				} else {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("date", format.format(downDate));
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});
	}
}
