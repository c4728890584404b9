/*
 * Drives an in-app update through dialogs instead of a service. One constructor form offers to
 * download a new version, showing a ProgressDialog while FileDownLoader runs on a worker thread.
 * Another offers to install a file that is already downloaded. Worker callbacks post messages to
 * handler, which updates the progress dialog and starts the installer once the size reaches the
 * total, or cleans up the partial download on failure. The static dialog and alertDialog are
 * shared across instances.
 */
package com.jalvera.ui.downloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.jalvera.ui.R;
import com.jalvera.ui.core.AppManager;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.util.CommonUtil;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.ui.widget.SRDialog;

import java.io.File;

public class DownloaderManager {
	private static final String TAG = "DownLoaderManager";
	/**
	 * 下载进度对话框
	 */
	private ProgressDialog downloadProDialog;
	public static final String DOWNLOAD_MEMORY_DIR = Environment.getDataDirectory().getAbsolutePath()
			+ "/data/com.chinapke.jalvera/download/";
	public static final String DOWNLOAD_SDCARD_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/JalveRa/download/";
	/**
	 * 下载地址
	 */
	private String url;
	/**
	 * 版本
	 */
	private String version;
	/**
	 * 文件大小
	 */
	private int fileSize;
	/**
	 * 文件存储路径
	 */
	private String filePath;
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * Each constructor checks this field and skips building a dialog while one is showing, so
	 * repeated update checks do not stack prompts.
	 */
	public static SRDialog dialog;
	public static AlertDialog alertDialog;
	
	/**
	 * Message code for progress; failure uses -1.
	 */
	private static final int downloadTN = 1;

	
	/**
	 * With isNeedUpdate true, the dialog's only button starts the download; with false, a cancel
	 * button is shown and both actions go to the caller's listeners.
	 */
	public DownloaderManager(Context context, String url, String version, boolean isNeedUpdate, View.OnClickListener confirmListener, View.OnClickListener cancleListener){
		this.context = context;
		//初始化下载数据
		downloadProDialog = new ProgressDialog(context);
		downloadProDialog.setTitle("正在下载文件");
		downloadProDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadProDialog.setCanceledOnTouchOutside(false);
		downloadProDialog.setCancelable(false);
		downloadProDialog.setMessage("当前进度：");
		// Progress is held as a percent from 0 to 100, computed in handler.
		downloadProDialog.setMax(100);
		
		this.url = url;
		this.version = version;
		
		if(isNeedUpdate){
			if(null == dialog || !dialog.isShowing()){
				dialog = new SRDialog(context, R.style.common_dialog);
				dialog.show();
				dialog.setContent("检测到新版本，是否立即更新？");
				dialog.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						downloadProDialog.show();
						String dir = CommonUtil.hasSdcard()?DOWNLOAD_SDCARD_DIR:DOWNLOAD_MEMORY_DIR;
						File file = new File(dir);
						if (!file.exists()) {
							file.mkdirs();
						}
						download(url, version, file);
					}
				});
			}
		}else{
			if(null == dialog || !dialog.isShowing()){
				dialog = new SRDialog(context, R.style.common_dialog);
				dialog.show();
				dialog.setContent("检测到新版本，是否立即更新？");
				dialog.setOnClickListener(confirmListener);
				dialog.setCancelListener(cancleListener);
				dialog.showCanle();
			}
		}
	}
	
	/**
	 * For a file that is already downloaded: confirm installs filePath instead of downloading, and
	 * no progress dialog is created.
	 */
	public DownloaderManager(Context context, String url, String version, boolean isNeedUpdate, String filePath, View.OnClickListener listener){
		this.context = context;
		this.url = url;
		this.filePath = filePath;
		// The isNeedUpdate branch also finishes the current activity after starting the installer,
		// when AppManager returns one; the other branch adds a cancel button wired to listener.
		if(isNeedUpdate){
			if(null == dialog || !dialog.isShowing()){
				dialog = new SRDialog(context, R.style.common_dialog);
				dialog.show();
				dialog.setContent("检测已下载新版本，请立即安装？");
				dialog.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						Activity activity = AppManager.getAppManager().currentActivity();
						install(DownloaderManager.this.filePath); 
						if(null != activity){
							activity.finish();
						}
					}
				});
			}
		}else{
			if(null == dialog || !dialog.isShowing()){
				dialog = new SRDialog(context, R.style.common_dialog);
				dialog.show();
				dialog.setContent("检测已下载新版本，是否立即安装？");
				dialog.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						AppManager.getAppManager().currentActivity();
						install(DownloaderManager.this.filePath); 
					}
				});
				dialog.showCanle();
				dialog.setCancelListener(listener);
			}
		}
	}
	
	/**
	 * Builds alertDialog, where OK starts the download and Cancel only dismisses; the dialog is
	 * created but not shown here.
	 */
	public DownloaderManager(Context context, String url, String version){
		this.context = context;
		//初始化下载数据
		downloadProDialog = new ProgressDialog(context);
		downloadProDialog.setTitle("正在下载文件");
		downloadProDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadProDialog.setCanceledOnTouchOutside(false);
		downloadProDialog.setCancelable(false);
		downloadProDialog.setMessage("当前进度：");
		downloadProDialog.setMax(100);
		
		this.url = url;
		this.version = version;
		
		alertDialog = new AlertDialog.Builder(context)
		.setTitle("提示")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadProDialog.show();
				String dir = CommonUtil.hasSdcard()?DOWNLOAD_SDCARD_DIR:DOWNLOAD_MEMORY_DIR;
				File file = new File(dir);
				if (!file.exists()) {
					file.mkdirs();
				}
				download(url, version, file);
			}
		})
		.setNegativeButton("取消", null)
		.setCancelable(false)
		.create();
	}
	
	/**
	 * 开始下载
	 */
	public void startDownload(){
		// Starts the download without a prompt; it needs the progress dialog, which only the first
		// and third constructors create.
		downloadProDialog.show();
		String dir = CommonUtil.hasSdcard()?DOWNLOAD_SDCARD_DIR:DOWNLOAD_MEMORY_DIR;
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		download(url, version, file);
	} 
	
	/**
	 * 安装软件 
	 */
	public void install(String filePath){
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, and the APK MIME
		// type routes the intent to the package installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	/**
	 * 卸载软件 
	 */
	public void uninstallAPK() {
	    // ACTION_DELETE with a package: URI opens the system uninstall prompt for that package.
	    Uri packageURI = Uri.parse("package:com.example.updateversion");
	    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
	    context.startActivity(uninstallIntent);
	}
	
	/**
	 * 下载模块
	 */
	private void download(final String path,final String version,final File savedir){
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileDownLoader loader = new FileDownLoader(context, path, version, savedir, 1); 
				// fileSize and filePath are set on the worker before any progress message is
				// posted, so the handler's division and install can use them.
				fileSize = loader.getFileSize();//获取文件大小
				downloadProDialog.setMax(100);
				try {
					filePath = loader.getFilePath();
					loader.download(new DownloadProgressListner(){
						@Override
						public void onDownloadSize(int size) {
							//发送消息
							Message msg = new Message();
							msg.what = downloadTN;
							msg.getData().putInt("size", size);
							handler.sendMessage(msg);
						}

						@Override
						public void onDownloadException(Exception ex) {
							// Failures from the listener and from download itself both post -1.
							handler.obtainMessage(-1).sendToTarget();
						}});
				} catch (Exception e) {
					handler.obtainMessage(-1).sendToTarget();
				}
				
			}}).start();
	}

	/**
	 * 消息处理器
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case downloadTN:
					int downloadSize = msg.getData().getInt("size");
					// This uses the same truncated percent as the notification service: 1,572,864
					// of 3,145,728 bytes is 0.5, so 50, and the message reads 1.50M/3.00M.
					float count = (float) downloadSize/(float) fileSize;
					int result = (int) (count * 100);
					downloadProDialog.setProgress(result);
					downloadProDialog.setMessage(String.format("已下载：%.2fM/%.2fM", downloadSize/1024f/1024f, fileSize/1024f/1024f));
					// Completion is decided here on the handler, not on the worker, and the dialog
					// is closed before the installer opens.
					if(downloadSize >= fileSize){
						downloadProDialog.setMessage("下载完成");
						downloadProDialog.dismiss();
						Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
						install(filePath);
					}
					break;
				case -1:
					downloadProDialog.dismiss();
					// Failure removes FileService's records, the file under updatePath if it is
					// set and present, and the directory named by DownloadService, which holds the
					// same paths as this class's constants.
					FileService fileService = new FileService(JalveraApplication.getInstance());
					fileService.deleteAll();
					if(!"".equals(PrefUtil.instance().getPref("updatePath")) && (new File(PrefUtil.instance().getPref("updatePath")).exists())){
						new File(PrefUtil.instance().getPref("updatePath")).delete();						
					}
					String dir = CommonUtil.hasSdcard()?DownloadService.DOWNLOAD_SDCARD_DIR:DownloadService.DOWNLOAD_MEMORY_DIR;
					File file = new File(dir);
					CommonUtil.delete(file);
					Toast.makeText(context, "下载出错", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
}
