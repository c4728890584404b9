/*
 * Handles one-finger panning and two-finger pinch zoom by changing the view's own translation and
 * scale. Scale stays between 1 and MAX_SCALE, and translation is clamped so the enlarged picture
 * cannot slide past the screen edges. Panning uses raw screen coordinates because the view itself
 * moves under the finger. A gesture with no second finger and no movement beyond the touch slop
 * ends in performClick. When screen_W or screen_H is zero, the clamp uses the view's own size.
 */
package com.jalvera.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的图片；没有移动的单击仍触发OnClickListener
 */
public class DragImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private Activity mActivity;
	private int screen_W, screen_H;
	private float lastX, lastY, downX, downY;
	private float lastDistance;
	private boolean moved, resetLast;
	private int touchSlop;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	private static float distance(MotionEvent e) {
		float dx = e.getX(0) - e.getX(1), dy = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** 放大后最多能拖到图片边缘与屏幕边缘对齐 */
	private float clamp(float t, int viewSize, int screen) {
		// Half the overflow of the scaled view: a 400 px wide view at scale 2 on a 400 px screen
		// may move 200 px each way, and at scale 1 the range is 0.
		float max = Math.max(0, (viewSize * getScaleX() - (screen > 0 ? screen : viewSize)) / 2);
		return Math.max(-max, Math.min(max, t));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getRawX();
			downY = lastY = event.getRawY();
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				lastDistance = distance(event);
				moved = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float d = distance(event);
				if (lastDistance > 0) {
					// Scale changes by the ratio of finger distances: going from 100 px to 150 px
					// at scale 2 gives 3, then it is clamped to 1..MAX_SCALE.
					float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * d / lastDistance));
					setScaleX(scale);
					setScaleY(scale);
				}
				lastDistance = d;
			} else {
				// After a finger lifts, the remaining pointer may be somewhere else; restarting
				// from its position keeps the picture from jumping.
				if (resetLast) {
					lastX = event.getRawX();
					lastY = event.getRawY();
					resetLast = false;
				}
				if (Math.abs(event.getRawX() - downX) > touchSlop || Math.abs(event.getRawY() - downY) > touchSlop) {
					moved = true;
				}
				setTranslationX(getTranslationX() + event.getRawX() - lastX);
				setTranslationY(getTranslationY() + event.getRawY() - lastY);
			}
			// Clamped after both pan and zoom, since shrinking the scale also narrows the allowed
			// range.
			setTranslationX(clamp(getTranslationX(), getWidth(), screen_W));
			setTranslationY(clamp(getTranslationY(), getHeight(), screen_H));
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			lastDistance = 0;
			resetLast = true;
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				performClick();
			}
			break;
		}
		return true;
	}
}
