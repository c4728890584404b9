/*
 * Default handler for pushed messages whose mt has no handler of its own. It chooses the screen a
 * notification tap should open from the login state and the message type t. It then either shows
 * an in-app tip or posts a status-bar notification. The intent is built in every case, even when
 * the tip path never uses it.
 */
package com.jalvera.ui.notification;

import android.app.Activity;
import android.content.Intent;

import com.jalvera.domain.entity.NotifacationMessage;
import com.jalvera.ui.activity.ContactServiceActivity;
import com.jalvera.ui.activity.IndexActivity;
import com.jalvera.ui.activity.LoginActivity;
import com.jalvera.ui.activity.MessageCenterActivity;
import com.jalvera.ui.activity.SplashActivity;
import com.jalvera.ui.core.AppManager;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.util.GlobalConfig;

class JustNotificate implements MshHandler {

	@Override
	public void handle(NotifacationMessage msg) {
		Intent notificationIntent = new Intent();
		if (GlobalConfig.isLogin()) { // 已登录
			if (msg.getT() == 4) {// 客服消息 强制转到客服
				notificationIntent.setClass(JalveraApplication.getInstance(), ContactServiceActivity.class);
			} else {
				// Types up to 3 open the message centre; type 4 is already handled above. For
				// example, t = 2 lands here, while t = 5 falls through to the current screen.
				if (msg.getT() <= 3) {
					notificationIntent.setClass(JalveraApplication.getInstance(), MessageCenterActivity.class);
				} else {
					// Other types reopen whichever screen is on top, or the splash screen when no
					// screen is tracked.
					notificationIntent.setClass(
							JalveraApplication.getInstance(),
							(AppManager.getAppManager().currentActivity() == null) ? SplashActivity.class : AppManager
									.getAppManager().currentActivity().getClass());
				}
			}
		} else {
			notificationIntent.setClass(JalveraApplication.getInstance(), LoginActivity.class);
		}
		
		// A tip is shown only for type 1 while the app is in front, and only if the index screen
		// is on top; with another screen on top nothing is shown. Every other case goes to the
		// notification bar, using mt as the notification id.
		if (JalveraApplication.isAppOnForeground(JalveraApplication.getInstance()) && msg.getT() == 1 ) {
			Activity activity = AppManager.getAppManager().currentActivity();
			if (activity instanceof IndexActivity) {
				((IndexActivity)activity).showTip(msg.getM(), activity);
			}
		} else {
			NotificationUtil.showNotification(msg.getMt(), msg.getM(), notificationIntent);
		}
	}
}
