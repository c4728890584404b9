// Stand-in for MobTools (com.mob.tools.utils, shipped with ShareSDK): the cache folder for files to share, here the
// app's own cache directory (a category is a sub-folder), without a trailing separator.
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

public class R {

	public static String getCachePath(Context context, String category) {
		File dir = category == null ? context.getCacheDir() : new File(context.getCacheDir(), category);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
