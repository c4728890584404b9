/*
 * Draws a grey full ring, a blue arc for progress and a short blue radial tick for the marker, all
 * sized from the view's smaller side. Each setter stores its value and redraws.
 */
package com.jalvera.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，progress 0..1 从顶部顺时针画，marker标出目标进度。
 * getProgress/setProgress供属性动画"progress"使用。
 */
public class HoloCircularProgressBar extends View {
	private float progress;
	private float markerProgress;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public void setMarkerProgress(float markerProgress) {
		this.markerProgress = markerProgress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twentieth of the smaller side, and the radius is pulled in by one
		// stroke: a 200 px view gives stroke 10 and radius 90.
		float stroke = Math.min(getWidth(), getHeight()) / 20f;
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStrokeWidth(stroke);
		paint.setColor(0xffdddddd);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xff1e88e5);
		// A start angle of -90 is twelve o'clock, so a progress of 0.25 sweeps 90 degrees to three
		// o'clock.
		canvas.drawArc(oval, -90, 360 * progress, false, paint);
		// Uses the same angle convention as the arc, so the tick marks the point where that
		// progress would end; it reaches one stroke inside and one stroke outside the ring.
		double a = Math.toRadians(360 * markerProgress - 90);
		canvas.drawLine(cx + (float) Math.cos(a) * (r - stroke), cy + (float) Math.sin(a) * (r - stroke),
				cx + (float) Math.cos(a) * (r + stroke), cy + (float) Math.sin(a) * (r + stroke), paint);
	}
}
