// Stand-in for android-gif-drawable (pl.droidsonroids.gif), whose decoder is native code: decodes the GIF
// resource with Android's BitmapFactory, which gives its first frame, and draws that frame scaled to the bounds.
// With a single frame there is no animation, so stop() and reset() only redraw it.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public class GifDrawable extends Drawable {

	private final Bitmap frame;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public GifDrawable(Resources res, int id) throws IOException {
		frame = BitmapFactory.decodeResource(res, id);
		if (frame == null) {
			throw new IOException("cannot decode GIF resource " + id);
		}
	}

	public void stop() {
		invalidateSelf();
	}

	public void reset() {
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(frame, null, getBounds(), paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return frame.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return frame.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
