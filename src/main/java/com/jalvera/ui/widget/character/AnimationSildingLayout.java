/*
 * A frame layout in which a right panel slides in over the rest. initLayout must be called first
 * to name the panel, which starts hidden and off to the right. startSildingInAnimation slides the
 * panel in. scrollRight slides it out, hides it and then notifies the listener. rightIn holds the
 * state that the last call asked for, so both layout and the end-of-slide callback follow the
 * latest request.
 */
package com.jalvera.ui.widget.character;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 抽屉布局：左边列表占满，右边列表占右侧三分之二，从右边滑入、向右滑出
 */
public class AnimationSildingLayout extends FrameLayout {
	private static final int DURATION = 300;
	private View rightView;
	private boolean rightIn;
	private OnSildingFinishListener onSildingFinishListener;

	public interface OnSildingFinishListener {
		void onSildingFinish();
	}

	public AnimationSildingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initLayout(View left, View right) {
		rightView = right;
		rightView.setVisibility(View.INVISIBLE);
	}

	public void setOnSildingFinishListener(OnSildingFinishListener listener) {
		onSildingFinishListener = listener;
	}

	public boolean isRightIn() {
		return rightIn;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (rightView != null) {
			// The panel gets two thirds of this layout's width and its full height; for example, a
			// 1080 px wide layout gives a 720 px panel.
			rightView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() * 2 / 3, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (rightView != null) {
			rightView.layout(getWidth() - rightView.getMeasuredWidth(), 0, getWidth(), getHeight());
			// While the panel is out, a relayout keeps it one panel width to the right, just past
			// the right edge.
			if (!rightIn) {
				rightView.setTranslationX(rightView.getMeasuredWidth());
			}
		}
	}

	/** 点击左边第position行后滑入右边列表 */
	public void startSildingInAnimation(int position) {
		rightIn = true;
		rightView.setVisibility(View.VISIBLE);
		rightView.bringToFront();
		rightView.animate().translationX(0).setDuration(DURATION).setListener(null);
	}

	/** 右边列表向右滑出 */
	public void scrollRight() {
		rightIn = false;
		rightView.animate().translationX(rightView.getWidth()).setDuration(DURATION)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// If a slide-in was asked for after this slide-out began, rightIn is true
						// again, so the panel stays visible and the listener is not called.
						if (!rightIn) {
							rightView.setVisibility(View.INVISIBLE);
							if (onSildingFinishListener != null) {
								onSildingFinishListener.onSildingFinish();
							}
						}
					}
				});
	}
}
