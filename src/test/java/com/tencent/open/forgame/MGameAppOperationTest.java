package com.tencent.open.forgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import bindgroup.BindGroupServer;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.TDialog;
import com.tencent.open.utils.Global;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MGameAppOperationTest {

    private final BindGroupServer server = new BindGroupServer();
    private final MGameAppOperation operation = new MGameAppOperation(new QQToken("1001", "OPENID", "TOKEN"));
    private Activity activity;
    private Object response;
    private SSLSocketFactory defaultSocketFactory;

    private final IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object result) {
            response = result;
        }

        @Override
        public void onError(UiError error) {
            response = error;
        }

        @Override
        public void onCancel() {
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Global.setContext(activity);
        server.bind("G1", "Z1", new BindGroupServer.Binding("12345", "Guild group", "GROUPKEY", "OPENID"));
        defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(BindGroupServer.trustingSocketFactory());
        // The stand-in tunnels https and refuses cleartext http with 400.
        String port = String.valueOf(server.start());
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
    }

    @After
    public void tearDown() throws Exception {
        for (String scheme : new String[] {"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
        server.stop();
    }

    private void installQQ(String version) {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.versionName = version;
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.installPackage(qq);
        ComponentName handler = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Jump");
        packages.addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqapi");
        packages.addIntentFilterForActivity(handler, filter);
    }

    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static Bundle game(String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        return bundle;
    }

    private static Bundle guild() {
        return game("guild_id", "G1", "zone_id", "Z1", "role_id", "R1");
    }

    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    private JSONObject awaitResponse() throws Exception {
        for (int i = 0; i < 500 && response == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (JSONObject) response;
    }

    @Test
    public void makeFriendOpensTheAddFriendLink() {
        installQQ("8.9.0");
        operation.makeFriend(activity, game("fopen_id", "FRIEND", "friend_label", "guild", "add_msg", "hi"));
        String link = started();
        assertTrue(link, link.startsWith("mqqapi://gamesdk/add_friend?src_type=app&version=1&fopen_id=" + b64("FRIEND")
                + "&open_id=" + b64("OPENID") + "&app_id=1001&friend_label=" + b64("guild") + "&add_msg=" + b64("hi")));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void makeFriendWithoutARecentQQShowsTheDownloadDialog() {
        operation.makeFriend(activity, game("fopen_id", "FRIEND"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof TDialog);
        installQQ("5.0.9");
        operation.makeFriend(activity, game("fopen_id", "FRIEND"));
        assertNull(started());

        ShadowDialog.reset();
        installQQ("5.1.0");
        operation.makeFriend(activity, game("fopen_id", ""));
        assertNull(started());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void gameBindGroupOpensTheBindLinkAndChecksEachField() {
        installQQ("8.9.0");
        Bundle bundle = game("unionid", "U1", "union_name", "Guild", "zoneid", "Z1", "role_id", "R1", "app_key", "KEY");
        operation.gameBindGroup(activity, bundle);
        String link = started();
        assertTrue(link, link.startsWith("mqqapi://gamesdk/bind_group?src_type=app&version=1"));
        assertTrue(link.contains("&unionid=" + b64("U1") + "&union_name=" + b64("Guild") + "&zoneid=" + b64("Z1")
                + "&role_id=" + b64("R1") + "&openid=" + b64("OPENID")));
        assertTrue(link.contains("&signature=" + b64(HttpUtils.encrypt("OPENID_1001_KEY_U1_Z1"))));
        assertTrue(link.contains("access_token=" + b64("TOKEN").replace("=", "%3D")));

        bundle.remove("union_name");
        operation.gameBindGroup(activity, bundle);
        assertEquals("游戏公会名称为空", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void gameJoinQQGroupOpensTheBoundGroup() throws Exception {
        assertTrue(operation.gameJoinQQGroup(activity, guild()));
        String link = null;
        for (int i = 0; i < 500 && link == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            link = started();
        }
        assertTrue(link, link.startsWith("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr"
                + "%3Ffrom%3Dapp%26p%3Dandroid%26k%3DGROUPKEY&openid=" + b64("OPENID")));
        assertTrue(link.endsWith("&uin=12345&guild_id=G1&zone_id=Z1&role_id=R1&gc=12345"));
    }

    @Test
    public void checkBindGroupAnswersTheBoundGroup() throws Exception {
        operation.checkBindGroup(activity, guild(), listener);
        JSONObject result = awaitResponse();
        assertEquals(0, result.getInt("retCode"));
        assertEquals("12345", result.getString("gc"));
        assertEquals("Guild group", result.getString("group_name"));
        assertEquals("GROUPKEY", result.getString("group_key"));
    }

    @Test
    public void unBindGroupRemovesTheBinding() throws Exception {
        operation.unBindGroup(activity, guild(), listener);
        assertEquals(0, awaitResponse().getInt("retCode"));
        assertFalse(server.isBound("G1", "Z1"));
    }

    @Test
    public void unBindGroupWithoutAListenerStillUnbinds() throws Exception {
        operation.unBindGroup(activity, guild(), null);
        for (int i = 0; i < 500 && server.isBound("G1", "Z1"); i++) {
            Thread.sleep(10);
        }
        operation.checkBindGroup(activity, guild(), listener);
        assertEquals(1, awaitResponse().getInt("retCode"));
    }

    @Test
    public void checkJoinGroupAnswersTheRelation() throws Exception {
        operation.checkJoinGroup(activity, game("guild_id", "G1", "zone_id", "Z1"), listener);
        JSONObject result = awaitResponse();
        assertEquals(0, result.getInt("retCode"));
        assertEquals(1, result.getInt("relation"));
    }

    @Test
    public void missingFieldAndNoNetworkStopBeforeTheServer() throws Exception {
        operation.checkBindGroup(activity, game("guild_id", "G1", "zone_id", "Z1"), listener);
        assertEquals("游戏角色ID为空", ShadowToast.getTextOfLatestToast());
        assertNull(response);

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        operation.checkBindGroup(activity, guild(), listener);
        assertEquals(-1, ((JSONObject) response).getInt("retCode"));
        assertTrue(server.isBound("G1", "Z1"));
    }
}
