/*
 * Keeps one TCP message connection alive in the background, driven by intents that start this
 * service. startService and checkService build intents that carry the user name, the password and
 * the exhibition-mode minutes. onStartCommand hands each intent to one worker thread, where
 * doOnStartCommand sends a heartbeat, verifies the live connection or opens a new one.
 * startTCPConnection resets a repeating two-minute alarm that sends this service a keep-alive
 * intent, and a minute time-tick receiver calls checkService as a second watchdog. The static
 * instance field links these static entry points to the running service, and unreg undoes the
 * registrations made in onCreate.
 */
package com.jalvera.port.tcp.service;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.Result;
import com.jalvera.domain.event.LoginEvent;
import com.jalvera.domain.event.LogoutEvent;
import com.jalvera.port.tcp.JalveRaMessageClient;
import com.jalvera.ui.activity.LoginActivity;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.NetworkUtil;
import com.jalvera.util.StringUtils;
import com.jalvera.util.code.RSAUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TCPService extends Service {

	/**
	 * Static, so the guard is shared across service instances. It is set true when the experience
	 * dialog is shown and cleared by either of its buttons, which blocks a second dialog while one
	 * is up.
	 */
	private static boolean isShowing = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 启动服务
	 * @param login
	 */
	public static void startService(LoginEvent login) {

		// This intent has no action, so doOnStartCommand treats it as a fresh login and opens the
		// connection.
		Intent intent = new Intent();
		/**启动Service具体类*/
		intent.setClass(JalveraApplication.getInstance(), TCPService.class);
		/**传递用户名*/
		intent.putExtra("userName", login.getUserName());
		/**传递密码*/
		intent.putExtra("passWord", login.getPassWord());
		intent.putExtra("time", login.getExhibitionTime());
		JalveraApplication.getInstance().startService(intent);
	}

	static long lastCheckTime = System.currentTimeMillis();
	
	/**
	 * Called by the time-tick receiver about once a minute. It starts a CHECK only when logged in
	 * and when more than KEEP_ALIVE_INTERVAL (120000 ms) has passed since lastCheckTime, so with
	 * ticks on minute boundaries a check goes out roughly every second or third tick. Credentials
	 * are reread from CustomerAppData because the caller holds none.
	 */
	public static void checkService(){
		//全局配置.是否在线
		if(GlobalConfig.isLogin()){
			//距上次检查是否超过心跳间隔
			if(System.currentTimeMillis()-lastCheckTime > KEEP_ALIVE_INTERVAL){
				Intent i= new Intent();
				i.putExtra("userName", CustomerAppData.instance.getUserName());
				i.putExtra("passWord", CustomerAppData.instance.getPassword());
				i.putExtra("time", CustomerAppData.instance.getExhibitionModeTime());
				i.setClass(JalveraApplication.getInstance(), TCPService.class);
				i.setAction(CHECK);
				//启动检查
				JalveraApplication.getInstance().startService(i); 
				// The timer moves only when a check is actually sent, so ticks while logged out
				// leave it unchanged.
				lastCheckTime = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * Set in onCreate and cleared by stop. While it is null, mHandler sends no heartbeat.
	 */
	static TCPService instance = null;
	/**
	 * Unregisters first, so the connection, the subscribers and the alarm are torn down before
	 * stopSelf leads to onDestroy, which runs unreg a second time.
	 */
	public static void stop(){
		if(instance!=null){
			instance.unreg();
			LogUtils.i("停止TCPService");
			instance.stopSelf();
			instance = null;
		}
	}
	/**
	 * With one thread, start commands run one at a time in arrival order, so the credential fields
	 * below are written by only one command at a time.
	 */
	protected ExecutorService threadPool = Executors.newFixedThreadPool(1);
	/**展车模式时长(分钟)*/
	int time = 0;
	/**账号*/
	String userName = null;
	/**密码*/
	String passWord = null;
	/**
	 * 当服务创建时执行此方法
	 */
	@Override
	public void onCreate() {
		instance = this;
		ServiceMessageAdapter.instance.ini();
		
		// Subscribes onEvent(LogoutEvent), so a logout posted elsewhere stops the service.
		EventBus.getDefault().register(this);
		
		//连接变化是触发
		registerReceiver(this.mConnectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		LogUtils.i("onCreate");
		
		registTimeTickRecevier();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		LogUtils.i("intent:"+intent);
		// The command runs off the main thread because connecting and checking the connection may
		// block, and onStartCommand must return quickly.
		threadPool.execute(new Runnable() {
			@Override  
			public void run() {
				
				doOnStartCommand(intent);
				
			}
			
		}); 
		
		// The inherited result lets the system restart a killed service with a null intent, and
		// doOnStartCommand answers that case from saved preferences.
		return super.onStartCommand(intent, flags, startId);
		
		
		
	}
	
	/**
	 * ACTION_KEEPALIVE comes from the repeating alarm and CHECK from checkService; any other
	 * action, or none, is treated as a login start. The interval is 1000*60*2 = 120000 ms, two
	 * minutes.
	 */
	private static final String ACTION_KEEPALIVE = "SendHeart";  
    private static final String CHECK = "CHECK";  
    /** 心跳间隔 */  
    private static final long KEEP_ALIVE_INTERVAL = 1000 * 60 * 2;  
    
    /**
     * 执行分离出运行逻辑，避免阻塞服务
     * @param intent
     */
    private void doOnStartCommand(final Intent intent){
    	
		if (intent != null) {
			/**获取用户名密码*/
			userName = RSAUtil.encode(intent.getStringExtra("userName"));
			// Both values pass through RSAUtil.encode, and that form is what gets stored in
			// preferences and passed to the client.
			passWord = RSAUtil.encode(intent.getStringExtra("passWord"));
			/**获取展车模式时长*/
			time = intent.getIntExtra("time", 0);
			// Keep-alive only posts a heartbeat through mHandler and then may show the
			// experience-account prompt.
			if (ACTION_KEEPALIVE.equals(intent.getAction())){
				keepAlive();
				showCheckToast();
			}else{
				if(CHECK.equals(intent.getAction())){
					showCheckToast();
					// The callback reconnects only when the check reports false, so a live
					// connection is left alone.
					JalveRaMessageClient.instance.checkRealConnection(new IEntityCallBack<Boolean>() {
						
						@Override
						public void callback(Result r, Boolean entity) throws Exception {
							if(!entity){
								startTCPConnection();
							}
						}
					});
				}else{
					if(!StringUtils.isEmpty(userName)&&!StringUtils.isEmpty(passWord)){
						startTCPConnection();
						// Credentials are saved only outside exhibition mode (time 0), so a timed
						// exhibition login is never restored after a restart.
						if (time == 0) {
							/**登陆成功记录用户名密码*/
							PrefUtil.instance().setPref("UserName", userName);
							PrefUtil.instance().setPref("PassWord", passWord);
						}
					}
				}
			}
		} else {
			/**获取登陆名密码*/
			userName = PrefUtil.instance().getPref("UserName");
			// On restart, the service reuses the values saved by an earlier normal login; if none
			// were saved, it stays idle.
			passWord = PrefUtil.instance().getPref("PassWord");
			/**有用户名跟密码则启动服务*/
			if(!StringUtils.isEmpty(userName)&&!StringUtils.isEmpty(passWord)){
				startTCPConnection();
			}
		}
    }

    /**
     * 启动服务连接，并启动心跳
     */
    private void startTCPConnection(){
		LogUtils.i(userName+" time="+time);
		JalveRaMessageClient.instance.startWithUandP(userName, passWord);
		/**展车模式下，到时后停止服务*/
		if (time > 0) {  
			// In exhibition mode the service stops after time minutes; for example, time 30 gives
			// 30*60*1000 = 1800000 ms. A main-looper handler is used because the executor thread
			// has no Looper.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {  
				public void run() {  
					LogUtils.i("展车模式停止Service");
					// Preferences are reloaded when the time is up, so a switch out of exhibition
					// mode made in the meantime prevents the stop.
					CustomerAppData.loadFromPref();
					if(CustomerAppData.instance.isExhibitionMode()){
						//只有展车模式才停止
						stop();
					}
				}  
			}, time * 60 * 1000);  
		}  
		// Cancelling before scheduling leaves exactly one repeating alarm, because both methods
		// build an equal PendingIntent (same class, action and request code 0).
		stopKeepAlives();
		startKeepAlives();
    }
    /**
     * 当服务结束时执行此方法
     */
    @Override
    public void onDestroy() {
    	// This also runs after stop() has already called unreg, so unreg has to tolerate a second
    	// call.
    	unreg();
    	LogUtils.i("onDestroy");
    }

    /**
     * 退出事件触发此方法
     * @param event
     */
    public void onEvent(LogoutEvent event){
    	stop();
    }
	

    /**
     * 反注册
     */
    void unreg(){
    	
    	JalveRaMessageClient.instance.stop();
		/**服务停止解订阅EventBus*/
		try{
			// Each unregister has its own try block, so a failure, such as a receiver already
			// removed by an earlier unreg, does not skip the steps after it.
			EventBus.getDefault().unregister(instance);
		}catch(Exception ex){
			LogUtils.e(null,ex);
		}
		/**解订阅网络状态广播*/
		try{
			unregisterReceiver(this.mConnectivityChanged);
		}catch(Exception ex){
			LogUtils.e(null,ex);
		}
		/**取消定时*/
		stopKeepAlives();
    }
    
    
    /**
     * Created while the service is built on the main thread, so handleMessage runs there. Message
     * what 1, sent by keepAlive, is the only case handled.
     */
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 1:
    			// The heartbeat goes out on a new thread to keep network I/O off the main thread.
    			new Thread(new Runnable() {
					
					@Override
					public void run() {
						/**如果服务启动 发送心跳消息*/
		    			if (instance != null) {
		    				/**发送心跳信息*/
		    				JalveRaMessageClient.instance.sendHeart();
		    			}
					}
				}).start();
    		}
    		
    	}
    };

	/**
	 * 网络变化时触发
	 */
	private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {

    	@Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            	//调用接口更新网络状态
            	NetworkUtil.notifyNetChange();
            }
        }
    };
    
    /**
     * Called on the worker thread; it only enqueues message 1, and the heartbeat itself is sent
     * through mHandler.
     */
    private synchronized void keepAlive() {  
        Message msg = new Message();  
        msg.what = 1;  
        mHandler.sendMessage(msg);  
    }  
    
    
    /**
     * The first alarm fires one interval from now and then every 120000 ms. RTC_WAKEUP can wake
     * the device, and each firing delivers an ACTION_KEEPALIVE start to this service.
     */
    private void startKeepAlives() {  
        Intent i = new Intent();  
        i.setClass(this, TCPService.class);  
        i.setAction(ACTION_KEEPALIVE);  
        // 定义一个PendingIntent对象，PendingIntent.getService包含了Intent对象  
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);  
        
        // 通过Alarm与PendingIntent对象，设置一个周期性启动服务的操作  
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);  
        // 定时任务:使用RTC_WAKEUP，能够唤醒设备，执行指定的操作   
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, pi);  
        LogUtils.i("startKeepAlives");
    }  
      
    /** 
     * 停止定时心跳 
     */  
    private void stopKeepAlives() {  
        Intent i = new Intent();  
        i.setClass(this, TCPService.class);  
        i.setAction(ACTION_KEEPALIVE);  
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);  
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);  
        // 通过PendingIntent对象，将之前的操作取消  
        alarmMgr.cancel(pi);  
        LogUtils.i("stopKeepAlives");
    }  
    
    /**
     * 注册监听一分钟时间变化的Receiver
     */
    private void registTimeTickRecevier(){
    	// ACTION_TIME_TICK reaches only receivers registered in code, so this registration happens
    	// at runtime in onCreate.
    	LogUtils.e("registTimeTickRecevier!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, filter);
        //注册成功后，获取用户信息
        GlobalConfig.loginFomrService();
    }
    
    /**
     * 反注册一分钟时间变化的Receiver
     */
    private void unregisterTimeTickReceiver(){
    	unregisterReceiver(timeTickReceiver);
    }

    /**
     * 一分钟时间变化的Receiver
     */
    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_TIME_TICK)){
				LogUtils.e("Time Tick Check TCP Service!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				checkService();
			}
		}
    };

    private void checkOrderStart(){
    }
    
    /**最后弹出提示的时间*/
    Date lastAlertTime = new Date();
    
    /**
     * 显示检查结果
     */
    private void showCheckToast(){
    	//应用是否在前台
    	if(JalveraApplication.isAppOnForeground(this)){
    		//是否体验账户
    		if(GlobalConfig.isExperienceLogin()){
    			//提示时间是否超过5分钟
    	    	if((new Date()).getTime()-lastAlertTime.getTime()>=5*60*1000){
    	    		// The prompt shows only when the app is in the foreground, the login is an
    	    		// experience account and at least 5*60*1000 = 300000 ms have passed since
    	    		// lastAlertTime. That field starts at service creation, so the first prompt
    	    		// comes no sooner than five minutes after the service starts.
    	    		lastAlertTime = new Date();
    	    		//弹出框提示免费试用(体验账户); the dialog needs the main thread (checks run on the worker)
    	    		new Handler(Looper.getMainLooper()).post(new Runnable() {
    	    			public void run() {
    	    				showExperienceDialog();
    	    			}
    	    		});
    	    	}
    		}
    	}
    	
    }
    
    /**
     * 弹出体验账户提示
     */
    public void showExperienceDialog() {
    	// Returns early while a previous dialog is still up.
    	if(isShowing){
    		return;
    	}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您当前为体验账户，注册绑定车辆升级我们的正式客户吧");
		
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				isShowing = false;
			}
		});
		builder.setPositiveButton("注册", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
				// non-activity context such as the application.
				Intent dialogIntent = new Intent(getBaseContext(), LoginActivity.class);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplication().startActivity(dialogIntent);
				isShowing = false;
			}
		});
		Dialog dialog =  builder.create();
		// A service has no activity window, so the dialog is given the system-level TYPE_PHONE
		// window type before show.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
		dialog.show();
		isShowing = true;
    }
}
