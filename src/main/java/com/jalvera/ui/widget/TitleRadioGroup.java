/*
 * Gives indexed access to the group's RadioButtons in layout order, including buttons nested
 * inside child layouts. The list is rebuilt on every call, so it always matches the current
 * children.
 */
package com.jalvera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏RadioGroup，按顺序取其中的RadioButton
 */
public class TitleRadioGroup extends RadioGroup {

	public TitleRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getButtonCount() {
		return buttons().size();
	}

	public RadioButton getRadioButton(int index) {
		return buttons().get(index);
	}

	private List<RadioButton> buttons() {
		List<RadioButton> list = new ArrayList<RadioButton>();
		collect(this, list);
		return list;
	}

	/**
	 * Depth-first: a button inside a nested layout is listed at that layout's place, before any
	 * later siblings.
	 */
	private static void collect(ViewGroup group, List<RadioButton> list) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof RadioButton) {
				list.add((RadioButton) v);
			} else if (v instanceof ViewGroup) {
				collect((ViewGroup) v, list);
			}
		}
	}
}
