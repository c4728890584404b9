/*
 * onCreate reserves a jpg path and a MediaStore entry, then gives the entry's URI to the camera
 * app. onActivityResult copies the captured bytes from that entry to the path. Both values are
 * kept in fields and in the saved state, because the activity can be recreated while the camera
 * app is in front. Every failure and every back press goes through cancel, which removes the entry
 * so no empty image stays in the gallery.
 */
package com.jalvera.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.BitmapUtil;
import com.jalvera.ui.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the device's camera app and returns it as a jpg in the picture directory:
 * RESULT_OK with its absolute path in the "path" extra. The camera app writes into a MediaStore
 * entry, which is copied into the picture directory and then deleted.
 */
public class CameraActivity extends BaseActivity {

	private static final int REQUEST_CAPTURE = 1;

	private Uri imageUri;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance has already launched the camera, so it only reloads the URI and
		// path; launching again would start a second capture.
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
			path = savedInstanceState.getString("path");
			return;
		}
		// The name is "IMG_" plus the current milliseconds, and it is used both as the MediaStore
		// display name and in the target file name.
		String name = "IMG_" + System.currentTimeMillis();
		path = new File(BitmapUtil.getPicDir(), name + ".jpg").getAbsolutePath();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		try {
			imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// Lets the camera app write into the entry behind imageUri.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, REQUEST_CAPTURE);
		} catch (ActivityNotFoundException e) {
			cancel("无法打开相机");
		} catch (Exception e) {
			cancel("无法保存照片");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
		outState.putString("path", path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE) {
			return;
		}
		// The user backed out or the camera failed, so cancel with no tip, which also removes the
		// entry.
		if (resultCode != RESULT_OK) {
			cancel(null);
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(imageUri);
			OutputStream out = new FileOutputStream(path);
			// Copies in 8 KB chunks until read returns -1.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			// The entry is deleted only after the copy finishes, so afterwards the picture exists
			// only as the file at path.
			getContentResolver().delete(imageUri, null, null);
			Intent result = new Intent();
			result.putExtra("path", path);
			setResult(RESULT_OK, result);
			finish();
		} catch (Exception e) {
			cancel("无法保存照片");
		}
	}

	/**
	 * Drops the MediaStore entry, shows tip (if any) and returns RESULT_CANCELED.
	 */
	private void cancel(String tip) {
		// imageUri stays null when the insert threw before it was assigned; delete errors are
		// ignored because the activity is finishing anyway.
		if (imageUri != null) {
			try {
				getContentResolver().delete(imageUri, null, null);
			} catch (Exception e) {
			}
		}
		if (tip != null) {
			ToastUtil.show(this, tip);
		}
		setResult(RESULT_CANCELED);
		finish();
	}
}
