/*
 * Sends a POST with a UTF-8 form body on a new thread for each call, reads the whole reply, and
 * queues the outcome onto the main looper, so the callback runs on the main thread. getInstance
 * lazily creates the one shared instance. The instance has no fields, so overlapping calls share
 * nothing. encodeForm builds the request body and readBody drains the chosen reply stream into a
 * string.
 */
package com.sdk.sq.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts form-encoded requests off the main thread and hands the reply back on the main thread.
 */
public class HttpUtil {

	/**
	 * Used for both the connect and the read timeout. A stalled server therefore ends in
	 * onRequestError after 15 seconds at either stage.
	 */
	private static final int TIMEOUT_MS = 15000;

	private static HttpUtil instance;

	private HttpUtil() {
	}

	public static synchronized HttpUtil getInstance(Context context) {
		// The method is synchronized, so two threads calling at once cannot both see null and
		// create two instances.
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	/**
	 * Sends params as a UTF-8 form in a POST. A 2xx reply gives onRequestSuccess with its body;
	 * any other status gives onRequestError with the status and body, and a failed connection
	 * gives onRequestError with the exception's message.
	 */
	public void post(final String url, final HashMap<String, String> params, final HttpRequestCallBack callBack) {
		// Built on the caller's thread before the worker starts, and bound to the main looper, so
		// callbacks run there whichever thread called post.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays false unless a status is read and it is 2xx, so every exception path ends
				// in onRequestError.
				boolean success = false;
				String result;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT_MS);
					connection.setReadTimeout(TIMEOUT_MS);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream out = connection.getOutputStream()) {
						out.write(encodeForm(params).getBytes(StandardCharsets.UTF_8));
					}
					int status = connection.getResponseCode();
					// For statuses of 400 and up, the body comes from the error stream, because
					// getInputStream throws for them. For example, a 500 reply reads its body from
					// getErrorStream.
					String body = readBody(status < 400 ? connection.getInputStream() : connection.getErrorStream());
					connection.disconnect();
					// Integer division keeps the hundreds digit. 204/100 is 2, a success; 304/100
					// is 3, an error reported as "304 " followed by the body.
					success = status / 100 == 2;
					result = success ? body : status + " " + body;
				} catch (IOException e) {
					// String.valueOf turns a null message into the text "null", so the error
					// callback never gets null.
					result = String.valueOf(e.getMessage());
				}
				// Copied into finals because the inner Runnable can capture only effectively final
				// locals.
				final boolean ok = success;
				final String reply = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							callBack.onRequestSuccess(reply);
						} else {
							callBack.onRequestError(reply);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Joins key=value pairs with & in the HashMap's iteration order; null params give an empty
	 * body. URLEncoder writes a space as + and non-ASCII as %XX bytes, so "张 三" becomes
	 * %E5%BC%A0+%E4%B8%89.
	 */
	private static String encodeForm(HashMap<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				// A null value is sent as an empty one, as in "key=".
				form.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		return form.toString();
	}

	/**
	 * getErrorStream can return null; that case gives an empty body instead of an exception.
	 */
	private static String readBody(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		// try-with-resources closes the stream even when a read fails.
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decodes only after all bytes are read, so a multi-byte character split across two
			// 4096-byte reads still comes out whole.
			return out.toString("UTF-8");
		}
	}
}
