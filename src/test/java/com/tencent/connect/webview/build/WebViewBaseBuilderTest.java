package com.tencent.connect.webview.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.CookieManager;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.interfaces.ThreadInterface;
import com.tencent.connect.webview.realize.WebLoginState;
import com.tencent.connect.webview.receiver.EventDispatcher;
import com.tencent.connect.webview.tracer.WebViewTracer;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.connect.webview.webviewplugin.WebUiUtils;
import com.tencent.connect.webview.webviewplugin.WebViewPlugin;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewBaseBuilderTest {

    private static final String URL = "http://game.qq.com/page.html";

    public static class TitleActivity extends Activity implements WebUiUtils.WebTitleBarInterface {
        String title;

        @Override
        public void setWebTitle(String title) {
            this.title = title;
        }
    }

    /** Records what the engine hands a plugin. */
    static class RecordingPlugin extends WebViewPlugin {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate() {
            calls.add("create");
        }

        @Override
        protected boolean handleEvent(CustomWebView webView, String url, int type, Map<String, Object> info) {
            calls.add("event" + type);
            return false;
        }

        @Override
        protected void onActivityResult(CustomWebView webView, int requestCode, int resultCode, Intent data) {
            calls.add("result" + requestCode);
        }

        @Override
        protected void onDestroy(CustomWebView webView) {
            calls.add("destroy");
        }

        @Override
        public String getBusinessName() {
            return "recording";
        }
    }

    private final RecordingPlugin plugin = new RecordingPlugin();
    private Activity activity;

    @Before
    public void setUp() {
        WebViewManager.getInstance().setClient(new WebViewPluginClient());
        CookieManager.getInstance().removeAllCookies(null);
    }

    private WebViewBaseBuilder open(Intent intent) {
        activity = Robolectric.buildActivity(TitleActivity.class, intent).setup().get();
        return WebViewBaseBuilder.createBuilder(activity, null, () -> Collections.<WebViewPlugin>singletonList(plugin))
                .setUrl(URL);
    }

    private WebViewBaseBuilder open() {
        return open(new Intent()).build();
    }

    private static ShadowWebView page(WebViewBaseBuilder builder) {
        return shadowOf(builder.webView);
    }

    /** Navigates the page to a bridge link and returns the script that answered it. */
    private static String bridge(WebViewBaseBuilder builder, String link, JSONObject p) throws Exception {
        String url = link + (p == null ? "" : "?p=" + URLEncoder.encode(p.toString(), "UTF-8"));
        assertTrue(page(builder).getWebViewClient().shouldOverrideUrlLoading(builder.webView, url));
        shadowOf(Looper.getMainLooper()).idle();
        return page(builder).getLastEvaluatedJavascript();
    }

    private static JSONObject call(String identifier) throws Exception {
        return new JSONObject().put("callback", "cb").put("identifier", identifier);
    }

    @Test
    public void buildOpensThePageThroughEachStepOnce() {
        WebViewBaseBuilder builder = open(new Intent()).build(2);
        CustomWebView webView = builder.webView;
        assertNotNull(webView);
        assertNull(webView.getPluginEngine());
        assertNull(page(builder).getLastLoadedUrl());

        builder.build();
        assertSame(webView, builder.webView);
        assertEquals(URL, page(builder).getLastLoadedUrl());
        assertTrue(webView.getPluginEngine().getPluginMap().get("Cookie") instanceof com.tencent.connect.webview.plugin.GetKeyPlugin);
        assertTrue(webView.getPluginEngine().getPluginMap().get("app") instanceof com.tencent.connect.webview.plugin.AppApiPlugin);
        assertEquals(Collections.singletonList("create"), plugin.calls.subList(0, 1));
        assertTrue(plugin.calls.contains("event11"));
        // nobody is signed in: the page learns it through its cookie
        assertTrue(CookieManager.getInstance().getCookie(URL).contains("login_key_set_failed=AlreadyLogout"));

        page(builder).getWebViewClient().onPageStarted(webView, URL, null);
        page(builder).getWebViewClient().onPageFinished(webView, URL);
        WebViewTracer tracer = builder.mTracer;
        for (String key : new String[] {"createBuilderTime", "startLoadUrlTime", "pageStartTime", "pageEndTime",
                "webCreateBuilderTime", "webStartLoadUrlTime", "webPageStartTime"}) {
            assertTrue(key, tracer.fetchTraceTime(key) > 0);
        }
    }

    @Test
    public void pageCallsTheAppThroughTheBridge() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.versionName = "2.1";
        game.setLongVersionCode(21);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(game);
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        WebViewBaseBuilder builder = open();
        String app = "openapibridge://app/";

        assertEquals("cb(\"true\")", bridge(builder, app + "isAppInstalled", call("com.example.game")));
        assertEquals("cb(\"false\")", bridge(builder, app + "isAppInstalled", call("com.example.none")));
        assertEquals("cb(\"2.1,0\")", bridge(builder, app + "checkAppInstalledBatch", call("com.example.game,com.example.none")));
        assertEquals("cb(\"false,true\")", bridge(builder, app + "isAppInstalledBatch", call("com.example.none,com.example.game")));
        assertEquals("cb(\"21,0\")", bridge(builder, app + "getAppsVerionCodeBatch", call("com.example.game,com.example.none")));
        assertEquals("cb(\"true\")", bridge(builder, app + "launchApp", call("com.example.game")));
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals("cb(\"Wrong MethodName\")", bridge(builder, app + "noSuchMethod", call("x")));
    }

    @Test
    public void badLinksReachNoPlugin() throws Exception {
        WebViewBaseBuilder builder = open();
        String before = page(builder).getLastEvaluatedJavascript();
        bridge(builder, "openapibridge://app", null);
        assertFalse(ShadowLog.getLogsForTag("JSBridgeParser").isEmpty());
        assertEquals("illegal jsBridge", ShadowLog.getLogsForTag("JSBridgeParser").get(0).msg);
        assertEquals(before, bridge(builder, "openapibridge://nobody/method", call("x")));
        assertTrue(ShadowLog.getLogsForTag("JSBridgeParser").stream().anyMatch(l -> l.msg.equals("error business name")));
        assertFalse(page(builder).getWebViewClient().shouldOverrideUrlLoading(builder.webView, "http://game.qq.com/next"));
    }

    @Test
    public void signedInUserGetsCookiesUnlessThePageIgnoresLogin() {
        WebLoginState.onLogin("qq", "1001", "OPENID", "TOKEN");
        open();
        String cookie = CookieManager.getInstance().getCookie(URL);
        assertTrue(cookie, cookie.contains("access_token=TOKEN") && cookie.contains("openid=OPENID"));
        assertTrue(cookie.contains("acctype=qq") && cookie.contains("appid=1001"));

        CookieManager.getInstance().removeAllCookies(null);
        open(new Intent().putExtra("ignoreLoginWeb", true)).build();
        assertNull(CookieManager.getInstance().getCookie(URL));
    }

    @Test
    public void asyncCookiesAnswerFalseUntilWritten() throws Exception {
        List<Runnable> queued = new ArrayList<>();
        WebViewPluginClient client = new WebViewPluginClient(null, null, null, new ThreadInterface() {
            public void post(Runnable runnable, int flag) {
            }

            public void postDownLoadTask(Runnable runnable, int flag) {
            }

            public void postImmediately(Runnable runnable) {
                queued.add(runnable);
            }
        });
        WebViewManager.getInstance().setClient(client);
        WebLoginState.onLogin("qq", "1001", "OPENID", "TOKEN");
        WebViewBaseBuilder builder = open(new Intent()).setUrl(URL + "?async_cookie=1").build();
        JSONObject query = new JSONObject().put("callback", "done");
        assertEquals("done(\"false\")", bridge(builder, "openapibridge://Cookie/query", query));
        assertNull(CookieManager.getInstance().getCookie(URL));

        queued.get(0).run();
        assertTrue(CookieManager.getInstance().getCookie(URL).contains("access_token=TOKEN"));
        assertEquals("done(\"true\")", bridge(builder, "openapibridge://Cookie/query", query));
    }

    @Test
    public void loginAndLogoutRewriteTheCurrentPagesCookies() throws Exception {
        WebViewBaseBuilder builder = open();
        activity.setContentView(builder.webView);
        WebLoginState.onLogin("qq", "1001", "OPENID", "TOKEN");
        Thread worker = new Thread(() -> builder.onLoginFinished(builder.webView, 0));
        worker.start();
        worker.join();
        assertFalse(CookieManager.getInstance().getCookie(URL).contains("access_token"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CookieManager.getInstance().getCookie(URL).contains("access_token=TOKEN"));

        WebLoginState.onLogout();
        builder.onLogout(builder.webView);
        assertNull(CookieManager.getInstance().getCookie(URL));
    }

    @Test
    public void backTitleResultsAndLifecycleReachThePage() {
        WebViewBaseBuilder builder = open();
        assertFalse(builder.onBackKey());
        assertTrue(plugin.calls.contains("event" + WebViewPlugin.EVENT_GO_BACK));
        page(builder).setCanGoBack(true);
        assertTrue(builder.onBackKey());
        builder.onBackPressed();
        assertEquals(2, page(builder).getGoBackInvocations());
        page(builder).setCanGoBack(false);
        builder.onBackPressed();
        assertTrue(activity.isFinishing());

        page(builder).getWebChromeClient().onReceivedTitle(builder.webView, "Guild");
        assertEquals("Guild", ((TitleActivity) activity).title);

        builder.onActivityResult(7, Activity.RESULT_OK, null);
        builder.onResume();
        builder.onPause();
        builder.onDestroy();
        assertTrue(plugin.calls.containsAll(List.of("result7", "event" + WebViewPlugin.EVENT_RESUME,
                "event" + WebViewPlugin.EVENT_PAUSE, "destroy")));
        assertTrue(page(builder).wasOnResumeCalled() && page(builder).wasOnPauseCalled());
        assertTrue(page(builder).wasDestroyCalled());
        assertNull(builder.client.mLog);
        assertNotNull(WebViewManager.getInstance().getClient().mLog);
    }

    @Test
    public void eventsReachEveryOtherPage() throws Exception {
        WebViewBaseBuilder first = open();
        WebViewBaseBuilder second = open();
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.registerWebView(first.webView);
        dispatcher.registerWebView(second.webView);
        String firstScript = page(first).getLastEvaluatedJavascript();

        dispatcher.dispatch(first.webView.getWebId(), "guildChanged", new JSONObject().put("id", 3),
                new JSONObject().put("from", "first"), null);
        assertEquals(firstScript, page(first).getLastEvaluatedJavascript());
        assertEquals("document.dispatchEvent(new CustomEvent(\"guildChanged\","
                + "{detail:{data:{\"id\":3},context:{\"from\":\"first\"}}}))", page(second).getLastEvaluatedJavascript());
    }

    @Test
    public void earlyStartRunsBeforeTheWebViewExists() {
        WebLoginState.onLogin("qq", "1001", "OPENID", "TOKEN");
        WebViewBaseBuilder builder = open(new Intent().putExtra("pre_init_webview_plugin", true)
                .putExtra("pre_get_key", true)).build(0);
        assertNull(builder.webView);
        assertEquals(List.of("create"), plugin.calls);
        assertTrue(CookieManager.getInstance().getCookie(URL).contains("access_token=TOKEN"));

        builder.build();
        assertSame(plugin, builder.webView.getPluginEngine().getPluginMap().get("recording"));
        assertEquals(1, plugin.calls.stream().filter("create"::equals).count());
    }
}
