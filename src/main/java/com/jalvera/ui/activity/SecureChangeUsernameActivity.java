/*
 * Changes the account's username once the user confirms their password in a dialog. changeUsername
 * rejects an empty name or a missing network, then shows an SRContentDialog whose text watcher
 * checks the typed text after every edit. A text that matches closes the dialog and sends the
 * rename request. changeUsernameCallBack handles the result and closes the screen on success.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.util.CommandUtil;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.StringUtils;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.ui.widget.SRContentDialog;
import com.jalvera.util.CustomerAppData;

public class SecureChangeUsernameActivity extends BaseActivity {
	
	@ViewInject(R.id.back_text)
	TextView backText;
	
	@OnClick(R.id.back_text)
	public void backClick(View view){
		finish();
	}
	
	@OnClick(R.id.card_finish)
	public void finishClick(View view){
		changeUsername();
	}
	
	@ViewInject(R.id.title_text)
	TextView titleText;
	
	@ViewInject(R.id.username)
	EditText username;
	
	private String strUsername;
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secure_change_username);
		ViewUtils.inject(this);
		titleText.setText(getResources().getString(R.string.change_username));
		mContext = this;
	}
	
	private void changeUsername(){
		// Kept in a field because the request is sent later, from inside the dialog's text
		// watcher.
		strUsername = username.getText().toString().trim();
		if (StringUtils.isEmpty(strUsername)){
			ToastUtil.show(mContext, R.string.tips_username_null);
		}else {
			if (!hasNetWork()) {
				ToastUtil.show(this, R.string.network_error);
			} else {
				final SRContentDialog srDialog = new SRContentDialog(this, R.style.common_dialog);  
				srDialog.show();
				srDialog.setIsNumber(CommandUtil.isPasswordAllNumber());
				srDialog.setTitleText("提示");
				srDialog.setContent("为保障账户安全，请输入密码");
				srDialog.setGoneView();
				srDialog.setTextChangeListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						LogUtils.e("=============="+"onTextChanged"+"========");
						srDialog.getIsCanceled();
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						LogUtils.e("=============="+"afterTextChanged"+"========");
						// This runs after every edit, so the request goes out as soon as the typed
						// text matches, with no confirm step; the dialog is dismissed before the
						// progress dialog opens.
						if (CommandUtil.isRightPassword(s.toString())){
							srDialog.dismiss();
							if (srDialog.getIsCanceled()){
							}
							ProgressDialogUtil.showProgressDialog(mContext);
							M.security.changeUserName(strUsername, changeUsernameCallBack);
						}
						
						// Typing past the stored password's length changes the dialog title. For
						// example, with a 6-character password the 7th character triggers it; a
						// shorter wrong entry changes nothing.
						if (s.length() > CustomerAppData.instance.getPassword().length()){
							srDialog.setTitleText("密码错误");
						}
					}
				});
			}
		}
	}
	
	/**
	 * Dismisses the progress dialog opened in the watcher, shows the server message, and closes
	 * the screen only on success.
	 */
	IInvokeCallBack changeUsernameCallBack = new IInvokeCallBack() {
		
		@Override
		public void callback(Result r) throws Exception {
			ProgressDialogUtil.dismissProgressDialog();
			ToastUtil.show(mContext, r.getResultMessage());
			if(r.isSucc()){
				finish();
			}
		}
	};
	
}
