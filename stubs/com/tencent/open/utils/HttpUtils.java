// Stand-in for the sign-in platform's HTTP helpers (outside code): url encoding, the request's
// param string, MD5, and a real asynchronous request whose JSON reply goes to the listener.
package com.tencent.open.utils;

import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.BaseApi;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    public static String encodeUrl(Bundle params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String key : params.keySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The request's param: methodParams' entries (module, method) and the call's own under "param". */
    public static String constructParams(Bundle params, Bundle methodParams) {
        try {
            JSONObject json = new JSONObject();
            for (String key : methodParams.keySet()) {
                json.put(key, methodParams.get(key));
            }
            JSONObject inner = new JSONObject();
            for (String key : params.keySet()) {
                inner.put(key, params.get(key));
            }
            json.put("param", inner);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends the params in the url's query with the given method, on a new thread: a JSON reply goes
     * to onComplete, any failure to onException.
     */
    public static void requestAsync(QQToken token, Context context, final String url, final Bundle params,
            final String method, final BaseApi.BaseRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(new JSONObject(request(url, encodeUrl(params), method)));
                } catch (Exception e) {
                    listener.onException(e);
                }
            }
        }).start();
    }

    private static String request(String url, String query, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "?" + query).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod(method);
        int status = connection.getResponseCode();
        if (status / 100 != 2) {
            throw new IOException("HTTP " + status);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
