/*
 * Sets up the application and holds the state and helpers it shares. onCreate initialises Bugly
 * crash reporting, the BLE SDK, the image loader, a crash handler, the Baidu map SDK, a
 * transactional DbUtils database and TCAgent, and registers a screen observer. Static helpers
 * built on the singleton instance handle login gating, vehicle checks, a single progress dialog
 * shared across activities, foreground detection and the version name. The static members that
 * read instance need onCreate to have run first.
 */
package com.jalvera.ui.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;
import com.renvoza.vehicle.SRBleSDK;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.jalvera.ble.core.SRBleService;
import com.jalvera.domain.M;
import com.jalvera.domain.event.AppInEvent;
import com.jalvera.domain.event.AppOutEvent;
import com.jalvera.ui.widget.SRDialog;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.eventbus.EventBusUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/**
 * 用于APP的一些类似Java单例实例共享
 */
public class JalveraApplication extends Application {
	/**
	 * Set in onCreate; getInstance and several static helpers read it, so they return or use null
	 * before the application is created.
	 */
	public static JalveraApplication instance = null;
	/** 数据库工具类 */
	private DbUtils db = null;
	/**
	 * One dialog shared by all activities; a new one is built only when none exists or the current
	 * one is not showing.
	 */
	private static ProgressDialog _proDialog;
	private SRBleService mBleService;// 蓝牙数据服务类
	private ScreenObserver mScreenObserver;
	/**
	 * Read by checkAPPBackgroundForegroundStatus to choose between posting AppInEvent and
	 * scheduling the delayed background check.
	 */
	public boolean isBackground;//是否后台运行
	@Override
	public void onCreate() {
		super.onCreate();
		CrashReport.initCrashReport(getApplicationContext(),
				"YOUR_BUGLY_APP_ID",isApkInDebug(getBaseContext()));
		SRBleSDK.iniWithApplication(this);
		// Must be set before DbUtils.create below, which gets its context through getInstance().
		instance = this;
		// 初始化图片缓存框架
		initImageLoader(this);
		CrashHandler crashHandler = CrashHandler.getInstance();  
	              crashHandler.init(getApplicationContext());
		SDKInitializer.initialize(this);  
		db=DbUtils.create(getInstance());
		db.configAllowTransaction(true);//允许事务
		TCAgent.init(this);
		TCAgent.setReportUncaughtExceptions(true);
		mScreenObserver = new ScreenObserver(this);
		// From now on, each screen-off posts AppOutEvent, whether or not the app is in the
		// foreground.
		mScreenObserver.requestScreenStateUpdate(screenStateListener);
		
	}
  private ScreenObserver.ScreenStateListener screenStateListener=new ScreenObserver.ScreenStateListener(){

	@Override
	public void onScreenOn() {
		LogUtils.e("Screen On");
	}

	@Override
	public void onScreenOff() {
		EventBusUtil.post(new AppOutEvent());
	}
	  
  };
  
	// 判断是否是debug版本
	public static boolean isApkInDebug(Context context) {
	    try {
	        ApplicationInfo info = context.getApplicationInfo();
	        // Tests the FLAG_DEBUGGABLE bit; any exception counts as a release build.
	        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	    } catch (Exception e) {
	        return false;
	    }
	}

	public static JalveraApplication getInstance() {
		return instance;
	}

	/**
	 * 初始化Universal-ImageLoader图片缓存库
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public static void goLogin() {
		AppManager.getAppManager().goLogin();  
	}

	/**
	 * 
	 * @return true 应该跳转，但没有登录
	 * */
	public static boolean forceGoLoginWithoutLogin() {
		if (!GlobalConfig.isLogin()) {
			AppManager.getAppManager().goLogin();  
			return true;
		}
		return false;
	}
	
	public static boolean checkTerminal() { 
		// True when at least one vehicle is listed.
		return M.vehicle.listVehicles().size() > 0;
	}  
	
	public static void toast(String content) {
		ToastUtil.show(instance, content);
	}
	
	/**
	 * 检查是否已登录并绑定了设备
	 * @param c
	 * @param vehcielID
	 * @return
	 */
	public static boolean checkIsValidVehicle(Context c,int vehcielID) {
		// Three outcomes: not logged in → opens login and returns false; logged in with vehcielID
		// 0 → shows a "bind device" dialog and returns false; any other ID → true.
		boolean result=false;
		if (!GlobalConfig.isLogin())
			goLogin();
		else if (vehcielID == 0) {
			SRDialog dia = new SRDialog(c);
			dia.show();
			dia.setTitleText("提示");
			dia.setContent("请绑定设备");
		} else{
			result=true;
		}
		return result;
	}

	public   DbUtils getDB() {
		return db;
	}

	public static void showProgressDialog() {
		try {
			Activity current = AppManager.getAppManager().currentActivity();
			if (current.getClass().isInstance(new BaseActivity()))
				current = (BaseActivity) current;
			
			// When a dialog is already showing, it is reused and only its message changes.
			// Example: two calls in a row leave one dialog, showing "正在发送请求...".
			if (_proDialog == null || !_proDialog.isShowing()) {
				_proDialog = new ProgressDialog(current);
				_proDialog.setCanceledOnTouchOutside(false);
				_proDialog.setCancelable(true);
				_proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				_proDialog.setTitle(null);
			}
			_proDialog.setMessage("正在发送请求...");
			// Skips showing while the activity is finishing; any exception here is printed and
			// swallowed, so callers never see a failure.
			if (!current.isFinishing())
				_proDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void showProgressDialog(String message) {
		try {
			Activity current = AppManager.getAppManager().currentActivity();
			if (current.getClass().isInstance(new BaseActivity()))
				current = (BaseActivity) current;
			// Same reuse rule as the no-argument version, but with the caller's message.
			if (_proDialog == null || !_proDialog.isShowing()) {
				_proDialog = new ProgressDialog(current);
				_proDialog.setCanceledOnTouchOutside(false);
				_proDialog.setCancelable(true);
				_proDialog.setTitle(null);
				_proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				_proDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialog) {
					}});
			}
			_proDialog.setMessage(message);
			if (!current.isFinishing())
				_proDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static boolean isProgressDialogShowing() {
		try {
			// Any exception is printed and treated as not showing.
			return (_proDialog != null && _proDialog.isShowing());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static void dismissProgressDialog() {
		try {
			// Does nothing when no dialog exists or it is already hidden.
			if (_proDialog != null && _proDialog.isShowing()) {
				_proDialog.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	 /**
		 * APP是否处于前台唤醒状态
		 * @param context
		 * @return
		 */
	public static boolean isAppOnForeground(Context context) {

		String packageName = context.getApplicationContext().getPackageName();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The list can hold only this app's processes on newer Android versions, which is enough
		// for matching the package name.
		List<ActivityManager.RunningAppProcessInfo> appTask = activityManager.getRunningAppProcesses();
          if(appTask==null){
        	  return false;
          }
		// The app is foreground while its main process (named as the package) has foreground
		// importance. A null or empty process list counts as background.
		for (ActivityManager.RunningAppProcessInfo info : appTask) {
			if (info.processName.equals(packageName)
					&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	// 前台检测到回到前台时发送进入事件，否则延时检测是否已切到后台
	public static void checkAPPBackgroundForegroundStatus(final Context context) {
		// isBackground true and now foreground → post AppInEvent at once. isBackground true but
		// still background → nothing. isBackground false → after 500 ms, post AppOutEvent only if
		// the app is no longer foreground, so moving between two of the app's activities does not
		// post it.
		if (instance.isBackground && isAppOnForeground(context)) {
			EventBusUtil.post(new AppInEvent());
		} else if(!instance.isBackground){
			// The Handler uses the Looper of the calling thread, which is the main thread for the
			// lifecycle callbacks that call this.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isAppOnForeground(context)) {
						EventBusUtil.post(new AppOutEvent());
					}
				}
			},500);

		}
	}
	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	public static String getVersion() {
	    try {
	        PackageManager manager = JalveraApplication.instance.getPackageManager();
	        PackageInfo info = manager.getPackageInfo(JalveraApplication.instance.getPackageName(), 0);
	        return info.versionName;
	    } catch(Exception e) {
	    	e.printStackTrace();
	        // Falls back to "1.0" when the package info cannot be read.
	        return("1.0");
	    }
	}
}
