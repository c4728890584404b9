/*
 * Base activity that ties each screen into app-wide bookkeeping: it registers with AppManager in
 * onCreate and leaves it in onDestroy, reports pause and resume to TCAgent analytics, and holds a
 * shared event object registered with EventBus only between onResume and onStop. Pause, resume and
 * destroy each also call the application's foreground/background check. It also lets a view
 * intercept the back key, offers navigation and experience-account helpers, and builds the update
 * dialog, which either downloads a package or offers one already saved.
 */
package com.jalvera.ui.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.ui.activity.IndexActivity;
import com.jalvera.ui.activity.LoginActivity;
import com.jalvera.ui.constants.Constants;
import com.jalvera.ui.downloader.DownloadNotificationService;
import com.jalvera.ui.downloader.DownloadService;
import com.jalvera.ui.downloader.DownloaderManager;
import com.jalvera.ui.notification.ActivityUtil;
import com.jalvera.ui.notification.ForegroundActivityUtil;
import com.jalvera.ui.util.NetworkUtil;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.util.GlobalConfig;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.io.File;

public class BaseActivity extends Activity {
	/**
	 * Only stored and returned here; onCreate resets it to true on every creation, whatever a
	 * subclass set earlier.
	 */
	private boolean allowFullScreen = true;
	/**
	 * Used together with view in onKeyDown: when false and a view is set, the back key is
	 * swallowed.
	 */
	private boolean allowDestroy = true;
	private View view;
	/**
	 * Lets the anonymous listeners in forceUpdata refer to the activity.
	 */
	BaseActivity self = this;
	/**
	 * Assigned by forceUpdata; both dialog listeners dismiss its dialog, so forceUpdata must run
	 * before either button can be clicked.
	 */
	public DownloaderManager downloadManager;
	/**
	 * Built once per activity instance from this activity; onResume registers it with EventBus and
	 * onStop unregisters it.
	 */
	Object eventObj = ForegroundActivityUtil.getEventObj(this);
	PrefUtil prefUtil=PrefUtil.instance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allowFullScreen = true;
		AppManager.getAppManager().addActivity(this);
        LogUtils.d("onCreate="+getClass().getName());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
        LogUtils.d("onDestroy="+getClass().getName());
        JalveraApplication.checkAPPBackgroundForegroundStatus(this);
	}

	 @Override
		protected void onPause() {
			super.onPause();
			TCAgent.onPause(this);
			LogUtils.d("onPause="+getClass().getName());
	        JalveraApplication.checkAPPBackgroundForegroundStatus(this);
			
		}

	 
@Override
public void onNewIntent(Intent intent) {
	// Neither super nor setIntent is called, so getIntent() still returns the intent the activity
	// was started with; only ActivityUtil sees the new one.
	ActivityUtil.onCreate(intent, this);
}

@Override
protected void onResume() {
	super.onResume();
	TCAgent.onResume(this);
	LogUtils.d("onResume="+getClass().getName());
	  // EventBus throws if an object is registered twice, which happens on a pause then resume
	  // without onStop; the empty catch ignores that and any other failure.
	  try {
          EventBus.getDefault().register(eventObj);
      } catch (Exception e) {

      }
	 JalveraApplication.checkAPPBackgroundForegroundStatus(this);
}

	@Override
	protected void onStop() {
		super.onStop();
		 LogUtils.d("onStop="+getClass().getName());
		  LogUtils.d("onStop IsAlive="+AppManager.getAppManager().isAppOnForeground());
	try {
		// Undoing the onResume registration here means events stop arriving once the activity is
		// no longer visible.
		EventBus.getDefault().unregister(eventObj);
	} catch (Exception e) {
	}
	}
	public boolean isAllowFullScreen() {
		return allowFullScreen;
	}

	public void setAllowFullScreen(boolean allowFullScreen) {
		this.allowFullScreen = allowFullScreen;
	}

	public void setAllowDestroy(boolean allowDestroy) {
		this.allowDestroy = allowDestroy;
	}

	public void setAllowDestroy(boolean allowDestroy, View view) {
		this.allowDestroy = allowDestroy;
		this.view = view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key with a view set: the view always receives it first. If allowDestroy is false,
		// returning false stops the default handling, so the activity stays. With no view,
		// allowDestroy has no effect.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (view != null) {
				view.onKeyDown(keyCode, event);
				if (!allowDestroy) {
					return false;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	

	public void finishAllActivity(){
		// Delegates to AppManager, which finishes every activity it has recorded, including this
		// one.
		AppManager.getAppManager().finishAllActivity();
		
	}
	public boolean hasNetWork(){
		return NetworkUtil.checkNet(this);
	}
	/**
	 * 跳转到主页
	 */
	public void goIndex(){
 		startActivity(new Intent(self, IndexActivity.class));
  		// Finishing here means the back key from the index screen does not return to this screen;
  		// goLogin does the same.
  		finish();
	}
	/**
	 * 跳转到登录页面
	 */
public void goLogin(){
	startActivity(new Intent(this, LoginActivity.class));  
	finish();
}

/**
 * 检查当前是否为试用账号
 */
public boolean checkExperienceLogin(){
	// Returns true and shows a toast when the experience account is logged in, so callers should
	// stop the feature when this returns true.
	boolean result=false;
	if(GlobalConfig.isExperienceLogin()){
		ToastUtil.show(this, "该功能需要绑定车辆后才能使用");
		result= true;
	}
	return result;
}
/**
 * 弹出更新对话框；已有下载好的安装包时直接使用本地文件
 * @param url
 * @param version
 * @param isNeedUpdate
 */
public void  forceUpdata(final String url,final String version,final boolean isNeedUpdate){
View.OnClickListener confirmClickListener =new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
	// Confirm starts the download in the notification service, then closes the dialog.
	DownloadNotificationService.actionStart(self, url, version);
	downloadManager.dialog.dismiss();
	} 

};	
View.OnClickListener cancelClickListener=new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		// Cancel still starts a background download, but only when the network is up, it is Wi-Fi,
		// and no saved package path exists; in every case the dialog is closed.
		if(NetworkUtil.isNetworkAvailable(self)){
			if(NetworkUtil.isWifi(self)){
				if("".equals(PrefUtil.instance().getPref(Constants.SHAREDPREFERENCES_UPDATEPATH))){
					DownloadService.actionStart(self, url, version);
				}
			}
		}
		downloadManager.dialog.dismiss();
	}
}; 


// An empty saved path, or a path whose file no longer exists, builds the download dialog with both
// listeners. Otherwise the saved file path goes to DownloaderManager with only the cancel
// listener. Example: the preference is "" → download dialog; it names an existing file → local
// package.
if(("".equals(prefUtil.getPref(Constants.SHAREDPREFERENCES_UPDATEPATH)))||!(new File(prefUtil.getPref(Constants.SHAREDPREFERENCES_UPDATEPATH))).exists()){
	downloadManager= new DownloaderManager(this, url, version, isNeedUpdate, confirmClickListener, cancelClickListener);
}else {
	downloadManager= new DownloaderManager(this, url, version, isNeedUpdate,prefUtil.getPref(Constants.SHAREDPREFERENCES_UPDATEPATH), cancelClickListener);
}
}
}
