/*
 * Lets the user take a photo through CameraActivity, whose result is read from the extra "path",
 * or pick a picture from the gallery, decodes a barcode from it with ZXing and passes the text to
 * handleResult. onActivityResult loads the bitmap, scales it with BitmapUtil.comp, frees both
 * bitmaps and shows a retry toast when nothing is read. handleResult then logs in, looks up a
 * terminal or shows the text, chosen by the extra "type".
 */
package com.jalvera.ui.qrcode.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.CheckIMEIResult;
import com.jalvera.domain.entity.login.LoginResult;
import com.jalvera.ui.activity.CameraActivity;
import com.jalvera.ui.activity.MainActivity;
import com.jalvera.ui.constants.Constants;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.R;
import com.jalvera.ui.util.BitmapUtil;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.ToastUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code from a photo (CameraActivity) or a gallery picture and acts on it by the int
 * extra "type": SCAN_TYPE_LOGIN logs in with the exhibition code and opens the index;
 * SCAN_TYPE_TERMINAL returns the terminal number as "resultString", with the model the server
 * knows for it ("bname", "sname", "vmname", "bid", "sid", "vmid"); anything else shows the text in
 * MainActivity.
 */
public class CaptureActivity extends BaseActivity {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	private Context mContext;

	@ViewInject(R.id.title_text)
	TextView titleText;

	@OnClick(R.id.back_text)
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.capture_camera)
	public void cameraClick(View v) {
		startActivityForResult(new Intent(mContext, CameraActivity.class), REQUEST_CAMERA);
	}

	@OnClick(R.id.capture_gallery)
	public void galleryClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_GALLERY);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_capture);
		ViewUtils.inject(this);
		titleText.setText("扫描二维码");
		mContext = this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one that returns no intent, ends here with no message.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			// Only the source of the matching request is read, so a camera result without "path"
			// or a gallery result without a URI leaves bitmap null and ends in the not-recognised
			// toast.
			if (requestCode == REQUEST_CAMERA && data.getStringExtra("path") != null) {
				bitmap = BitmapFactory.decodeFile(data.getStringExtra("path"));
			} else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
				bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String text = null;
		if (bitmap != null) {
			// A camera photo is scaled down first; 1280 px is plenty for a QR code.
			Bitmap small = BitmapUtil.comp(bitmap, 1280, 1280);
			// Recycled once the scaled copy is made, so only small is held while decoding.
			bitmap.recycle();
			text = decode(small);
			small.recycle();
		}
		if (text == null) {
			ToastUtil.show(mContext, "未识别到二维码，请重试");
		} else {
			handleResult(text);
		}
	}

	/**
	 * The text of the QR (or other barcode) in the picture; null when none is found.
	 */
	static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// getPixels fills one ARGB int per pixel, row by row with stride width; a 1280 by 960
		// bitmap needs 1,228,800 ints, about 4.9 MB.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER trades speed for accuracy, and CHARACTER_SET makes the decoded bytes read as
		// UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (Exception e) {
			// ZXing throws NotFoundException when no code is found; that and any other failure
			// become null, which the caller turns into the retry toast.
			return null;
		}
	}

	private void handleResult(final String text) {
		int type = getIntent().getIntExtra("type", 0);
		// A login code must contain at least one underscore, as "a_b" splits into two parts; text
		// without one is not sent to login and goes on to the branches below.
		if (type == Constants.SCAN_TYPE_LOGIN && text.split("_").length >= 2) {
			ProgressDialogUtil.showProgressDialog(mContext, "登陆中,请稍候");
			M.login.login(text, new IEntityCallBack<LoginResult>() {
				@Override
				public void callback(Result r, LoginResult entity) throws Exception {
					ProgressDialogUtil.dismissProgressDialog();
					if (r.isSucc()) {
						goIndex();
					} else {
						ToastUtil.show(mContext, r.getResultMessage());
					}
				}
			});
		} else if (type == Constants.SCAN_TYPE_TERMINAL) {
			ProgressDialogUtil.showProgressDialog(mContext);
			M.vehicle.checkDeviceIMEI(text, new IEntityCallBack<CheckIMEIResult>() {
				@Override
				public void callback(Result r, CheckIMEIResult entity) throws Exception {
					ProgressDialogUtil.dismissProgressDialog();
					Intent data = new Intent();
					// The scanned text is returned even when the lookup fails, so the caller gets
					// the terminal number either way; the model extras are added only for a
					// successful lookup with an entity.
					data.putExtra("resultString", text);
					if (r.isSucc() && entity != null) {
						data.putExtra("bname", entity.getBname());
						data.putExtra("sname", entity.getSname());
						data.putExtra("vmname", entity.getVmname());
						data.putExtra("bid", entity.getBid());
						data.putExtra("sid", entity.getSid());
						data.putExtra("vmid", entity.getVmid());
					} else {
						ToastUtil.show(mContext, r.getResultMessage());
					}
					setResult(RESULT_OK, data);
					finish();
				}
			});
		} else {
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("result", text);
			startActivity(intent);
			// finish takes the scanner off the back stack, so leaving MainActivity does not return
			// to it.
			finish();
		}
	}
}
