package com.jalvera.ui.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

/**
 * 滚轮选择器：上下拖动或甩动选择一项，停下后对齐到中间一项
 */
public class WheelView extends View {
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private boolean cyclic;
	private int currentItem;
	/** 当前项相对中线的偏移（像素） */
	private int offset;
	private int itemHeight;
	private float lastY;
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	private int lastScrollY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (40 * density);
		scroller = new Scroller(context);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		currentItem = index;
		offset = 0;
		invalidate();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		float center = getHeight() / 2f;
		paint.setColor(0xffcccccc);
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, paint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
		if (count == 0) {
			return;
		}
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = center + i * itemHeight + offset;
			float dist = Math.min(1f, Math.abs(y - center) / (getHeight() / 2f));
			paint.setColor(i == 0 ? 0xff000000 : 0xff666666);
			paint.setAlpha((int) (255 * (1 - dist * 0.7f)));
			canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f,
					y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	/** dy>0 为手指向下，显示前面的项 */
	private void scrollItems(int dy) {
		int count = count();
		if (count == 0) {
			return;
		}
		offset += dy;
		while (offset > itemHeight / 2) {
			if (!cyclic && currentItem == 0) {
				offset = itemHeight / 2;
				break;
			}
			currentItem = (currentItem - 1 + count) % count;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2) {
			if (!cyclic && currentItem == count - 1) {
				offset = -itemHeight / 2;
				break;
			}
			currentItem = (currentItem + 1) % count;
			offset += itemHeight;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollItems((int) (event.getY() - lastY));
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int vy = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			lastScrollY = 0;
			if (Math.abs(vy) > itemHeight) {
				scroller.fling(0, 0, 0, vy, 0, 0, -itemHeight * 100, itemHeight * 100);
			} else {
				scroller.startScroll(0, 0, 0, -offset, 200);
			}
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollItems(scroller.getCurrY() - lastScrollY);
			lastScrollY = scroller.getCurrY();
			if (scroller.isFinished() && offset != 0) {
				lastScrollY = 0;
				scroller.startScroll(0, 0, 0, -offset, 200);
			}
			invalidate();
		}
	}
}
