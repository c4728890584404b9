package com.jalvera.ui.zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 下拉刷新头部：一个圆圈加提示文字
 */
public class SimpleHeader extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int textColor = 0xff000000;
	private int circleColor = 0xff000000;

	public SimpleHeader(Context context) {
		super(context);
		paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextColor(int color) {
		textColor = color;
		invalidate();
	}

	public void setCircleColor(int color) {
		circleColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = getHeight() / 4f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(circleColor);
		canvas.drawCircle(getWidth() / 2f - 3 * r, getHeight() / 2f, r, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		canvas.drawText("下拉刷新", getWidth() / 2f - r, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
