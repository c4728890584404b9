/*
 * Runs the forgot-password flow. The user enters a VIN and a mobile number to request an SMS code,
 * then types the code; on server approval the three values go to ChangePasswordActivity.
 * getCaptcha and goChangePassword each reread and validate the fields in the same order before
 * calling M.login. Results come back through callbacks that toast the server message on failure.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.content.Intent;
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

/**
 * 账户绑定类
 */
public class AccountBindActivity extends BaseActivity {
	
	/**返回控件*/
	@ViewInject(R.id.back_text)
	TextView backText;
	/**返回事件*/
	@OnClick(R.id.back_text)
	public void backClick(View v){
		finish();
	}
	
	@ViewInject(R.id.title_text)
	TextView titleText;
	/**手机号*/
	@ViewInject(R.id.mobile)
	EditText mobile;
	/**验证码*/
	@ViewInject(R.id.captcha)
	EditText captcha;
	/**获取验证码*/
	@ViewInject(R.id.get_captcha)
	Button getCaptchaText;
	/**VIN码*/
	@ViewInject(R.id.vin)
	EditText vin;
	/**验证码图片*/
	@ViewInject(R.id.imageView)
	ImageView imageView;
	
	private Context mContext;
	
	private DisplayImageOptions contentImageOptions;
	private ImageLoader imageLoader;
	
	/**获取验证码按钮点击事件*/
	@OnClick(R.id.get_captcha)
	public void getCaptchaClick(View v){
		getCaptcha();
	}
	
	/**下一步按钮点击事件*/
	@OnClick(R.id.btn_next_step)
	public void nextStepClick(View v){
		goChangePassword();
	}
	
	/**手机号*/
	private String strMobile;
	/**验证码*/
	private String strCaptcha;
	/**VIN码*/
	private String strVin;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_bind);
		// Injection must follow setContentView, since the annotated fields and click methods are
		// bound to views of that layout.
		ViewUtils.inject(this);
		titleText.setText(getResources().getString(R.string.find_password));
		mContext = this;
	}
	
	/**
	 * Dismisses the loading dialog opened in getCaptcha before anything else. On success it hides
	 * imageView and starts a CaptchaCountDown on the request button; otherwise it shows the
	 * server's message.
	 */
	IEntityCallBack<SendAuthCodeResult> forgetPasswordAuthCodeCallBack = new IEntityCallBack<SendAuthCodeResult>(){

		@Override
		public void callback(Result r, SendAuthCodeResult entity)
				throws Exception {
			//隐藏loading框
			ProgressDialogUtil.dismissProgressDialog();
									if(r.isSucc()){
				imageView.setVisibility(View.GONE);
				new CaptchaCountDown(getCaptchaText,mContext).start();
			} else {
				ToastUtil.show(mContext, r.getResultMessage());
			}
		}
	};
	
	/**
	 * 调用接口获取注册验证码
	 */
	private void getCaptcha(){
		
		// Checks run in a fixed order: empty VIN, empty mobile, mobile format, then network. The
		// first failure shows its toast and returns, so nothing is sent on bad input.
		strVin = vin.getText().toString().trim();
		//VIN码检查空字符串
		if(StringUtils.isEmpty(strVin)){
			ToastUtil.show(mContext, R.string.tips_vin_null);
			return;
		}
		
		strMobile = mobile.getText().toString().trim();
		//手机号检查空字符串
		if(StringUtils.isEmpty(strMobile)){
			ToastUtil.show(mContext, R.string.tips_mobile_null);
			return;
		}
		//手机号验证正则表达式
        if(!StringUtils.isMobile(strMobile)){
        	ToastUtil.show(mContext, R.string.tips_mobile_error);
        	return;
        }
        if (!hasNetWork()){
			ToastUtil.show(this, R.string.network_error);
			return;
		}
	
		//显示loading框
		ProgressDialogUtil.showProgressDialog(mContext);
		// The loading dialog is shown only after every check has passed, so each early return
		// leaves no dialog to dismiss.
		M.login.sendForgetPasswordAuthCode(strMobile,strVin,forgetPasswordAuthCodeCallBack);
	}
	
	/**
	 * 打开修改密码页面
	 */
	private void goChangePassword(){
		strVin = vin.getText().toString().trim();
		//VIN码检查空字符串
		if(StringUtils.isEmpty(strVin)){
			ToastUtil.show(mContext, R.string.tips_vin_null);
			return;
		}
		strMobile = mobile.getText().toString().trim();
		//手机号检查空字符串
		if(StringUtils.isEmpty(strMobile)){
			ToastUtil.show(mContext, R.string.tips_mobile_null);
			return;
		}
		//手机号验证正则表达式
        if(!StringUtils.isMobile(strMobile)){
        	ToastUtil.show(mContext, R.string.tips_mobile_error);
        	return;
        }
        // Unlike getCaptcha, this path checks no network and shows no loading dialog before the
        // validation call.
        strCaptcha = captcha.getText().toString().trim();
    	//验证码检查空字符串
    	if(StringUtils.isEmpty(strCaptcha)){
    		//为空字符串
    		ToastUtil.show(mContext, R.string.tips_auth_code_null);
    		return ;
    	}
		//调用接口验证验证码
		M.login.validateSMSAuthCode(strMobile, strCaptcha,new IInvokeCallBack(){

			@Override
			public void callback(Result r) throws Exception {
				if(r.isSucc()){
					Intent intent =new Intent(mContext,ChangePasswordActivity.class);  
					//通过bundle 去传Activity多个对象
					Bundle b = new Bundle();
					b.putString("mobile", strMobile);
					b.putString("authCode", strCaptcha);
					b.putString("vin", strVin);
					intent.putExtras(b);
					
					startActivity(intent);
				} else {
					ToastUtil.show(mContext, r.getResultMessage());
				}
			}
			
		});
		
	}
	private void initImageLoader(){
		contentImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher) //设置图片Uri为空或是错误的时候显示的图片   
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
	}
}
