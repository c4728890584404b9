/*
 * Shows one dot per pager page, with the current page in blue, and puts that page's title on a
 * label. setViewPager takes over the pager's page change listener, so any other listener must be
 * set here through setOnPageChangeListener; every callback is forwarded to it. The current page
 * starts at the pager's current item and then follows onPageSelected.
 */
package com.jalvera.ui.widget.Indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * 圆点页面指示器，页面切换时把titles中对应的标题显示到label上
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private TextView label;
	private List<String> titles;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setViewPager(ViewPager view, TextView label, List<String> titles) {
		this.viewPager = view;
		this.label = label;
		this.titles = titles;
		// Replaces any listener already on the pager, so other listeners hear about page changes
		// only through the forwarding below.
		view.setOnPageChangeListener(this);
		currentPage = view.getCurrentItem();
		showTitle();
		invalidate();
	}

	private void showTitle() {
		// When there are fewer titles than pages, the label is left unchanged on the extra pages.
		if (label != null && titles != null && currentPage < titles.size()) {
			label.setText(titles.get(currentPage));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ten dp tall unless the parent sets the height; the width is taken from the spec.
		int h = (int) (10 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		// The dot radius is a quarter of the height and centres are four radii apart, with the
		// group centred: 5 dots in a 200 px wide, 20 px high view give r 5, gap 20 and a first
		// centre at 60.
		float r = getHeight() / 4f;
		float gap = r * 4;
		float x = (getWidth() - gap * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == currentPage ? 0xff1e88e5 : 0xffcccccc);
			canvas.drawCircle(x + gap * i, getHeight() / 2f, r, paint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		showTitle();
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
