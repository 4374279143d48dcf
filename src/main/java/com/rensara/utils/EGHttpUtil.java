/*
 * Sends GET and form-encoded POST requests over HttpURLConnection and returns the reply body as a
 * UTF-8 string. doGet and doPost both go through request, which checks connectivity, rewrites the
 * host with toServerUrl, sets 10 s connect and 15 s read timeouts, and reads the body only on HTTP
 * 200. The result is one of three things: the DISCONNECT marker, null for a non-200 reply or any
 * exception, or the body.
 */
package com.rensara.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rensara.sdk.api.EGSDKImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP请求。系统属性 eg.server（如 http://127.0.0.1:18080）设置后替换每个请求地址的 scheme://host:port
 */
public class EGHttpUtil {
	private static final String TAG = "EGHttpUtil";
	/** 无网络时的返回值，解析方法按此判断 */
	private static final String DISCONNECT = "Disconnet";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	public enum Method {
		GET, POST
	}

	/**
	 * 拼接GET地址，值按原样拼接（不编码），值为null的参数不拼接
	 */
	public static String pingGetUrl(String url, Map<String, String> params) {
		// Entries follow the map's iteration order; for example {a=1, b=null} gives url?a=1, and
		// an empty or all-null map returns url unchanged.
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				if (query.length() > 0) {
					query.append("&");
				}
				query.append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		if (query.length() == 0) {
			return url;
		}
		return url + "?" + query;
	}

	public static String doGet(String url) {
		return request(url, null);
	}

	/**
	 * 表单方式POST
	 */
	public static String doPost(String url, Map<String, String> params) {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append("&");
				}
				// Keys and values are percent-encoded as UTF-8 here, unlike in pingGetUrl.
				body.append(URLEncode(entry.getKey())).append("=").append(URLEncode(entry.getValue()));
			}
		}
		// A null or empty map still sends an empty body, and that is still a POST, because request
		// treats only a null body as GET.
		return request(url, body.toString());
	}

	public static String URLEncode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this fallback to the raw string is
			// not expected to run.
			return str;
		}
	}

	/**
	 * body为null时GET，否则POST。无网络返回"Disconnet"，服务器错误返回null
	 */
	private static String request(String url, String body) {
		if (!isNetworkConnected()) {
			return DISCONNECT;
		}
		HttpURLConnection conn = null;
		try {
			// eg.server is read again on each request, so changing it at run time affects the next
			// call.
			conn = (HttpURLConnection) new URL(toServerUrl(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The body must be written before getResponseCode, because that call is what sends
				// the request and waits for the reply.
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			} else {
				conn.setRequestMethod("GET");
			}
			int code = conn.getResponseCode();
			// For non-200 replies the body is never read; only the status and URL are logged.
			if (code != HttpURLConnection.HTTP_OK) {
				EGUtil.log(TAG, "http " + code + " " + url);
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Running disconnect in finally releases the connection on success, on the non-200
			// return and on exceptions alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * eg.server 设置时替换 scheme://host:port，例如 https://api.gamesdk.example/uout/info/get
	 * 变为 http://127.0.0.1:18080/uout/info/get
	 */
	private static String toServerUrl(String url) {
		String server = System.getProperty("eg.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		int hostStart = url.indexOf("://") + 3;
		int pathStart = url.indexOf('/', hostStart);
		return server + (pathStart < 0 ? "" : url.substring(pathStart));
	}

	/**
	 * 没有Context时无法判断，按有网络处理
	 */
	private static boolean isNetworkConnected() {
		Context context = EGSDKImpl.getInstance().getContext();
		if (context == null) {
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that counts as
		// disconnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
