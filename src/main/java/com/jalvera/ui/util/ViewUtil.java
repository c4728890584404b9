package com.jalvera.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewUtil {

	/**
	 * Flips the selected state, which is a switch's on/off.
	 */
	public static void changeSwift(View view) {
		view.setSelected(!view.isSelected());
	}

	/**
	 * 1 when selected (on), else 0.
	 */
	public static int getSelected(View view) {
		return view.isSelected() ? 1 : 0;
	}

	public static boolean isSelected(View view) {
		return view.isSelected();
	}

	public static boolean isVisibility(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/**
	 * VISIBLE when visible is true, else GONE.
	 */
	public static void setViewVisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public static int getChildVisibleCount(ViewGroup group) {
		int count = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Grows the view from 0 to its measured height over duration ms.
	 */
	public static void expand(final View view, int duration) {
		view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = view.getMeasuredHeight();
		view.getLayoutParams().height = 0;
		view.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int) (targetHeight * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		a.setDuration(duration);
		view.startAnimation(a);
	}

	/**
	 * Shrinks the view to 0 over duration ms, then makes it GONE.
	 */
	public static void collapse(final View view, int duration) {
		final int initialHeight = view.getMeasuredHeight();
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					view.setVisibility(View.GONE);
					view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
				}
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		a.setDuration(duration);
		view.startAnimation(a);
	}

	/**
	 * Sets the list's height to the sum of its rows and dividers, so it shows all rows inside a
	 * scrolling parent.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
