package com.jalvera.ui.downloader;

import android.content.Context;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads url into saveDir with threadNum threads, each fetching its own byte range. Progress
 * per thread is kept in FileService, so a download of the same URL into an existing file resumes.
 */
public class FileDownLoader {

	private static final int TIMEOUT = 10 * 1000;

	private FileService fileService;
	private String downloadUrl;
	private File saveFile;
	private int threadNum;
	private int fileSize = 0;
	private int downloadSize = 0;
	private Map<Integer, Integer> data;
	private volatile Exception threadError;

	/**
	 * Asks the server for the file size; 0 when that fails (download then reports the error).
	 */
	public FileDownLoader(Context context, String url, String version, File saveDir, int threadNum) {
		this.fileService = new FileService(context);
		this.downloadUrl = url;
		this.threadNum = threadNum;
		this.saveFile = new File(saveDir, "jalvera_" + version + ".apk");
		try {
			HttpURLConnection conn = open(0, -1);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				fileSize = conn.getContentLength();
			}
			conn.disconnect();
		} catch (Exception e) {
			LogUtils.e("download size of " + url, e);
		}
		data = fileService.getData(url);
		if (data.size() == threadNum && saveFile.exists() && saveFile.length() == fileSize) {
			for (Integer length : data.values()) {
				downloadSize += length;
			}
		} else {
			data.clear();
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	public String getFilePath() {
		return saveFile.getAbsolutePath();
	}

	private HttpURLConnection open(int start, int end) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		if (end >= 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		}
		return conn;
	}

	private synchronized int written(int threadId) {
		return data.get(threadId);
	}

	private synchronized void append(int threadId, int length) {
		data.put(threadId, data.get(threadId) + length);
		downloadSize += length;
	}

	/**
	 * Blocks until the file is complete, reporting the bytes written so far about once a second.
	 * A failing thread, or an interrupt of the calling thread, is reported through onDownloadException.
	 */
	public int download(DownloadProgressListner listener) throws Exception {
		if (fileSize <= 0) {
			throw new Exception("无法获取文件大小");
		}
		RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
		raf.setLength(fileSize);
		raf.close();
		if (data.isEmpty()) {
			for (int i = 1; i <= threadNum; i++) {
				data.put(i, 0);
			}
			fileService.save(downloadUrl, data);
		}
		int block = (fileSize + threadNum - 1) / threadNum;
		Thread[] threads = new Thread[threadNum];
		for (int i = 1; i <= threadNum; i++) {
			threads[i - 1] = new DownloadThread(i, block * (i - 1), Math.min(block * i, fileSize) - 1);
			threads[i - 1].start();
		}
		boolean running = true;
		while (running) {
			try {
				Thread.sleep(900);
			} catch (InterruptedException e) {
				// A stopped download ends its threads as a failing one does.
				threadError = e;
			}
			running = false;
			for (Thread thread : threads) {
				running |= thread.isAlive();
			}
			synchronized (this) {
				fileService.save(downloadUrl, data);
			}
			if (threadError != null) {
				for (Thread thread : threads) {
					thread.interrupt();
				}
				listener.onDownloadException(threadError);
				return downloadSize;
			}
			listener.onDownloadSize(downloadSize);
		}
		fileService.delete(downloadUrl);
		return downloadSize;
	}

	private class DownloadThread extends Thread {
		private int threadId;
		private int start;
		private int end;

		DownloadThread(int threadId, int start, int end) {
			this.threadId = threadId;
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			int from = start + written(threadId);
			if (from > end) {
				return;
			}
			RandomAccessFile out = null;
			InputStream in = null;
			try {
				HttpURLConnection conn = open(from, end);
				// A server that ignores Range sends the whole file, which only fits from byte 0.
				if (from > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new Exception("服务器不支持断点下载");
				}
				in = conn.getInputStream();
				out = new RandomAccessFile(saveFile, "rw");
				out.seek(from);
				byte[] buffer = new byte[8192];
				int remaining = end - from + 1;
				int len;
				while (remaining > 0 && !isInterrupted()
						&& (len = in.read(buffer, 0, Math.min(buffer.length, remaining))) != -1) {
					out.write(buffer, 0, len);
					remaining -= len;
					append(threadId, len);
				}
				if (start + written(threadId) <= end) {
					throw new Exception("下载未完成");
				}
			} catch (Exception e) {
				threadError = e;
			} finally {
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
