/*
 * Draws a month grid with a row of weekday headings over six rows of seven day cells. The first
 * cell is the Sunday on or before the 1st of the shown month. month holds that 1st, and the arrow
 * methods move it by one month and redraw. A tap that starts and ends on the same cell of the
 * shown month stores that day in downDate, highlights it and passes it to the listener as start,
 * end and tapped date alike.
 */
package com.jalvera.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历：一行星期标题加6行×7列日期，点击本月某天回调OnItemClick
 */
public class CalendarView extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	/** 当前显示月份的1号 */
	private Calendar month = Calendar.getInstance();
	private Date downDate;
	private OnItemClickListener onItemClickListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int downCell = -1;

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// dayOfCell relies on month being the 1st, and day 1 also keeps month arithmetic from
		// clipping the day at month ends.
		month.set(Calendar.DAY_OF_MONTH, 1);
		paint.setTextAlign(Paint.Align.CENTER);
		// 16sp text, scaled by the user's font size setting.
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** @return "yyyy-M" */
	public String getYearAndmonth() {
		// Calendar months are zero-based, hence the +1: the third month gives "-3".
		return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
	}

	public String clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	/** 第cell格（0..41）对应的日期 */
	private Calendar dayOfCell(int cell) {
		Calendar c = (Calendar) month.clone();
		// Offset from the 1st: if the 1st is a Wednesday (DAY_OF_WEEK 4), it sits in cell 3, so
		// cell 0 is three days earlier, a Sunday of the previous month; Calendar.add rolls months
		// and years over.
		c.add(Calendar.DAY_OF_MONTH, cell - (month.get(Calendar.DAY_OF_WEEK) - 1));
		return c;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Height follows the width, so the view is square unless the parent's height spec forces
		// another size.
		setMeasuredDimension(w, resolveSize(w, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The height is split into seven rows: row 0 holds the headings and rows 1 to 6 hold the
		// days.
		float cw = getWidth() / 7f, ch = getHeight() / 7f;
		// drawText takes a baseline, so this offset centres the text vertically on y.
		float dy = -(paint.ascent() + paint.descent()) / 2;
		paint.setColor(0xff999999);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cw * i + cw / 2, ch / 2 + dy, paint);
		}
		// Read once per draw, for the today highlight.
		Calendar today = Calendar.getInstance();
		for (int cell = 0; cell < 42; cell++) {
			Calendar c = dayOfCell(cell);
			float x = cw * (cell % 7) + cw / 2, y = ch * (cell / 7 + 1) + ch / 2;
			boolean inMonth = c.get(Calendar.MONTH) == month.get(Calendar.MONTH);
			// The tapped day gets a filled circle with white text, days outside the month are
			// light grey, and today is blue.
			if (inMonth && downDate != null && sameDay(c.getTime(), downDate)) {
				paint.setColor(0xff1e88e5);
				canvas.drawCircle(x, y, Math.min(cw, ch) / 2.5f, paint);
				paint.setColor(0xffffffff);
			} else if (!inMonth) {
				paint.setColor(0xffdddddd);
			} else if (sameDay(c.getTime(), today.getTime())) {
				paint.setColor(0xff1e88e5);
			} else {
				paint.setColor(0xff333333);
			}
			canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), x, y + dy, paint);
		}
	}

	private static boolean sameDay(Date a, Date b) {
		Calendar ca = Calendar.getInstance(), cb = Calendar.getInstance();
		ca.setTime(a);
		cb.setTime(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
				&& ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	private int cellAt(float x, float y) {
		// The minus one skips the heading row, so a touch there gives row -1 and the method
		// returns -1.
		int row = (int) (y / (getHeight() / 7f)) - 1;
		int col = (int) (x / (getWidth() / 7f));
		return row < 0 || row > 5 || col < 0 || col > 6 ? -1 : row * 7 + col;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downCell = cellAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			int cell = cellAt(event.getX(), event.getY());
			// A click counts only when down and up land on the same cell, so a drag across cells
			// selects nothing; days of neighbouring months are ignored too.
			if (cell != -1 && cell == downCell) {
				Calendar c = dayOfCell(cell);
				if (c.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
					downDate = c.getTime();
					invalidate();
					if (onItemClickListener != null) {
						onItemClickListener.OnItemClick(downDate, downDate, downDate);
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
