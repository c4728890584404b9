/*
 * A settings hub that sends each entry to another screen. Most entries call
 * JalveraApplication.forceGoLoginWithoutLogin and start their screen only when it returns false;
 * the about entry and the SettingIpActivity entry open directly. onResume refreshes the unread
 * dots on the contact-service and message-center entries. Log-out clears stored customer data and
 * then goes to login, once the server reports success.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.ViewUtil;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.GlobalConfig;

public class SettingActivity extends BaseActivity {
	
	@ViewInject(R.id.back_text)
	TextView backText;
	
	@OnClick(R.id.back_text)
	public void backClick(View view){
		finish();
	}
	
	@OnClick(R.id.TerminalInfo)
	public void terminalInfoClick(View view){
		// hasCar is only ever set, to true, in onCreate, so this entry always proceeds.
		if(hasCar){
			goTerminalInfo();
		}
	}
	
	@OnClick(R.id.secureSetting)
	public void secureSettingClick(View view){
		goSecureSetting();
	}
	
	@OnClick(R.id.contactService)
	public void contactServiceClick(View view){
		goContactService();
	}
	
	@OnClick(R.id.terminalManage)
	public void terminalManageClick(View view){
		if(hasCar){
			goTerminalManage();
		}
	}
	
	@OnClick(R.id.aboutJalveRa)
	public void aboutJalveRaClick(View view){
		goAboutJalveRa();
	}
	
	@OnClick(R.id.msgCenter)
	public void messageCenterClick(View view){
		goMessageCenter();
	}
	
	@OnClick(R.id.planStart)
	public void planStartClick(View view){
		goPlanStart();
	}
	
	@OnClick(R.id.logOutButton)
	public void logOutClick(View view){
		logOut();
	}
	
	@OnClick(R.id.setting)
	public void settingClick(View view){
		goSetting();
	}
	
	@ViewInject(R.id.logOutText)
	TextView logOutText;
	
	@ViewInject(R.id.contactServiceDot)
	View contactServiceDot;
	
	@ViewInject(R.id.msgCenterDot)
	View msgCenterDot;
	
	private Context mContext;
	
	@ViewInject(R.id.title_text)
	TextView titleText;
	
	private boolean hasCar;
	
	@ViewInject(R.id.setting)
	View setting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);
		
		// When not logged in, this button shows the login/register string, but a click still goes
		// through logOut.
		if (!GlobalConfig.isLogin()) {
			logOutText.setText(R.string.login_register);
		}
		
		titleText.setText(getResources().getString(R.string.setting));
		
		mContext = this;
		
		hasCar = true;
		
		showSetting();
		
	}
	
	private void goTerminalInfo(){
		// When forceGoLoginWithoutLogin returns true, this screen is not started.
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			Intent intent = new Intent(mContext, TerminalInfoActivity.class);
			startActivity(intent);
		}
	}
	
	private void goSecureSetting(){
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			Intent intent = new Intent(mContext, SettingSecureActivity.class);
			startActivity(intent);
		}
	}
	
	private void terminalDiagnosis(){
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			Intent intent = new Intent(mContext, SettingSecureActivity.class);
			startActivity(intent);
		}
	}
	
	private void goContactService(){
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			Intent intent = new Intent(mContext, ContactServiceActivity.class);
			startActivity(intent);
		}
	}
	
	private void goTerminalManage(){
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			Intent intent = new Intent(mContext, TerminalManageActivity.class);
			startActivity(intent);
		}
	}
	
	private void goAboutJalveRa(){
		// Opens with no login check, as goSetting does.
		Intent intent = new Intent(mContext, AboutJalveRaActivity.class);
		startActivity(intent);
	}
	
	private void goMessageCenter() {
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			Intent intent = new Intent(mContext, MessageCenterActivity.class);
			startActivity(intent);
		}
	}
	
	private void goPlanStart(){
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			Intent intent = new Intent(mContext, PlanStartActivity.class);
			startActivity(intent);
		}
	}
	
	private void logOut() {
		M.login.logOut(new IInvokeCallBack() {

			@Override
			public void callback(Result r) throws Exception {
				// On failure the callback only dismisses the progress dialog, leaving stored data
				// and the screen unchanged. On success CustomerAppData is cleared before goLogin
				// runs.
				ProgressDialogUtil.dismissProgressDialog();
				if (r.isSucc()) {
					CustomerAppData.clear();
					goLogin();
				}
			}
		});
	}
	
	private void goSetting() {
		Intent intent = new Intent(mContext, SettingIpActivity.class);
		startActivity(intent);
	}
	
	private void showContactServiceDot(boolean b){
		ViewUtil.setViewVisible(contactServiceDot,b);
	}
	
	private void showMessageCenterDot(boolean b){
		ViewUtil.setViewVisible(msgCenterDot,b);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so both dots update after returning from
		// another screen.
		M.im.hasUnreadIM(new IEntityCallBack<Boolean>() {
			
			@Override
			public void callback(Result r, Boolean entity) throws Exception {
				showContactServiceDot(entity);
			}
		});
		
		M.msg.hasUnreadMessage(new IEntityCallBack<Boolean>() {
			
			@Override
			public void callback(Result r, Boolean entity) throws Exception {
				showMessageCenterDot(entity);
			}
		});
	}
	
	private void showSetting() {
		// Release builds hide the entry that opens SettingIpActivity; all other builds show it.
		if (GlobalConfig.isRelease) {
			setting.setVisibility(View.GONE);
		} else {
			setting.setVisibility(View.VISIBLE);
		}
	}
}
