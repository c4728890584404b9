/*
 * Runs an update download in a started service and mirrors its progress in a status-bar
 * notification. actionStart and actionStop send START and STOP intents. onStart builds the
 * notification, picks the SD card or internal directory, and hands the URL and version to
 * download, which runs FileDownLoader on a worker thread. The worker's callbacks post messages to
 * updateHandler, and only the handler changes the notification, for progress, failure cleanup or
 * completion. isStarted blocks a second START and drops messages after STOP, and the static
 * DOWNLOADING is 1 from start until onDestroy.
 */
package com.jalvera.ui.downloader;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalvera.ui.R;
import com.jalvera.ui.activity.MainActivity;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.util.CommonUtil;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.ui.util.log.FLog;

import java.io.File;
import java.util.Date;

public class DownloadNotificationService extends Service {
	
	private static String TAG = DownloadNotificationService.class.getSimpleName();

	private static final String ACTION_START = "downloadService.START";
	private static final String ACTION_STOP = "downloadService.STOP";
	/**
	 * These hold the same strings as DownloadService's constants, and the failure branch deletes
	 * the directory it takes from DownloadService.
	 */
	public static final String DOWNLOAD_MEMORY_DIR = Environment.getDataDirectory().getAbsolutePath()
			+ "/data/com.chinapke.jalvera/download/";
	public static final String DOWNLOAD_SDCARD_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/JalveRa/download/";
	/**
	 * 下载完成
	 */
	private static final int DOWNLOAD_COMPLETE = -2;
	/**
	 * 下载失败
	 */
	private static final int DOWNLOAD_FAIL = -1;
	/**
	 * 下载进行中
	 */
	private static final int DOWNLOAD_ING = 0;
	/**
	 * Public and static, so it can be read without the instance; set to 1 in onStart and back to 0
	 * in onDestroy.
	 */
	public static int DOWNLOADING = 0;
	
	/**
	 * Total bytes from FileDownLoader; the worker writes it and the handler divides by it.
	 */
	private int fileSize;
	private boolean isStarted = false;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	MyNotification myNotification;
	Thread downloadThread = null;
	private String filePath;
	
	long times = 0L;

	@Override
	public IBinder onBind(Intent arg0) {
		// Not bindable; the service is driven only through startService intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FLog.e(TAG, "onCreate");
	}

	/**
	 * 收到开始动作时显示通知并启动后台下载，收到停止动作时停止下载、移除通知并停止服务
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			// A START that arrives while a download runs is ignored, so each service instance has
			// at most one worker and notification.
			if (intent.getAction().equals(ACTION_START) && !isStarted) {
				FLog.e(TAG, "----------------启动后台下载-----------------");
				updateIntent = new Intent(this, MainActivity.class);
				// Until completion, tapping the notification opens MainActivity; the completion
				// branch swaps in an install intent.
				PendingIntent updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
				myNotification = new MyNotification(this, updatePendingIntent,
						1);
				myNotification.showCustomizeNotification(R.drawable.ic_launcher, "咪智汇手机客户端", R.layout.download_notification);
				isStarted = true;
				String dir = CommonUtil.hasSdcard()?DOWNLOAD_SDCARD_DIR:DOWNLOAD_MEMORY_DIR;
				File file = new File(dir);
				if (!file.exists()) {
					file.mkdirs();
				} 
				String path = intent.getStringExtra("path");
				String version = intent.getStringExtra("version");
				DOWNLOADING = 1;
				download(path,version,file);
			} else if (intent.getAction().equals(ACTION_STOP) && isStarted) {
				FLog.e(TAG, "stop notification");
				// The handler ignores what the interrupted download still reports.
				isStarted = false;
				// downloadThread is always set here, because isStarted is true only after the
				// START branch has called download.
				downloadThread.interrupt();
				myNotification.removeNotification();
				stopSelf();
			}
		}
	}
	
	/**
	 * 初始下载
	 * @param mContext
	 * @param path
	 * @param version
	 */
	public static void actionStart(Context mContext,String path,String version){
		Intent i = new Intent(mContext, DownloadNotificationService.class);
		i.putExtra("path", path);
		i.putExtra("version", version);
		i.setAction(ACTION_START);
		mContext.startService(i);
	}
	
	public static void actionStop(Context mContext){
		FLog.e(TAG, "actionStop notification");
		Intent i = new Intent(mContext, DownloadNotificationService.class);
		i.setAction(ACTION_STOP);
		mContext.startService(i);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FLog.e(TAG, "onStartCommand");
		// The default implementation forwards to onStart, where both actions are handled.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 下载模块
	 */
	private void download(final String path,final String version,final File savedir){
		downloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				FLog.i(TAG, "开始下载！");
				FileDownLoader loader = new FileDownLoader(DownloadNotificationService.this, path, version, savedir, 1); 
				fileSize = loader.getFileSize();//获取文件大小
				try {
					filePath = loader.getFilePath();
					times = new Date().getTime();
					loader.download(new DownloadProgressListner(){
						@Override
						public void onDownloadSize(int size) {
							FLog.e(TAG, String.format("已下载：%.2fM/%.2fM", size/1024f/1024f, fileSize/1024f/1024f));
							//发送消息
							Message msg = new Message();
							msg.what = DOWNLOAD_ING;
							msg.getData().putInt("size", size);
							updateHandler.sendMessage(msg);
							// The path is saved under updatePath before DOWNLOAD_COMPLETE is
							// posted, because the handler reads it back from preferences.
							if(size >= fileSize){
								FLog.i(TAG,"下载完成！");
								PrefUtil.instance().setPref("updatePath", filePath);
								updateHandler.sendEmptyMessage(DOWNLOAD_COMPLETE);
							}
						}

						@Override
						public void onDownloadException(Exception ex) {
							updateHandler.sendEmptyMessage(DOWNLOAD_FAIL);
						}});
				} catch (Exception e) {
					// A thrown exception ends in the same DOWNLOAD_FAIL cleanup as a reported one.
					updateHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
				
			}});
		downloadThread.start();
	}
	
	private Handler updateHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (!isStarted) {
				return;
			}
			switch(msg.what){
				case DOWNLOAD_ING:
					int downloadSize = msg.getData().getInt("size");
					// Percent is truncated: 5,242,880 of 10,485,760 bytes gives 0.5, so 50, and
					// 999 of 1000 gives 99. With a size and fileSize of 0, the division is NaN,
					// which casts to 0.
					float count = (float) downloadSize/(float) fileSize;
					int result = (int) (count * 100);
					myNotification.changeProgressStatus(result);
					break;
				case DOWNLOAD_FAIL:
					// Cleanup removes FileService's records, then the file under updatePath if
					// that preference is non-empty and the file exists, then the whole download
					// directory, and only then reports the failure.
					FileService fileService = new FileService(JalveraApplication.getInstance());
					fileService.deleteAll();
					if(!"".equals(PrefUtil.instance().getPref("updatePath")) && (new File(PrefUtil.instance().getPref("updatePath")).exists())){
						new File(PrefUtil.instance().getPref("updatePath")).delete();						
					}
					String dir = CommonUtil.hasSdcard()?DownloadService.DOWNLOAD_SDCARD_DIR:DownloadService.DOWNLOAD_MEMORY_DIR;
					File file = new File(dir);
					CommonUtil.delete(file);
					myNotification.changeNotificationText("文件下载失败！");
					stopSelf();
					break;
				case DOWNLOAD_COMPLETE:
					// The saved path becomes an ACTION_VIEW intent with the APK MIME type, so
					// tapping the notification opens the installer; install also opens it at once.
					Uri uri = Uri.fromFile(new File(PrefUtil.instance().getPref("updatePath")));
				    Intent intent = new Intent(Intent.ACTION_VIEW);
				    intent.setDataAndType(uri, "application/vnd.android.package-archive");
				    updatePendingIntent =  PendingIntent.getActivity(DownloadNotificationService.this, 0, intent, 0);
				    myNotification.changeContentIntent(updatePendingIntent);
				    myNotification.notification.defaults = Notification.DEFAULT_SOUND;//铃声提醒;
				    myNotification.changeNotificationText("下载完成，请点击安装！");
					install(PrefUtil.instance().getPref("updatePath"));
					stopSelf();
				default:
					break;
				}
		}
		
		
	};
	
	public void install(String filePath){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		getApplicationContext().startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag follows the service's lifetime whether it ended by completion, failure or STOP.
		DOWNLOADING = 0;
	}
}
