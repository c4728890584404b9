/*
 * Runs the same update download as the notification service, but with no progress display. onStart
 * handles only START: it picks the SD card or internal directory and starts a worker thread that
 * drives FileDownLoader. When the reported size reaches the file size, the path is stored under
 * the updatePath preference for later installation. The service stops itself on completion or on
 * any failure.
 */
package com.jalvera.ui.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.jalvera.ui.util.CommonUtil;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.ui.util.log.FLog;

import java.io.File;

public class DownloadService extends Service {
	
	private static String TAG = DownloadService.class.getSimpleName();

	private static final String ACTION_START = "downloadService.START";
	public static final String DOWNLOAD_MEMORY_DIR = Environment.getDataDirectory().getAbsolutePath()
			+ "/data/com.chinapke.jalvera/download/";
	public static final String DOWNLOAD_SDCARD_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/JalveRa/download/";
	
	private int fileSize;
	/**
	 * Only ever set to true, so this instance ignores later START intents until the service is
	 * destroyed and recreated.
	 */
	private boolean isStarted = false;
	private String filePath;

	@Override
	public IBinder onBind(Intent arg0) {
		// Not bindable; the service is used only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FLog.e(TAG, "onCreate");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (null != intent && intent.getAction().equals(ACTION_START) && !isStarted) {
			FLog.v(TAG, "----------------启动后台下载-----------------");
			isStarted = !isStarted;
			String dir = CommonUtil.hasSdcard()?DOWNLOAD_SDCARD_DIR:DOWNLOAD_MEMORY_DIR;
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			} 
			String path = intent.getStringExtra("path");
			String version = intent.getStringExtra("version");
			download(path,version,file);
		}	
	}
	
	public static void actionStart(Context mContext,String path,String version){
		Intent i = new Intent(mContext, DownloadService.class);
		i.putExtra("path", path);
		i.putExtra("version", version);
		i.setAction(ACTION_START);
		mContext.startService(i);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FLog.e(TAG, "onStartCommand");
		// The default implementation forwards to onStart.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void download(final String path,final String version,final File savedir){
		new Thread(new Runnable() {
			@Override
			public void run() {
				FLog.i(TAG, "开始下载！");
				FileDownLoader loader = new FileDownLoader(DownloadService.this,
						path, version, savedir, 1);
				// fileSize is read once before the download, so each callback compares against the
				// same total.
				fileSize = loader.getFileSize();// 获取文件大小
				try {
					filePath = loader.getFilePath();
					loader.download(new DownloadProgressListner() {
						@Override
						public void onDownloadSize(int size) {
							FLog.i(TAG, String.format("已下载：%.2fM/%.2fM", size
									/ 1024f / 1024f, fileSize / 1024f / 1024f));
							if (size >= fileSize) {
								FLog.i(TAG,"下载完成！");
								PrefUtil.instance().setPref("updatePath",filePath);
								// Stops the service once the path is saved; a failure stops it
								// without touching updatePath.
								stopSelf();
							}
						}

						@Override
						public void onDownloadException(Exception ex) {
							stopSelf();
						}});
				} catch (Exception e) {
					stopSelf();
				}
				
			}}).start();
		
	}

}
