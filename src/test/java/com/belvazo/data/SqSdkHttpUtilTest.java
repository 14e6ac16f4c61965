/*
 * Runs SqSdkHttpUtil.post under Robolectric against a local HttpServer on a free port, checking
 * which callback fires and with what text. /echo returns the request body, so a success result
 * shows the exact form encoding that was sent; /fail answers 500 with a fixed body. The post
 * helper waits by polling and idles the main looper so that posted callbacks can run.
 */
package com.belvazo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqSdkHttpUtilTest {

    private HttpServer server;
    private String baseUrl;
    private String success;
    private String error;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into baseUrl after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The content length is the echoed byte count, so the client reads exactly the request
            // body back.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/fail", exchange -> {
            byte[] body = "broken".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void post(String url, HashMap<String, String> params) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The callbacks only record results in fields; the first non-null field ends the wait
        // below.
        SqSdkHttpUtil.post(context, url, params, new SqRequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                success = result;
            }

            @Override
            public void onRequestError(String result) {
                error = result;
            }
        });
        // Waits up to 500 rounds of 10 ms, about five seconds. Each round idles the Robolectric
        // main looper, which runs the tasks queued by the worker thread; without it no callback
        // would run.
        for (int i = 0; i < 500 && success == null && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postsFormAndHandsBackTheReply() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", "张 三");
        post(baseUrl + "/echo", params);
        // With one entry there is a single pair. The space becomes +, and each of the two CJK
        // characters becomes its three UTF-8 bytes, percent-encoded.
        assertEquals("name=%E5%BC%A0+%E4%B8%89", success);
        assertNull(error);
    }

    @Test
    public void errorStatusAndUnreachableServerGiveErrors() throws Exception {
        post(baseUrl + "/fail", new HashMap<String, String>());
        // The test expects the status, a space, then the body the server sent.
        assertEquals("500 broken", error);
        assertNull(success);

        // Reset so that the wait loop waits for the new reply instead of ending at once on the old
        // error.
        error = null;
        // With the server stopped the connection fails, so only the presence of a message is
        // checked, not its text.
        server.stop(0);
        post(baseUrl + "/echo", new HashMap<String, String>());
        assertTrue(error != null && !error.isEmpty());
        assertNull(success);
    }
}
