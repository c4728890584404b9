/*
 * Lets the signed-in user change their phone number: the current number is shown masked, a code is
 * requested for a new number, and the number and code are then submitted together. getCaptcha and
 * finishChange both check the mobile field first. getCaptcha's request is answered in
 * changePhoneAuthCodeCallBack, which either starts a countdown on the get-code button or shows an
 * image from the returned URL. finishChange sends the change and closes the screen only on
 * success. Each request opens a progress dialog that its own callback dismisses.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.login.SendAuthCodeResult;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.CaptchaCountDown;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.StringUtils;
import com.jalvera.ui.util.ToastUtil;

public class SecureChangePhoneActivity extends BaseActivity {
	
	@ViewInject(R.id.back_text)
	TextView backText;
	
	@OnClick(R.id.back_text)
	public void backClick(View view){
		finish();
	}
	
	@ViewInject(R.id.title_text)
	TextView titleText;
	
	@ViewInject(R.id.mobile)
	EditText mobile;
	
	@ViewInject(R.id.captcha)
	EditText captcha;
	
	@ViewInject(R.id.get_captcha)
	Button getCaptchaText;
	
	@OnClick(R.id.get_captcha)
	public void getCaptchaClick(View view){
		getCaptcha();
	}
	
	@OnClick(R.id.card_finish)
	public void finishClick(View view){
		finishChange();
	}
	
	private String strMobile;
	private String strCaptcha;
	
	private Context mContext;
	
	private String authCode;
	private ImageLoader imageLoader;
	@ViewInject(R.id.imageView)
	ImageView imageView;
	private DisplayImageOptions contentImageOptions;
	
	@ViewInject(R.id.telephone)
	TextView telephone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secure_change_phone);
		// Binds the @ViewInject fields and @OnClick handlers, so it must come after setContentView
		// and before any view field is used.
		ViewUtils.inject(this);
		titleText.setText(getResources().getString(R.string.change_phone));
		mContext = this;
		
		// Shows the current number only in masked form. This uses the StringUtils from
		// com.jalvera.util, not the UI StringUtils imported above.
		telephone.setText(com.jalvera.util.StringUtils.getMaskPhone(M.basic.getCustomer().getCustomerPhone()));
	}
	
	/**
	 * An empty or malformed number only shows a toast and sends no request. The progress dialog
	 * opened here is closed in changePhoneAuthCodeCallBack.
	 */
	private void getCaptcha(){
		strMobile = mobile.getText().toString().trim();
		if (StringUtils.isEmpty(strMobile)){
			ToastUtil.show(mContext, R.string.tips_mobile_null);
		}else if (!StringUtils.isMobile(strMobile)){
			ToastUtil.show(mContext,R.string.tips_mobile_error);
		}else {
			// The network check runs only after the number passes both checks, so an empty or
			// malformed number gets its own toast even when offline.
			if (!hasNetWork()) {
				ToastUtil.show(this, R.string.network_error);
			} else {
				ProgressDialogUtil.showProgressDialog(mContext);
				M.security.sendChangPhoneAuthCode(strMobile, changePhoneAuthCodeCallBack);
			}
		}
	}
	
	private void finishChange(){
		strMobile = mobile.getText().toString().trim();
		if (StringUtils.isEmpty(strMobile)){
			ToastUtil.show(mContext, R.string.tips_mobile_null);
		}else if (!StringUtils.isMobile(strMobile)){
			ToastUtil.show(mContext,R.string.tips_mobile_error);
		}else {
			// The code is read only once the number is valid, so a bad number with an empty code
			// reports the number error first.
			strCaptcha = captcha.getText().toString().trim();
			if (StringUtils.isEmpty(strCaptcha)){
				ToastUtil.show(mContext, R.string.tips_auth_code_null);
			}else {
				ProgressDialogUtil.showProgressDialog(mContext, "登陆中,请稍候");
				M.security.changePhone(strMobile,strCaptcha, new IInvokeCallBack() {
					
					@Override
					public void callback(Result r) throws Exception {
						// The dialog is dismissed first so it closes on failure too; the server
						// message is shown either way, and the screen closes only when the result
						// succeeds.
						ProgressDialogUtil.dismissProgressDialog();
						ToastUtil.show(mContext, r.getResultMessage());
						if(r.isSucc()){
							finish();
						}
					}
				});
			}
		}
	}
	
	/**
	 * A field initializer, so the callback already exists by the time a click can reach
	 * getCaptcha.
	 */
	IEntityCallBack<SendAuthCodeResult> changePhoneAuthCodeCallBack  = new IEntityCallBack<SendAuthCodeResult>() {

		public void callback(Result r, SendAuthCodeResult entity)throws Exception {
			ProgressDialogUtil.dismissProgressDialog();
			if (r.isSucc()) {
				// On success the get-code button is handed to a new countdown, one for each
				// successful request.
				new CaptchaCountDown(getCaptchaText, mContext).start();
			} else {
				// A failure with no entity or an empty auth code shows the server message. A
				// failure that carries an auth code shows the entity's image instead, with no
				// message.
				if (entity == null || StringUtils.isEmpty(entity.getAuthCode())) {
					ToastUtil.show(mContext, r.getResultMessage());
				} else {
					imageLoader = ImageLoader.getInstance();
					String uri = entity.getImageURL();
					// The options must be built before displayImage uses them; they are rebuilt on
					// every such failure.
					initImageLoader();
					imageView.setVisibility(View.VISIBLE);
					imageLoader.displayImage(uri, imageView, contentImageOptions, null);
				}
			}
		}
	};
	
	/**
	 * The launcher icon stands in while loading, for an empty URI, and when loading fails; loaded
	 * images are cached in memory and on disk.
	 */
	private void initImageLoader() {
		contentImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}
}
