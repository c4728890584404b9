/*
 * Sets a new password: onCreate reads the authCode, mobile and vin extras from the launching
 * intent, and Done checks them and the entered password before calling M.login.resetPassword. The
 * callback dismisses the progress dialog, shows the server's message, and goes to login only on
 * success.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.StringUtils;
import com.jalvera.ui.util.ToastUtil;

public class ChangePasswordActivity extends BaseActivity{
	@ViewInject(R.id.password) EditText password;//密码
	
	@ViewInject(R.id.back_text) TextView backText;// 返回键
	@ViewInject(R.id.show_password) ImageView showPassword;// 显示密码
	@ViewInject(R.id.title_text) TextView titleText;// 标题
	
	private String strPassword;
	
	private String authCode;//验证码
	private String phone;//手机号码
	private String vin;
	
	private Context mContext;
	/**
	 * True while the password is shown as plain text; each tap on the eye icon flips it.
	 */
	private Boolean isPressed = false;

	/* 显示密码  */
	@OnClick(R.id.show_password) public void showPasswordClick(View v) {
		changePasswordDrawable();
	}
	/* 返回按钮  */
	@OnClick(R.id.back_text) public void backClick(View v) {
		finish();
	}
	/* 完成  */
	@OnClick(R.id.buttonRight) public void finishClick(View v) {
		changePassword();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		ViewUtils.inject(this);
		titleText.setText(getResources().getString(R.string.change_password));
		Bundle b = getIntent().getExtras();
		// Extras are read once here; changePassword later rejects an empty authCode or mobile.
		authCode = b.getString("authCode");
		phone = b.getString("mobile");
		vin = b.getString("vin");
		mContext = this;
	}
	
	/*
	 * 点击图标改变图标和密码显示样式
	 */
	private void changePasswordDrawable() {
		// Each branch sets the flag, the icon and the text transformation together, so the three
		// stay in step.
		if (isPressed) {
			isPressed = false;
			showPassword.setImageDrawable(getApplicationContext().
					getResources().getDrawable(R.drawable.password_hide));
			//设置EditText文本为隐藏的
			password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}else 
		{
			isPressed = true;
			showPassword.setImageDrawable(getApplicationContext().
					getResources().getDrawable(R.drawable.password_show));
			//设置EditText文本为可见的
			password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}

	}

	/*
	 * 提交修改密码
	 */
	private void changePassword() {
		
		// Only authCode and phone are checked; vin is sent even when it is empty.
		if (StringUtils.isEmpty(authCode)) {
			ToastUtil.show(mContext, R.string.arg_error);
			return;//结束当前方法的执行
		}

		if (StringUtils.isEmpty(phone)) {
			ToastUtil.show(mContext, R.string.arg_error);
			return ;//结束当前方法的执行
		}
		// The entry is trimmed, then must be non-empty and all digits: "1234" passes, while "12a4"
		// shows tips_password_error.
		strPassword = password.getText().toString().trim();
		if (StringUtils.isEmpty(strPassword)){
			ToastUtil.show(mContext, R.string.tips_password_null);
			return ;//结束当前方法的执行
		}
		if (!TextUtils.isDigitsOnly(strPassword)){
			ToastUtil.show(mContext, R.string.tips_password_error);
			return ;//结束当前方法的执行
		}

		//判断网络状态
		if (!hasNetWork()) {
			ToastUtil.show(this, R.string.network_error);
			return;
		}
		// The dialog opened here is closed as the first step of changePasswordCallBack, before the
		// result is examined.
		ProgressDialogUtil.showProgressDialog(mContext);
		M.login.resetPassword(phone, vin, strPassword, authCode, changePasswordCallBack);
	}
	

	/*
	 * 修改密码返回逻辑处理
	 */
	IInvokeCallBack changePasswordCallBack = new IInvokeCallBack() {
		@Override
		public void callback(Result r) throws Exception {
			ProgressDialogUtil.dismissProgressDialog();
			// The server's message is shown on success and failure alike; only a successful result
			// leaves for the login screen.
			ToastUtil.show(mContext, r.getResultMessage());
			if (r.isSucc()) { // 跳转的界面
				goLogin();
			}
		}
	};
}
