package com.jalvera.ui.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.jalvera.ui.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

	/**
	 * The picture directory: Constants.PIC_DIR on the SD card, else Constants.PIC_SD_DIR under the
	 * data directory. Created when missing.
	 */
	public static File getPicDir() {
		File dir = CommonUtil.hasSdcard() ? new File(Environment.getExternalStorageDirectory(), Constants.PIC_DIR)
				: new File(Environment.getDataDirectory(), Constants.PIC_SD_DIR);
		dir.mkdirs();
		return dir;
	}

	/**
	 * A new bitmap scaled down to fit within maxW x maxH, keeping the aspect ratio; a smaller
	 * picture is copied at its size. src is left untouched, so the caller may recycle it.
	 */
	public static Bitmap comp(Bitmap src, int maxW, int maxH) {
		if (src == null) {
			return null;
		}
		float scale = Math.min(1f, Math.min((float) maxW / src.getWidth(), (float) maxH / src.getHeight()));
		int w = Math.max(1, Math.round(src.getWidth() * scale));
		int h = Math.max(1, Math.round(src.getHeight() * scale));
		Bitmap result = Bitmap.createScaledBitmap(src, w, h, true);
		// createScaledBitmap may hand back src itself when the size is unchanged.
		return result == src ? src.copy(src.getConfig() == null ? Bitmap.Config.ARGB_8888 : src.getConfig(), false) : result;
	}

	/**
	 * Saves the bitmap as name.jpg in the picture directory and returns its absolute path; null on
	 * failure.
	 */
	public static String saveBitmap(Bitmap bitmap, String name, int quality) {
		if (bitmap == null) {
			return null;
		}
		File file = new File(getPicDir(), name + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static String saveBitmap(Bitmap bitmap, String name) {
		return saveBitmap(bitmap, name, 100);
	}
}
