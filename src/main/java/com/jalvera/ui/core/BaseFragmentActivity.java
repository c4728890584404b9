/*
 * Base FragmentActivity with the same bookkeeping as BaseActivity: it registers with AppManager,
 * keeps the shared EventBus object registered from onResume to onStop, and calls the
 * foreground/background check on pause, resume and destroy. It differs in keeping mContext for its
 * listeners, in making no TCAgent calls, and in storing new intents with setIntent. forceUpdata
 * builds the same update dialog, which either downloads a package or offers one already saved.
 */
package com.jalvera.ui.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.ui.constants.Constants;
import com.jalvera.ui.downloader.DownloadNotificationService;
import com.jalvera.ui.downloader.DownloadService;
import com.jalvera.ui.downloader.DownloaderManager;
import com.jalvera.ui.notification.ActivityUtil;
import com.jalvera.ui.notification.ForegroundActivityUtil;
import com.jalvera.ui.util.NetworkUtil;
import com.jalvera.ui.util.PrefUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

public class BaseFragmentActivity extends FragmentActivity {
	private boolean allowFullScreen = true;
	private boolean allowDestroy = true;
	private View view;
	/**
	 * Set in onCreate and used by the forceUpdata listeners; it is null until onCreate runs.
	 */
	public Context mContext;
	public DownloaderManager downloadManager;
	/**
	 * Created per instance from this activity and registered only between onResume and onStop.
	 */
	Object eventObj = ForegroundActivityUtil.getEventObj(this);
	PrefUtil prefUtil=PrefUtil.instance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext=this;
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
			LogUtils.d("onPause="+getClass().getName());
	        JalveraApplication.checkAPPBackgroundForegroundStatus(this);
		}


	 
@Override
public void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	 // Replacing the stored intent means getIntent() now returns the new intent, both for
	 // ActivityUtil and for later code.
	 setIntent(intent);
	ActivityUtil.onCreate(this.getIntent(), this);
	
}

@Override
protected void onResume() {
	  try {
          // Registration happens before super.onResume, so the object can receive events during
          // the resume itself; an exception from a repeated registration is ignored.
          EventBus.getDefault().register(eventObj);
      } catch (Exception e) {

      }
	super.onResume();
	LogUtils.d("onResume="+getClass().getName());
	 JalveraApplication.checkAPPBackgroundForegroundStatus(this);
}

@Override
	protected void onStop() {
		super.onStop();
        try {
            // Unregistration happens after super.onStop, and any exception, such as for an object
            // that was never registered, is ignored.
            EventBus.getDefault().unregister(eventObj);
        } catch (Exception e) {

        }
		 LogUtils.d("onStop="+getClass().getName());
		  LogUtils.d("onStop IsAlive="+AppManager.getAppManager().isAppOnForeground());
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
		// A set view always receives the back key first; if allowDestroy is false as well, the
		// default back handling is skipped and the activity stays.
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
		AppManager.getAppManager().finishAllActivity();
		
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
		// Starts the notification download service with mContext and closes the dialog.
		DownloadNotificationService.actionStart(mContext, url, version);
		downloadManager.dialog.dismiss();
		} 

	};	
	View.OnClickListener cancelClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Cancel starts a background download only on available Wi-Fi with no saved package
			// path, and always closes the dialog.
			if(NetworkUtil.isNetworkAvailable(mContext)){
				if(NetworkUtil.isWifi(mContext)){
					if("".equals(PrefUtil.instance().getPref(Constants.SHAREDPREFERENCES_UPDATEPATH))){
						DownloadService.actionStart(mContext, url, version);
					}
				}
			}
			downloadManager.dialog.dismiss();
		}
	}; 
	
	
	// The download dialog is used when the saved path is empty or its file is missing; otherwise
	// DownloaderManager receives the saved path and only the cancel listener.
	if(("".equals(prefUtil.getPref(Constants.SHAREDPREFERENCES_UPDATEPATH)))||!(new File(prefUtil.getPref(Constants.SHAREDPREFERENCES_UPDATEPATH))).exists()){
		downloadManager= new DownloaderManager(this, url, version, isNeedUpdate, confirmClickListener, cancelClickListener);
	}else {
		downloadManager= new DownloaderManager(this, url, version, isNeedUpdate,prefUtil.getPref(Constants.SHAREDPREFERENCES_UPDATEPATH), cancelClickListener);
	}
	}
}
