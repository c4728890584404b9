/*
 * Holds one slice's color, value and alpha; PieGraph reads color, alpha and value when drawing.
 * Alpha starts fully opaque at 255, and a selected color is stored as well.
 */
package com.jalvera.ui.widget.PercentageRound;

/**
 * 饼图中的一块
 */
public class PieSlice {
	private int color;
	private int selectedColor;
	private float value;
	private int alpha = 255;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}
}
