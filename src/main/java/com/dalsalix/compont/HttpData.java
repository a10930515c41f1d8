/*
 * Each public entry point builds a DownloadThread and starts it at once. The thread's run calls
 * request, which rewrites the URL through mapServer and encodes params through encode. It then
 * sends a GET query, a form-encoded POST body or, when a file path is given, a multipart upload.
 * It reads the body in the form that resultType finds on the callback's class. Failures and the
 * cancel flag all end in run, which is the only place the callback is invoked. Callbacks therefore
 * run on the worker thread and must hand any UI work to the main thread themselves.
 */
package com.dalsalix.compont;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every request of the app runs here, each on its own DownloadThread, which calls back once on
 * itself with a result of the callback's type argument (JSONObject, Bitmap or InputStream), or
 * null on any failure. The system property euask.server (for example http://127.0.0.1:8080)
 * replaces the scheme, host and port of each request; unset, URLs go out as written.
 */
public class HttpData {
	/**
	 * Read afresh by mapServer on every request, so changing it affects requests started
	 * afterwards; the tests point it at their local stub server.
	 */
	public static final String SERVER = "euask.server";

	public interface HttpCompleted<T> {
		void onHttpCompleted(T result, String url);
	}

	/**
	 * Params are URL-encoded and appended to the address; a null map adds nothing.
	 */
	public static <T> DownloadThread asyncGetUrl(String url, Map<String, String> params, HttpCompleted<T> callback) {
		return start(new DownloadThread("GET", url, params, null, callback));
	}

	public static <T> DownloadThread asyncPostUrl(String url, Map<String, String> params, HttpCompleted<T> callback) {
		return start(new DownloadThread("POST", url, params, null, callback));
	}

	/**
	 * A non-null filePath switches request to a multipart body, with params sent as form parts
	 * rather than url-encoded.
	 */
	public static <T> DownloadThread asyncUploadFile(String url, Map<String, String> params, String filePath, HttpCompleted<T> callback) {
		return start(new DownloadThread("POST", url, params, filePath, callback));
	}

	private static DownloadThread start(DownloadThread thread) {
		thread.start();
		return thread;
	}

	public static class DownloadThread extends Thread {
		private static final String BOUNDARY = "----EuaskFormBoundary7MA4YWxk";
		private final String method;
		private final String url;
		private final Map<String, String> params;
		private final String filePath;
		/**
		 * Held raw because run passes an untyped Object; the value's real class comes from
		 * resultType, which reads the callback's declared type argument, so the two always agree.
		 */
		@SuppressWarnings("rawtypes")
		private final HttpCompleted callback;
		/**
		 * Volatile since cancel is called from another thread while run reads the flag on this
		 * one.
		 */
		private volatile boolean canceled = false;

		DownloadThread(String method, String url, Map<String, String> params, String filePath, HttpCompleted<?> callback) {
			this.method = method;
			this.url = url;
			this.params = params;
			this.filePath = filePath;
			this.callback = callback;
		}

		public void cancel() {
			canceled = true;
		}

		public boolean isCanceled() {
			return canceled;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			Object result = null;
			try {
				result = request();
			} catch (Throwable e) {
				Log.w("HttpData", url + ": " + e);
			}
			// Cancel does not abort the connection; the request still runs to its end and only the
			// value handed to the callback becomes null.
			if (canceled) {
				result = null;
			}
			// The callback is still invoked exactly once, and an exception it throws is logged
			// rather than ending the thread with an uncaught error.
			try {
				callback.onHttpCompleted(result, url);
			} catch (Throwable e) {
				Log.e("HttpData", "callback of " + url, e);
			}
		}

		private Object request() throws Exception {
			String query = encode(params);
			String address = mapServer(url);
			if ("GET".equals(method) && query.length() > 0) {
				address += (address.contains("?") ? "&" : "?") + query;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setRequestMethod(method);
			// The upload check comes first, so an upload never also writes the url-encoded body.
			if (filePath != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				writeMultipart(new DataOutputStream(conn.getOutputStream()));
			} else if ("POST".equals(method)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.getOutputStream().write(query.getBytes("UTF-8"));
			}
			int status = conn.getResponseCode();
			// Any status outside 200..299, such as 404, yields null without reading the body.
			if (status < 200 || status > 299) {
				conn.disconnect();
				return null;
			}
			Class<?> type = resultType(callback.getClass());
			InputStream in = conn.getInputStream();
			// The stream is returned still open; the callback owns it and must close it.
			if (type == InputStream.class) {
				return in;
			}
			try {
				if (type == Bitmap.class) {
					// decodeStream gives null for a body that is not an image.
					return BitmapFactory.decodeStream(in);
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
				// Every other type argument is read as a JSON object, so a non-JSON body throws
				// here and run turns it into null.
				return new JSONObject(body.toString("UTF-8"));
			} finally {
				in.close();
			}
		}

		/**
		 * Writes one part per param, then the file part named "file", then the closing boundary
		 * with its trailing "--".
		 */
		private void writeMultipart(DataOutputStream out) throws Exception {
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			File file = new File(filePath);
			// Guessed from the file name's extension, e.g. photo.png gives image/png; unknown
			// extensions fall back to application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
					+ "\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// The leading CRLF ends the file's bytes before the final boundary line.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
		}
	}

	/**
	 * Joins URLEncoder-encoded key=value pairs with '&' in the map's iteration order, e.g.
	 * {name=signup-gift} gives name=signup-gift; a null or empty map gives "".
	 */
	private static String encode(Map<String, String> params) throws Exception {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (query.length() > 0) query.append('&');
				query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		return query.toString();
	}

	/** Points the request at the euask.server setting, keeping its path and query. */
	static String mapServer(String url) throws Exception {
		String server = System.getProperty(SERVER);
		if (server == null || server.equals("")) {
			return url;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + new URL(url).getFile();
	}

	/** The type argument X of HttpCompleted<X> on the callback's class or its superclasses. */
	static Class<?> resultType(Class<?> cls) {
		// Checks only the interfaces each class in the superclass chain declares directly; a type
		// argument that is not a plain class, such as a type variable, is skipped.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			for (Type t : c.getGenericInterfaces()) {
				if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == HttpCompleted.class) {
					Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
					if (arg instanceof Class) {
						return (Class<?>) arg;
					}
				}
			}
		}
		// Fallback when no HttpCompleted with a class argument is found, so such callbacks receive
		// parsed JSON.
		return JSONObject.class;
	}
}
