/*
 * Handles the credentials-changed message while the app is in front. It logs the user out, then
 * shows a dialog whose confirm button leads to the login screen.
 */
package com.jalvera.ui.notification;

import android.content.Context;
import android.view.View;

import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.entity.NotifacationMessage;
import com.jalvera.ui.core.AppManager;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.widget.SRDialog;

/**
 * 用户名或者密码修改后的消息通知
 */
public class UorPChangeHandler implements ForegroundActivityMsgHandler {

	@Override
	public void handle(Context context, NotifacationMessage msg) {
		handle(context);
	}

	public void handle(Context context) {
		// Logout happens before the dialog appears, so the session is gone even if the user never
		// taps the button.
		M.login.logOut(IInvokeCallBack.ENPTY);//退出登录
		// Builds the dialog on the tracked top activity; the passed-in context is not used.
		SRDialog dia = new SRDialog(AppManager.getAppManager().currentActivity());
		dia.show();
		dia.setConfirmText("重新登录");
		dia.setContentTitle("提示", "您的用户名或者密码已经改变,请重新登录");
		// Only the confirm button is wired, and it sends the user to the login screen.
		dia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				JalveraApplication.goLogin();
			}
		});
	}
}
