/*
 * Shows the splash layout, then after Constants.SPLASH_TIME routes the app through a Handler
 * message. On a first run (the isFirstRun preference is still 1, its default) it goes to
 * WelcomeActivity and clears the flag. On later runs it checks the stored login state. With a
 * login flag, saved credentials and network, it opens the index screen and logs in again in the
 * background. loginCallBack then either triggers an update prompt on the current activity or sends
 * the user to login.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.login.LoginResult;
import com.jalvera.ui.R;
import com.jalvera.ui.constants.Constants;
import com.jalvera.ui.core.AppManager;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.core.BaseFragmentActivity;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.StringUtils;

public class SplashActivity extends BaseActivity {
	private Context mContext;
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				checkLoginStatus();
				break;
			case 2:
				Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
				Bundle b = new Bundle();
				b.putString("from", "splash");
				intent.putExtras(b);
				startActivity(intent);
				// Setting isFirstRun to 0 after the welcome screen starts makes every later launch
				// post message 1 instead.
				PrefUtil.instance().setIntPref("isFirstRun", 0);
				SplashActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	IEntityCallBack<LoginResult> loginCallBack = new IEntityCallBack<LoginResult>() {
		@Override
		public void callback(Result r, LoginResult entity) throws Exception {
			if (r.isSucc()) {
				if (!StringUtils.isEmpty(entity.getUpdateURL())) {
					// The update prompt goes to whichever activity is on top when the callback
					// arrives, which may no longer be the splash. Any activity that is not a
					// BaseActivity is cast to BaseFragmentActivity.
					if (AppManager.getAppManager().currentActivity() instanceof BaseActivity) {
						((BaseActivity) AppManager.getAppManager().currentActivity()).forceUpdata(entity.getUpdateURL(), entity.getUpdateVersion(), entity.isNeedUpdate());
					}else {
						((BaseFragmentActivity) AppManager.getAppManager().currentActivity()).forceUpdata(entity.getUpdateURL(), entity.getUpdateVersion(), entity.isNeedUpdate());
					}
				}
			} else {
				ToastUtil.show(mContext, r.getResultMessage());
				goLogin();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mContext = this;
		int isFirstRun = PrefUtil.instance().getIntPref("isFirstRun", 1);
		if (isFirstRun == 1) {
			mhandler.sendEmptyMessageDelayed(2, Constants.SPLASH_TIME);
		} else {
			mhandler.sendEmptyMessageDelayed(1, Constants.SPLASH_TIME);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen left within the second opens nothing more.
		mhandler.removeCallbacksAndMessages(null);
	}

	private void checkLoginStatus() {
		GlobalConfig.loginFomrService();
		String strUsername = CustomerAppData.instance.getUserName();
		String strPassword = CustomerAppData.instance.getPassword();
		// All four conditions must hold. An empty username or password, no login flag, or no
		// network sends the user to login instead.
		if (GlobalConfig.isLogin() && !StringUtils.isEmpty(strUsername) && !StringUtils.isEmpty(strPassword) && hasNetWork()) {
			// goIndex runs before doLogin, so the index screen opens without waiting for the login
			// reply.
			goIndex();
			doLogin();
		} else {
			goLogin();
		}
	}

	private void doLogin() {
		String strUsername = CustomerAppData.instance.getUserName();
		String strPassword = CustomerAppData.instance.getPassword();
		M.login.login(strUsername, strPassword, loginCallBack);
	}

}
