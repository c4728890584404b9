/*
 * Receives download progress as a byte count, or the exception that ended the download.
 */
package com.jalvera.ui.downloader;

/**
 * 文件下载进度监听器
 */
public interface DownloadProgressListner {
	public void onDownloadSize(int size);
	public void onDownloadException(Exception ex);
}
