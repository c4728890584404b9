/*
 * Sends form or multipart POST requests one at a time on a single daemon thread, and hands each
 * result and body to a callback on the main thread. Cookies from Set-Cookie headers are merged
 * into an in-memory map and saved to preferences as one header string. That string is read back
 * into the map before the first request. All map access holds the map's own monitor. The callback
 * runs for every request: with R_SUCC and the body on HTTP 200, otherwise with an error Result and
 * a null body.
 */
package com.jalvera.util.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.Result;
import com.jalvera.util.GlobalConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP POST: 请求按顺序在后台线程逐个执行, 结果在主线程回调. 会话 cookie 保存在
 * SharedPreferences "GlobalConfig" 的 "cookie" 键中.
 */
public class HTTPUtil {
	/**
	 * One worker runs requests in submission order, so a cookie set by one response is already
	 * stored when the next request is opened. Being a daemon, the thread does not keep the JVM
	 * alive.
	 */
	private static final ExecutorService pool = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HTTPUtil");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Keyed by cookie name in insertion order. A later value for a name replaces the earlier one,
	 * and the header keeps first-seen order.
	 */
	private static final Map<String, String> cookies = new LinkedHashMap<String, String>();
	/**
	 * False until the stored header has been parsed into the map.
	 */
	private static boolean cookieLoaded = false;

	public static void post(String path, String[] paras, IEntityCallBack<String> cb) {
		post(path, paras, cb, null);
	}

	/** path 以 http 开头时为完整地址, 否则拼在 GlobalConfig.HOST_HTTP 之后; files 非空时用 multipart 提交 */
	public static void post(final String path, final String[] paras, final IEntityCallBack<String> cb, final Map<String, File> files) {
		final String url = path.startsWith("http") ? path : GlobalConfig.HOST_HTTP + path;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Result r;
				String body = null;
				try {
					HttpURLConnection conn = open(url, paras, files);
					int code = conn.getResponseCode();
					// Cookies are saved for every status code, before the body is read or the code
					// is checked.
					for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
						if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
							saveCookies(h.getValue());
						}
					}
					if (code == HttpURLConnection.HTTP_OK) {
						body = read(conn.getInputStream());
						r = Result.R_SUCC;
					} else {
						// A non-200 response keeps the R_HTTP_ERROR code and appends the status to
						// its message; for example, a 500 adds "(500)".
						r = new Result(Result.R_HTTP_ERROR.getResultCode(), Result.R_HTTP_ERROR.getResultMessage() + "(" + code + ")");
					}
					conn.disconnect();
				} catch (SocketTimeoutException e) {
					LogUtils.e(url, e);
					r = Result.R_TIMEOUT;
				} catch (Exception e) {
					LogUtils.e(url, e);
					r = Result.R_NETWORK_ERROR;
				}
				deliver(cb, r, body);
			}
		});
	}

	public static void clearCookie() {
		synchronized (cookies) {
			cookies.clear();
			// Marking the cookies as loaded stops cookieHeader from re-reading the stored value
			// that is being removed here.
			cookieLoaded = true;
			GlobalConfig.pref().edit().remove("cookie").commit();
		}
	}

	private static void deliver(final IEntityCallBack<String> cb, final Result r, final String body) {
		// A Handler on the main looper runs the callback on the UI thread. Anything the callback
		// throws is logged instead of reaching the main thread's loop.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					cb.callback(r, body);
				} catch (Throwable e) {
					LogUtils.e(null, e);
				}
			}
		});
	}

	private static HttpURLConnection open(String url, String[] paras, Map<String, File> files) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// Empty until at least one cookie is known; otherwise it holds name=value pairs joined by
		// "; ".
		String cookie = cookieHeader();
		if (cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie);
		}
		boolean multipart = false;
		// Multipart is chosen only if some map value is a non-null File. A map holding only null
		// values falls back to form encoding.
		if (files != null) {
			for (File f : files.values()) {
				multipart |= f != null;
			}
		}
		if (!multipart) {
			StringBuilder sb = new StringBuilder();
			// paras is a flat name/value array. Pairs with a null value are skipped, and an odd
			// trailing name is ignored. For example, {"a","1","b",null,"c","x y"} gives a=1&c=x+y.
			for (int i = 0; paras != null && i + 1 < paras.length; i += 2) {
				if (paras[i + 1] != null) {
					sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(paras[i], "UTF-8")).append('=')
							.append(URLEncoder.encode(paras[i + 1], "UTF-8"));
				}
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			return conn;
		}
		// The boundary is made per request from the current time in milliseconds.
		String boundary = "----JalveraBoundary" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (int i = 0; paras != null && i + 1 < paras.length; i += 2) {
			if (paras[i + 1] != null) {
				// Text part values are written raw in UTF-8, with no URL encoding.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + paras[i]
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + paras[i + 1] + "\r\n").getBytes("UTF-8"));
			}
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			if (e.getValue() != null) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
						+ e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(e.getValue());
				byte[] buf = new byte[8192];
				// File content is streamed in 8 KB chunks, so a large file is never held in
				// memory.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		// The closing delimiter, with its trailing "--", marks the end of the last part.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return conn;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// The whole body is buffered and then decoded once as UTF-8, so a multi-byte character
		// split across two reads still decodes correctly.
		for (int n; (n = in.read(buf)) > 0;) {
			bo.write(buf, 0, n);
		}
		in.close();
		return new String(bo.toByteArray(), "UTF-8");
	}

	private static String cookieHeader() {
		synchronized (cookies) {
			if (!cookieLoaded) {
				cookieLoaded = true;
				// The stored string has the same "n1=v1; n2=v2" form that this method builds.
				// Pieces with no name before '=' are dropped, including the empty string on a
				// first run.
				for (String c : GlobalConfig.pref().getString("cookie", "").split("; ")) {
					int eq = c.indexOf('=');
					if (eq > 0) {
						cookies.put(c.substring(0, eq), c.substring(eq + 1));
					}
				}
			}
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : cookies.entrySet()) {
				sb.append(sb.length() > 0 ? "; " : "").append(e.getKey()).append('=').append(e.getValue());
			}
			return sb.toString();
		}
	}

	/** 只保留 name=value, 服务器只有一个 */
	private static void saveCookies(List<String> setCookies) {
		synchronized (cookies) {
			// Loading the stored cookies into the map first means the save below writes old and
			// new cookies together, instead of only the new ones.
			cookieHeader();
			for (String s : setCookies) {
				// Keeps only the name=value before the first ';' and drops attributes. For
				// example, "sid=abc; Path=/; HttpOnly" stores sid -> abc.
				String c = s.split(";")[0].trim();
				int eq = c.indexOf('=');
				if (eq > 0) {
					cookies.put(c.substring(0, eq), c.substring(eq + 1));
				}
			}
			// commit writes synchronously on the request thread, while the monitor is still held.
			GlobalConfig.pref().edit().putString("cookie", cookieHeader()).commit();
		}
	}
}
