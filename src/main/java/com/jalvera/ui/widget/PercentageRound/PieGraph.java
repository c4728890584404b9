/*
 * Draws slices as a ring, each arc sweeping its share of the summed values clockwise from twelve
 * o'clock, in the order the slices were added. setPadding trims that many degrees from each arc,
 * half at each end. Nothing is drawn while the total is zero or less.
 */
package com.jalvera.ui.widget.PercentageRound;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 环形饼图：每块按value占比画一段圆环，块与块之间留padding度的间隔
 */
public class PieGraph extends View {
	private List<PieSlice> slices = new ArrayList<PieSlice>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int padding;

	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void removeSlices() {
		slices.clear();
		invalidate();
	}

	public void addSlice(PieSlice slice) {
		slices.add(slice);
		invalidate();
	}

	/** 块之间的间隔（度） */
	public void setPadding(int padding) {
		this.padding = padding;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float total = 0;
		for (PieSlice slice : slices) {
			total += slice.getValue();
		}
		if (total <= 0) {
			return;
		}
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		float ring = radius / 5;
		paint.setStrokeWidth(ring);
		// The oval is inset by half the stroke, so the ring's outer edge touches the view's
		// bounds.
		oval.set(getWidth() / 2f - radius + ring / 2, getHeight() / 2f - radius + ring / 2,
				getWidth() / 2f + radius - ring / 2, getHeight() / 2f + radius - ring / 2);
		float angle = -90;
		for (PieSlice slice : slices) {
			float sweep = slice.getValue() / total * 360;
			paint.setColor(slice.getColor());
			// Alpha is set after the color because setColor also sets alpha from the color's top
			// byte.
			paint.setAlpha(slice.getAlpha());
			// A slice smaller than the padding still draws a 0.5-degree sliver: values 1 and 3
			// with padding 4 sweep 90 and 270 degrees, drawn as 86 and 266.
			canvas.drawArc(oval, angle + padding / 2f, Math.max(sweep - padding, 0.5f), false, paint);
			angle += sweep;
		}
	}
}
