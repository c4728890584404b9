/*
 * Remembers the last user name for the login screen and reacts to session notifications. The
 * singleton registers on the default EventBus at construction. A name change or a non-exhibition
 * login overwrites the single stored name, and one notification type triggers logout.
 */
package com.jalvera.port.db;

import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.NotifacationMessage;
import com.jalvera.domain.event.LoginEvent;
import com.jalvera.domain.event.UserNameChangeEvent;
import com.jalvera.ui.core.JalveraApplication;

import de.greenrobot.event.EventBus;

public class LoginDBModule {

	/**
	 * Only one name is kept; each write replaces the previous one.
	 */
	static final String storedNamesKey = "storedNames";

	public static final LoginDBModule instance=new LoginDBModule();
	private LoginDBModule(){
		EventBus.getDefault().register(this);
	}
	public void onEvent(UserNameChangeEvent event) {
		KVStore.update(storedNamesKey, event.getUserName());
	}

	public void onEvent(LoginEvent event) {
		if (!event.isExhibitionMode()) {
			KVStore.update(storedNamesKey, event.getUserName());
		}
	}

	public String getLastStoredName() {
		return KVStore.get(storedNamesKey);
	}

	// 消息类型为18时注销并返回登录页
	public void onEvent(NotifacationMessage msg) {
		if(18==msg.getMt()){
			M.login.logOut(new IInvokeCallBack() {
				
				@Override
				public void callback(Result r) throws Exception {
					// The login page opens inside the logout callback, after logout reports back,
					// whatever the Result.
					JalveraApplication.goLogin();
				}
			});
		}
	}
}
