/*
 * Lays out an hour wheel, a ":" label and a minute wheel in one centred row. Each wheel gets zero
 * width and weight 1, so the two wheels split the spare width equally and the colon keeps its own
 * size. Hour and minute are set and read as item indexes, which equal the values because item i
 * shows i.
 */
package com.jalvera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.ui.widget.wheel.ArrayWheelAdapter;
import com.jalvera.ui.widget.wheel.WheelView;

/**
 * 24小时制的时:分滚轮选择器
 */
public class ScorllViewTimePicker extends LinearLayout {
	private WheelView hourWheel;
	private WheelView minuteWheel;

	public ScorllViewTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		hourWheel = createWheel(context, 24);
		TextView colon = new TextView(context);
		colon.setText(":");
		addView(colon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		minuteWheel = createWheel(context, 60);
	}

	private WheelView createWheel(Context context, int count) {
		String[] items = new String[count];
		for (int i = 0; i < count; i++) {
			// Two-digit labels, so 5 shows "05" and 12 shows "12".
			items[i] = (i < 10 ? "0" : "") + i;
		}
		WheelView wheel = new WheelView(context);
		// Cyclic, so scrolling past the last item (23 or 59) wraps to 00.
		wheel.setCyclic(true);
		wheel.setVisibleItems(3);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(context, items));
		// Children are added in call order, which puts the hour wheel before the colon and the
		// minute wheel after it.
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	public void setCurrentHour(int hour) {
		hourWheel.setCurrentItem(hour);
	}

	public void setCurrentMinute(int minute) {
		minuteWheel.setCurrentItem(minute);
	}

	public int getCurrentHour() {
		return hourWheel.getCurrentItem();
	}

	public int getCurrentMinute() {
		return minuteWheel.getCurrentItem();
	}
}
