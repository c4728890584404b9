/*
 * The form collects text fields, and the photo comes either from CameraActivity or from the
 * gallery picker. onActivityResult scales the photo, saves a copy and stores the copy's path in
 * picPath. getCaptcha asks the login module to send the SMS code and starts the button countdown
 * on success. submit validates the form, packs everything into an AuditMateria and calls
 * M.login.submitAuditMateria, which closes the screen on success. Each network call shows the
 * progress dialog and dismisses it first thing in its callback.
 */
package com.jalvera.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.login.AuditMateria;
import com.jalvera.domain.entity.login.SendAuthCodeResult;
import com.jalvera.ui.R;
import com.jalvera.ui.constants.Constants;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.BitmapUtil;
import com.jalvera.ui.util.CaptchaCountDown;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.StringUtils;
import com.jalvera.ui.util.ToastUtil;

import java.io.File;

/**
 * 手动投诉: a user who can recover the password neither by the bound vehicle nor by SMS sends
 * phone, name, VIN, ID number, an SMS code and a photo for a manual review.
 */
public class ManualComplainActivity extends BaseActivity {

	/**
	 * Kept so the anonymous listeners and callbacks can reach the activity as a Context.
	 */
	private Context mContext;

	@ViewInject(R.id.title_text)
	TextView titleText;
	@ViewInject(R.id.mobile)
	EditText mobile;
	@ViewInject(R.id.real_name)
	EditText realName;
	@ViewInject(R.id.vin)
	EditText vin;
	@ViewInject(R.id.id_card)
	EditText idCard;
	@ViewInject(R.id.captcha)
	EditText captcha;
	@ViewInject(R.id.get_captcha)
	Button getCaptchaText;
	@ViewInject(R.id.complain_pic)
	ImageView picView;

	/**
	 * Absolute path of the chosen photo; null until one is chosen.
	 */
	private String picPath;

	@OnClick(R.id.back_text)
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.get_captcha)
	public void getCaptchaClick(View v) {
		getCaptcha();
	}

	@OnClick(R.id.complain_pic)
	public void picClick(View v) {
		popImageOption();
	}

	@OnClick(R.id.complain_submit)
	public void submitClick(View v) {
		submit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_complain);
		// The @ViewInject fields stay null until this call, and the @OnClick handlers are bound
		// here as well.
		ViewUtils.inject(this);
		titleText.setText("手动投诉");
		mContext = this;
	}

	private void getCaptcha() {
		String strMobile = mobile.getText().toString().trim();
		// Checks run in order: empty phone, then bad format, then no network; the code is
		// requested only when all three pass.
		if (StringUtils.isEmpty(strMobile)) {
			ToastUtil.show(mContext, R.string.tips_mobile_null);
		} else if (!StringUtils.isMobile(strMobile)) {
			ToastUtil.show(mContext, R.string.tips_mobile_error);
		} else if (!hasNetWork()) {
			ToastUtil.show(this, R.string.network_error);
		} else {
			// Shown before the request and dismissed at the start of the callback, on success or
			// failure.
			ProgressDialogUtil.showProgressDialog(mContext);
			M.login.sendManualCheckAuthCode(strMobile, new IEntityCallBack<SendAuthCodeResult>() {
				@Override
				public void callback(Result r, SendAuthCodeResult entity) throws Exception {
					ProgressDialogUtil.dismissProgressDialog();
					if (r.isSucc()) {
						// A new CaptchaCountDown starts on the button only after the server
						// accepted the request.
						new CaptchaCountDown(getCaptchaText, mContext).start();
					} else {
						// On failure the server's message is shown.
						ToastUtil.show(mContext, r.getResultMessage());
					}
				}
			});
		}
	}

	/**
	 * [0] 拍照 (CameraActivity, CAMERA_REQUEST), [1] 从相册选择 (PICTURE_REQUEST).
	 */
	private void popImageOption() {
		new AlertDialog.Builder(mContext).setItems(getResources().getStringArray(R.array.picture),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index in R.array.picture: 0 opens CameraActivity, and any
						// other index opens the gallery.
						if (which == 0) {
							startActivityForResult(new Intent(mContext, CameraActivity.class), Constants.CAMERA_REQUEST);
						} else {
							// ACTION_PICK over the external images collection, accepting any image
							// type.
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent, Constants.PICTURE_REQUEST);
						}
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, including CameraActivity's cancel that sends no data, leaves the
		// current picture and picPath unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap src = null;
		try {
			// CameraActivity returns a file path in the "path" extra, while the gallery returns a
			// content URI through getData.
			if (requestCode == Constants.CAMERA_REQUEST && !StringUtils.isEmpty(data.getStringExtra("path"))) {
				src = BitmapFactory.decodeFile(data.getStringExtra("path"));
			} else if (requestCode == Constants.PICTURE_REQUEST && data.getData() != null) {
				src = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			}
		} catch (Exception e) {
			// A decode error falls through to src == null and the retry tip.
			e.printStackTrace();
		}
		// null also covers a result that matched neither request, or that carried no path or URI.
		if (src == null) {
			ToastUtil.show(mContext, "请重新选择图片");
			return;
		}
		// The photo is scaled down to 1280 x 1280 at most before it is saved for the upload.
		Bitmap pic = BitmapUtil.comp(src, 1280, 1280);
		// The full-size bitmap is recycled right after scaling to free its memory.
		src.recycle();
		// picPath now holds the path of the saved copy that submit uploads; a later pick replaces
		// it.
		picPath = BitmapUtil.saveBitmap(pic, "complain_" + System.currentTimeMillis(), 90);
		picView.setImageBitmap(pic);
	}

	/**
	 * Checks the fields in screen order, stops at the first empty or wrong one, then uploads.
	 */
	private void submit() {
		String strMobile = mobile.getText().toString().trim();
		String strName = realName.getText().toString().trim();
		String strVin = vin.getText().toString().trim();
		String strIdNumber = idCard.getText().toString().trim();
		String strCaptcha = captcha.getText().toString().trim();
		if (StringUtils.isEmpty(strMobile)) {
			ToastUtil.show(mContext, R.string.tips_mobile_null);
		} else if (!StringUtils.isMobile(strMobile)) {
			ToastUtil.show(mContext, R.string.tips_mobile_error);
		} else if (StringUtils.isEmpty(strName)) {
			ToastUtil.show(mContext, R.string.real_name_tips_null);
		} else if (StringUtils.isEmpty(strVin)) {
			ToastUtil.show(mContext, R.string.tips_vin_null);
		} else if (StringUtils.isEmpty(strIdNumber)) {
			ToastUtil.show(mContext, R.string.tips_id_card_null);
		} else if (StringUtils.isEmpty(strCaptcha)) {
			ToastUtil.show(mContext, R.string.tips_auth_code_null);
		} else if (StringUtils.isEmpty(picPath)) {
			ToastUtil.show(mContext, "请上传证件照片");
		} else if (!hasNetWork()) {
			ToastUtil.show(this, R.string.network_error);
		} else {
			// Every AuditMateria field is filled from the trimmed inputs and the saved photo.
			AuditMateria materia = new AuditMateria();
			materia.setPhone(strMobile);
			materia.setName(strName);
			materia.setVin(strVin);
			materia.setIdNumber(strIdNumber);
			materia.setAuthCode(strCaptcha);
			materia.setPic(new File(picPath));
			// Shown before the upload and dismissed first thing in the callback.
			ProgressDialogUtil.showProgressDialog(mContext);
			M.login.submitAuditMateria(materia, new IInvokeCallBack() {
				@Override
				public void callback(Result r) throws Exception {
					ProgressDialogUtil.dismissProgressDialog();
					if (r.isSucc()) {
						ToastUtil.show(mContext, "提交成功，请等待人工审核");
						// On success the form closes; on failure it stays open with the inputs
						// kept, so the user can correct them and submit again.
						finish();
					} else {
						ToastUtil.show(mContext, r.getResultMessage());
					}
				}
			});
		}
	}
}
