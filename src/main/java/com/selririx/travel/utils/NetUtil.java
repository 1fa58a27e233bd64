/*
 * Sends one blocking POST per call. The body is built fully in memory, either as URL-encoded form
 * fields or, when a file is set, as a multipart form with the fields followed by the file, then
 * written with a fixed length. The response, or the error stream for status 400 and above, is read
 * as UTF-8 and handed to the request's parser. Any failure is logged and returns null, and the
 * connection is always disconnected.
 */
package com.selririx.travel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.vo.RequestVo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 类名：NetUtil
 * 功能：网络请求。post 为阻塞调用，不能在主线程执行。
 */
public class NetUtil {

	private static final String TAG = "NetUtil";
	/**
	 * Milliseconds: 10 s to connect and 30 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	/**
	 * Used by both the Content-Type header and every part delimiter, so the two always match.
	 */
	private static final String BOUNDARY = "----TravelFormBoundary7MA4YWxkTrZu0gW";

	/**
	 * 向 GlobalConstant.baseUrl + vo.requestUrl POST vo.requestDataMap（表单字段）；vo.file 不为空时
	 * 以 multipart 上传，文件字段名为 "file"。返回 vo.jsonParser 解析的结果，失败返回 null。
	 */
	public static Object post(RequestVo vo, Context context) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(GlobalConstant.baseUrl + vo.requestUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			byte[] body;
			if (vo.file != null) {
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				body = multipartBody(vo.requestDataMap, vo.file);
			} else {
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				body = formBody(vo.requestDataMap).getBytes("UTF-8");
			}
			// The length is known because the body is already a byte array, so the connection
			// streams it with a Content-Length instead of buffering it.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int code = conn.getResponseCode();
			// Error statuses still produce a body that goes to the parser; the chosen stream can
			// be null, which is logged and returns null.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				Log.e(TAG, vo.requestUrl + " HTTP " + code);
				return null;
			}
			String result = new String(readAll(in), "UTF-8");
			Log.d(TAG, vo.requestUrl + " HTTP " + code + " " + result);
			// Parser exceptions fall into the catch below and also return null.
			return vo.jsonParser.parseJSON(result);
		} catch (Exception e) {
			Log.e(TAG, vo.requestUrl + " failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null info, which is treated as no connection.
		return info != null && info.isConnected();
	}

	private static String formBody(Map<String, String> map) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// Null values are skipped, and keys and values are encoded as UTF-8, so {a: "x y",
				// b: null} becomes "a=x+y"; the order follows the map's iteration.
				if (entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static byte[] multipartBody(Map<String, String> map, File file) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				// Each field is one part: a delimiter line, Content-Disposition, a blank line, the
				// value, then CRLF.
				out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
				out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n")
						.getBytes("UTF-8"));
				out.write(entry.getValue().getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
		out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n")
				.getBytes("UTF-8"));
		out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes("UTF-8"));
		// The whole file is read into memory before anything is sent.
		FileInputStream in = new FileInputStream(file);
		try {
			out.write(readAll(in));
		} finally {
			in.close();
		}
		// The closing delimiter ends with "--", and its leading CRLF ends the file content.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.flush();
		return bos.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			// Closes the stream itself once reading ends or fails.
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return bos.toByteArray();
	}
}
