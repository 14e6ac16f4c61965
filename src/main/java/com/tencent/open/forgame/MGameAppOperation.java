package com.tencent.open.forgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.BaseApi;
import com.tencent.open.TDialog;
import com.tencent.open.a.f;
import com.tencent.open.b.d;
import com.tencent.open.utils.Global;
import com.tencent.open.utils.HttpUtils;
import com.tencent.open.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏运营相关功能
 *
 */
public class MGameAppOperation extends BaseApi {
	//组QQ群所需要的参数

	//游戏所在公会的ID
	public static final String GAME_UNION_ID = "unionid";

	//是否具备游戏跳转SDK功能，string类型，true表示具备，其他不具备
	public static final String GAME_SDK_VERSION = "is_from_game";


	/**
	 * Required by gameBindGroup, which Base64-encodes it into the union_name parameter.
	 */
	public static final String GAME_UNION_NAME = "union_name";
	/**
	 * Read only by gameBindGroup. unBindGroup, checkJoinGroup, checkBindGroup and gameJoinQQGroup
	 * read GAME_GUILD_ZONE_ID ("zone_id") instead, so a Bundle built for those calls must use that
	 * other key.
	 */
	public static final String GAME_ZONE_ID = "zoneid";

	/**
	 * Required by gameBindGroup, gameJoinQQGroup, unBindGroup and checkBindGroup; checkJoinGroup
	 * does not check it.
	 */
	public static final String GAME_ROLE_ID = "role_id";


	//组QQ群所需要其他的参数
	public static final String GAME_APP_KEY = "app_key";
	/**
	 * The only Bundle value makeFriend requires; a missing or empty value stops the call before
	 * any URI is built.
	 */
	public static final String GAME_FRIEND_OPENID = "fopen_id";
	/**
	 * Optional in makeFriend; appended only when non-empty.
	 */
	public static final String GAME_FRIEND_LABEL = "friend_label";
	public static final String GAME_FRIEND_ADD_MESSAGE = "add_msg";


	//游戏信息
	public static final String GAME_GUILD_ID = "guild_id";   		//游戏接入公会
	/**
	 * Required zone key for the guild-based calls; it reaches the server only as part of the
	 * signed param string.
	 */
	public static final String GAME_GUILD_ZONE_ID = "zone_id"; 	//游戏公会所在区域
	/**
	 * Also the key QueryBindGroupListener writes into its result, and gameJoinQQGroup reads it
	 * back from there.
	 */
	public static final String GAME_GROUP_CODE = "gc";       //查询绑定关系后返回的QQ群号码

	/**
	 * Endpoint shared by unBindGroup, checkJoinGroup and checkBindGroup; which operation runs is
	 * chosen by the module and method values inside the signed param string.
	 */
	private static String BIND_GROUP_URL = "https://bindgroup.gamecenter.qq.com/cgi-bin/gc_bind_group_v2_async_fcgi";

	/**
	 * 构造方法
	 * @param token
	 */
	public MGameAppOperation(QQToken token) {
		// Every method below takes openid, appid and access token from this token, so it should
		// already hold a logged-in session before the group calls are used.
		super(token);
	}

	/**
	 * 加好友
	 * @param activity
	 * @param bundle
	 */
	public void makeFriend(Activity activity, Bundle bundle) {
		f.c("openSDK_LOG.GameAppOperation", "-->makeFriend()  -- start");
		// makeFriend returns nothing and shows no UI on bad input, so the caller gets no signal
		// when the Bundle is null.
		if (bundle == null) {
			f.e("openSDK_LOG.GameAppOperation", "-->makeFriend params is null");
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "ANDROIDQQ.MAKEAFRIEND.XX", "14", "18", "1");
			return;
		}
		
		String fopenid = bundle.getString(GAME_FRIEND_OPENID);
		if (TextUtils.isEmpty(fopenid)) {
			f.e("openSDK_LOG.GameAppOperation", "-->make friend, fOpenid is empty.");
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "ANDROIDQQ.MAKEAFRIEND.XX", "14", "18", "1");
			return;
		}
		String label = bundle.getString(GAME_FRIEND_LABEL);
		String msg = bundle.getString(GAME_FRIEND_ADD_MESSAGE);
		String appName = Util.getApplicationLable(activity);
		String openid = mToken.getOpenId();
		String appid = mToken.getAppId();
		f.a("openSDK_LOG.GameAppOperation", "-->make friend, fOpenid: " + fopenid + " | label: " + label + " | message: " + msg
                + " | openid: " + openid + " | appid:" + appid);
	
		// Every value except app_id goes in as UTF-8 bytes Base64-encoded with NO_WRAP, which
		// keeps the output on one line inside the URI; for example a friend openid "ab" becomes
		// fopen_id=YWI=.
		StringBuffer url = new StringBuffer();
		url.append("mqqapi://gamesdk/add_friend?src_type=app&version=1");
		// 传递的参数需要进行编码
		url.append("&fopen_id="+Base64.encodeToString(Util.getBytesUTF8(fopenid), Base64.NO_WRAP));
		if (!TextUtils.isEmpty(openid))
			url.append("&open_id="+Base64.encodeToString(Util.getBytesUTF8(openid), Base64.NO_WRAP));
		if (!TextUtils.isEmpty(appid))
			url.append("&app_id=" + appid);
		if (!TextUtils.isEmpty(label))
			url.append("&friend_label="+Base64.encodeToString(Util.getBytesUTF8(label), Base64.NO_WRAP));
		if (!TextUtils.isEmpty(msg))
			url.append("&add_msg="+Base64.encodeToString(Util.getBytesUTF8(msg), Base64.NO_WRAP));
		if (!TextUtils.isEmpty(appName))
			url.append("&app_name="+Base64.encodeToString(Util.getBytesUTF8(appName), Base64.NO_WRAP));

        // Only the exact string "true" adds is_from_game; the value sent is the Base64 of "true",
        // dHJ1ZQ==, and any other value leaves the parameter out.
        String isGameSDK = bundle.getString(GAME_SDK_VERSION);
        if(isGameSDK!=null &&"true".equals(isGameSDK)) {
			url.append("&" + GAME_SDK_VERSION+"=" + Base64.encodeToString(Util.getBytesUTF8(isGameSDK), Base64.NO_WRAP));
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "2", "110", "1", "0");
		}
		f.a("openSDK_LOG.GameAppOperation", "-->make friend, url: " + url.toString());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url.toString()));
		// Falls back to the download dialog when nothing resolves the intent or
		// Util.isQQVersionBelow reports the installed client as older than 5.1.0, so an older
		// client never receives this link.
		if (!hasActivityForIntent(intent) || Util.isQQVersionBelow(activity, "5.1.0")) {
			f.d("openSDK_LOG.GameAppOperation", "-->make friend, there is no activity.");
			showDefaultDownloadDialog(activity);
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "ANDROIDQQ.MAKEAFRIEND.XX", "14", "18", "1");
			return;
		}
		// startActivity can still throw after the resolve check, so the catch gives the same
		// fallback as the branch above.
		try {
			f.c("openSDK_LOG.GameAppOperation", "-->makeFriend target activity found, qqver greater than 5.1.0");
			activity.startActivity(intent);
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "ANDROIDQQ.MAKEAFRIEND.XX", "14", "18", "0");
		} catch (Exception e) {
			f.b("openSDK_LOG.GameAppOperation", "-->make friend, start activity exception.", e);
			showDefaultDownloadDialog(activity);
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "ANDROIDQQ.MAKEAFRIEND.XX", "14", "18", "1");
		}
		f.c("openSDK_LOG.GameAppOperation", "-->makeFriend()  -- end");
	}
	
	

	
	/**
	 * 显示默认的下载提示框
	 * 
	 * @param a
	 */
	private void showDefaultDownloadDialog(Activity a) {
		// Passes an empty channel, so the download URL comes from getCommonDownloadQQUrl with no
		// channel value.
		showDownloadDialog(a, "");

	}

	/**
	 * 显示下载QQ提示框
	 * 
	 * @param a
	 * @param channel
	 */
	private void showDownloadDialog(Activity a, String channel) {
		// The dialog gets an empty action string and a null listener, so the caller is not told
		// whether the user acted on it.
		TDialog dialog = new TDialog(a, "", getCommonDownloadQQUrl(channel), null, mToken);
		dialog.show();
	}

	/**
	 * 通过游戏所接入的QQ公会，查询绑定的公会QQ群，并拉起QQ加入该群。
	 *
	 * @param context
	 * @param bundle
	*
	 * @return
	 */
	public boolean gameJoinQQGroup(Context context, Bundle bundle) {
		// A true result means only that the asynchronous group lookup was started, not that the
		// user joined a group.
		f.c("openSDK_LOG.GameAppOperation", "gameJoinQQGroup() start");
		// The network is checked before the Bundle, so when offline the method returns false even
		// for a Bundle that would fail validation.
		if(!checkNetworkAvailable()){
			Toast.makeText(context, "当前网络不可用，请检查网络设置。", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (bundle == null) {
			Toast.makeText(context, "外部传参Bundle为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->gameJoinQQGroup, params is empty.");
			return false;
		}

		// Declared final because the anonymous listener below reads it after this method has
		// returned.
		final String guildID = bundle.getString(GAME_GUILD_ID);
		if (TextUtils.isEmpty(guildID)) {
			Toast.makeText(context, "游戏公会ID为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->gameJoinQQGroup, game union id is empty.");
			return false;
		}

		String zoneID = bundle.getString(GAME_GUILD_ZONE_ID);
		if (TextUtils.isEmpty(zoneID)) {
			Toast.makeText(context, "游戏区域ID为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->gameJoinQQGroup, game zone id  is empty.");
			return false;
		}

		//角色ID
		String roleID = bundle.getString(GAME_ROLE_ID);
		if (TextUtils.isEmpty(roleID)) {
			Toast.makeText(context, "游戏角色ID为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->gameJoinQQGroup, role id  is empty.");
			return false;
		}

		//判断用户是否登陆
		if(TextUtils.isEmpty(mToken.getOpenId())){
			// Along with the checks above, this stops the method before any request is sent.
			Toast.makeText(context,"Openid为空，需要先登录。", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->gameJoinQQGroup, openid is empty.");
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "ANDROIDQQ.JOININGROUP.XX", "13", "18", "1");
			return false;
		}

		// checkBindGroup repeats these checks and writes "appid" into the caller's bundle; its
		// answer reaches onComplete later on the main thread through QueryBindGroupListener's
		// handler.
		checkBindGroup(context, bundle,  new IUiListener() {
			@Override
			public void onComplete(Object response) {

				String groupCode = null;
				// Assumes every value passed to onComplete is a JSONObject, either the result
				// QueryBindGroupListener builds or the offline object checkBindGroup sends.
				JSONObject jsonResponse = (JSONObject) response;
				int retCode = -1;
				String retMsg    = null;
				String groupKey  = null;

				if (jsonResponse != null)
				{
					// optString gives "" for a missing key, so the empty checks below treat an
					// absent gc or group_key the same as an empty one.
					try {
						groupCode = jsonResponse.optString(GAME_GROUP_CODE);
						retMsg    = jsonResponse.optString("retMsg");
						retCode   = jsonResponse.optInt("retCode", -1);
						groupCode = jsonResponse.optString("gc");
						groupKey = jsonResponse.optString("group_key");

					}catch (Exception e)
					{

					}
				}

				// Both the group number and the group key are needed; with either one missing the
				// user only sees a Toast showing retCode and retMsg.
				if(TextUtils.isEmpty(groupCode) || TextUtils.isEmpty(groupKey))
				{
					Toast.makeText(context, " 公会id查询群号出错！ retCode = " + retCode + " retMsg = " + retMsg, Toast.LENGTH_SHORT).show();
				}
				else{
					Intent intent = new Intent();

					String openid = mToken.getOpenId();
					String appid = mToken.getAppId();
					String openkey = mToken.getAccessToken();
					StringBuffer buffer = new StringBuffer("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + groupKey);
					//openid,appid,openkey,is_from_game, guild_id,uin, zone_id, role_id
					if(!TextUtils.isEmpty(openid))
						buffer.append("&openid=" + Base64.encodeToString(Util.getBytesUTF8(openid), Base64.NO_WRAP));
					if(!TextUtils.isEmpty(appid))
						buffer.append("&appid=" + appid);
                    if(!TextUtils.isEmpty(openkey)) {
						buffer.append("&openkey=" + openkey);
					}
					// The group number is sent twice, as uin and as gc.
					buffer.append("&is_from_game=true");
					buffer.append("&uin=" + groupCode);
					buffer.append("&guild_id=" + guildID);
					buffer.append("&zone_id=" + zoneID);
					buffer.append("&role_id=" + roleID);
					buffer.append("&gc=" + groupCode);
					// The intent carries only data and no action, unlike the view intents in
					// makeFriend and gameBindGroup.
					intent.setData(Uri.parse(buffer.toString()));

					try {

						// context may be any Context; if starting fails, the download dialog
						// appears only when context is an Activity.
						context.startActivity(intent);
						d.a().a(mToken.getOpenId(), mToken.getAppId(), "2", "111", "3", "0");
					} catch (Exception e) {

						d.a().a(mToken.getOpenId(), mToken.getAppId(), "2", "111", "3", "1");
						if(context instanceof Activity)
						{
							showDefaultDownloadDialog((Activity)context);
						}
					}
				}

				f.b("openSDK_LOG.GameAppOperation", "gameJoinQQGroup:  retCode = " + retCode + " retMsg = " + retMsg + " group code = " + groupCode + " group key = " + groupKey);

			}

			@Override
			public void onError(UiError e) {

				// onError and onCancel show no Toast or dialog, so a failed lookup gives the user
				// no visible feedback.
				f.e("openSDK_LOG.GameAppOperation", "onError: " + e.errorMessage + "detail: " + e.errorDetail);


			}

			@Override
			public void onCancel() {
				f.e("openSDK_LOG.GameAppOperation", "onCancel");
			}
		});
		return true;
	}


	/**
	 * Checks run in a fixed order: activity, bundle, unionid, union_name, zoneid, role_id, token
	 * appid, token openid, app_key; after the null-activity case each failure shows a Toast and
	 * returns without starting anything.
	 */
	public void gameBindGroup(Activity activity, Bundle bundle) {
		f.c("openSDK_LOG.GameAppOperation", "-->bindQQGroup()  -- start");

		if (activity == null) {
			f.e("openSDK_LOG.GameAppOperation", "-->bindQQGroup, activity is empty.");
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "ANDROIDSDK.BINDGROUP.XX", "18", "18", "1");
			return;
		}

		if (bundle == null) {
			Toast.makeText(activity, "Bundle参数为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->bindQQGroup, params is empty.");
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "ANDROIDSDK.BINDGROUP.XX", "18", "18", "1");
			return;
		}

		String appName = Util.getApplicationLable(activity);
		StringBuffer url = new StringBuffer();
		url.append("mqqapi://gamesdk/bind_group?src_type=app&version=1");
		// app_name is optional and is appended before the required fields are checked; a later
		// failure simply discards the partly built URI.
		if (!TextUtils.isEmpty(appName))
			url.append("&app_name=" + Base64.encodeToString(Util.getBytesUTF8(appName), Base64.NO_WRAP));

    	//游戏所属公会的unionid
		String unionid = bundle.getString(GAME_UNION_ID);
        if (TextUtils.isEmpty(unionid)) {
            Toast.makeText(activity, "游戏公会ID为空", Toast.LENGTH_SHORT).show();
            f.e("openSDK_LOG.GameAppOperation", "-->bindQQGroup, game union id is empty.");
            d.a().a(mToken.getOpenId(), mToken.getAppId(), "ANDROIDSDK.BINDGROUP.XX", "18", "18", "1");
            return;
        }
		url.append("&unionid=" + Base64.encodeToString(Util.getBytesUTF8(unionid), Base64.NO_WRAP));
		
		//游戏公会名称
		String gameName = bundle.getString(GAME_UNION_NAME);
		if (TextUtils.isEmpty(gameName)) {
			Toast.makeText(activity, "游戏公会名称为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->bindQQGroup, game union name is empty.");
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "ANDROIDSDK.BINDGROUP.XX", "18", "18", "1");
			return;
		}
		url.append("&union_name=" + Base64.encodeToString(Util.getBytesUTF8(gameName), Base64.NO_WRAP));
		
		
		String zoneid = bundle.getString(GAME_ZONE_ID);
		if (TextUtils.isEmpty(zoneid)) {
			Toast.makeText(activity, "游戏区域ID为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->bindQQGroup, game zone id  is empty.");
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "ANDROIDSDK.BINDGROUP.XX", "18", "18", "1");
			return;
		}
		url.append("&zoneid="+ Base64.encodeToString(Util.getBytesUTF8(zoneid), Base64.NO_WRAP));
		
		String roleID = bundle.getString(GAME_ROLE_ID);
		if (TextUtils.isEmpty(roleID)) {
			Toast.makeText(activity, " 角色id为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->bindQQGroup, role id  is empty.");
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "ANDROIDSDK.BINDGROUP.XX", "18", "18", "1");
			return;
		}
		url.append("&role_id="+ Base64.encodeToString(Util.getBytesUTF8(roleID), Base64.NO_WRAP));
		
		if(TextUtils.isEmpty(mToken.getAppId())){
			Toast.makeText(activity, "appid为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->bindQQGroup, appid is empty.");
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "ANDROIDSDK.BINDGROUP.XX", "18", "18", "1");
			return;
		}
		
		String openid = mToken.getOpenId();
		if (TextUtils.isEmpty(openid)) {
			Toast.makeText(activity,"Openid为空，需要先登录。", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->bindQQGroup, openid is empty.");
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "ANDROIDSDK.BINDGROUP.XX", "18", "18", "1");
			return;
		}
		url.append("&openid="+ Base64.encodeToString(Util.getBytesUTF8(openid), Base64.NO_WRAP));

		// app_key is required but never placed in the URI itself; it reaches the URI only through
		// the signature built below.
		String appKEY = bundle.getString(GAME_APP_KEY);
		if(TextUtils.isEmpty(appKEY)){
			Toast.makeText(activity, "appkey为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->bindQQGroup, appkey is empty.");
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "ANDROIDSDK.BINDGROUP.XX", "18", "18", "1");
			return;
		}


		// The signed string joins five values with underscores in a fixed order; for example
		// openid o1, appid a1, key k1, union u1 and zone z1 give "o1_a1_k1_u1_z1", and role_id and
		// union_name are not included.
		String secretString = openid + "_" + mToken.getAppId() + "_" + appKEY + "_" + unionid + "_" + zoneid;
		String secret = Util.encrypt(secretString);
		// The output of Util.encrypt is Base64-encoded again before it goes into the URI, like the
		// other values.
		url.append("&signature="+ Base64.encodeToString(Util.getBytesUTF8(secret), Base64.NO_WRAP));
		url.append("&" + GAME_SDK_VERSION+"=" + Base64.encodeToString(Util.getBytesUTF8("true"), Base64.NO_WRAP));

		// Extra parameters come from BaseApi's composeActivityParams; the loop replaces each value
		// with its Base64 form before HttpUtils.encodeUrl joins them onto the URI.
		Bundle params = composeActivityParams();

		for (String key : params.keySet()) {
			params.putString(key, Base64.encodeToString(Util.getBytesUTF8(params.getString(key)), Base64.NO_WRAP));
		}

		url.append("&" + HttpUtils.encodeUrl(params));
		
		f.a("openSDK_LOG.GameAppOperation", "-->bindQQGroup, url: " + url.toString());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url.toString()));
		
		// Same fallback rule as makeFriend: no handler, or a client older than 5.1.0, leads to the
		// download dialog instead of the link.
		if (!hasActivityForIntent(intent) || Util.isQQVersionBelow(activity,"5.1.0")) {
			f.d("openSDK_LOG.GameAppOperation", "-->bind group, there is no activity, show download page.");
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "2", "111", "1", "1");
			showDefaultDownloadDialog(activity);
			return;
		}
		try {
			f.c("openSDK_LOG.GameAppOperation", "-->bingQQGroup target activity found, qqver > 5.1.0");
			activity.startActivity(intent);
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "2", "111", "1", "0");

		} catch (Exception e) {
			f.b("openSDK_LOG.GameAppOperation", "-->bind group, start activity exception.", e);
			d.a().a(mToken.getOpenId(), mToken.getAppId(), "2", "111", "1", "1");
			showDefaultDownloadDialog(activity);
		}
		f.c("openSDK_LOG.GameAppOperation", "-->bindQQGroup()  -- end");
	
	}


	/**
	 * 解除QQ游戏中心当前游戏与QQ群的绑定关系。
	 *
	 * @param context
	 * @param bundle   游戏信息参数
	 * @param listener
	 */
	public void unBindGroup(final Context context, Bundle bundle, final IUiListener listener) {

		// Validation failures here show only a Toast and return, so listener is never called and a
		// caller waiting on it gets no answer.
		if (bundle == null) {
			Toast.makeText(context, "外部传参Bundle为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->unBindGroup, params is empty.");
			return;
		}

		String guildID = bundle.getString(GAME_GUILD_ID);
		if (TextUtils.isEmpty(guildID)) {
			Toast.makeText(context, "游戏公会ID为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->unBindGroup, game union id is empty.");

			return;
		}

		String zoneID = bundle.getString(GAME_GUILD_ZONE_ID);
		if (TextUtils.isEmpty(zoneID)) {
			Toast.makeText(context, "游戏区域ID为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->unBindGroup, game zone id  is empty.");
			return;
		}

		//角色ID
		String roleID = bundle.getString(GAME_ROLE_ID);
		if (TextUtils.isEmpty(roleID)) {
			Toast.makeText(context, "游戏角色ID为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->unBindGroup, role id  is empty.");
			return;
		}

		//判断用户是否登陆
		if(TextUtils.isEmpty(mToken.getOpenId())){
			Toast.makeText(context,"Openid为空，需要先登录", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->unBindGroup, open id  is empty.");
			return;
		}

		//判断网络是否可用
		if (!checkNetworkAvailable()) {
			if (listener != null) {
				listener.onComplete(unavailableNetworkJson());
			}
			return ;
		}

		//构建http请求参数
		bundle.putString("platid", "2");
		bundle.putString("appid", mToken.getAppId());
		Bundle methodParams = new Bundle();
		//模块名
		methodParams.putString("module", "gc_bind_group_svr");
		methodParams.putString("method", "unbind_group_by_guild");
		// HttpUtils.constructParams merges the game Bundle with module and method into the one
		// string that is both signed and sent as param.
		String params = HttpUtils.constructParams( bundle, methodParams);
		// The signature covers this exact string, so any change to params after this point would
		// make the sent param and signature disagree.
		String unsignedString = params + "YOUR_SIGN_KEY";
		String predictedSig = HttpUtils.encrypt(unsignedString);

		//要签名之后才能构造http请求的参数，所以逻辑变成 第一步构造别的参数，然后签名，然后构造最终的参数
		Bundle finalParams = new Bundle();
		finalParams.putString("openid",mToken.getOpenId());
		finalParams.putString("openkey", mToken.getAccessToken());
		finalParams.putString("appid", mToken.getAppId());
		finalParams.putString("param", params);
		// The signature is sent in upper case; params and the signature travel together in one GET
		// request.
		finalParams.putString("signature", predictedSig.toUpperCase());


		f.a("openSDK_LOG.GameAppOperation", "unBindGroup params: " + params);
		UnBindGroupListener requestListener = new UnBindGroupListener(listener);
		// The request is tied to the application context from Global, not the passed context.
		HttpUtils.requestAsync(mToken, Global.getContext(), BIND_GROUP_URL, finalParams, "GET", requestListener);
		d.a().a(mToken.getOpenId(), mToken.getAppId(), "2", "111", "4", "0");
		f.c("openSDK_LOG.GameAppOperation", "-->unBindGroup()  -- end");
	}


	/**
	 * 查询当前用户与游戏公会QQ群的关系。
	 *
	 * @param context
	 * @param bundle   游戏信息参数
	 * @param listener
	 */
	public void checkJoinGroup(final Context context, Bundle bundle, final IUiListener listener) {

		if (bundle == null) {
			Toast.makeText(context, "外部传参Bundle为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->checkJoinGroup, params is empty.");
			return;
		}

		// checkJoinGroup needs only guild and zone ids; it does not check role_id and does not add
		// platid.
		String guildID = bundle.getString(GAME_GUILD_ID);
		if (TextUtils.isEmpty(guildID)) {
			Toast.makeText(context, "公会id为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->checkJoinGroup,  guild id is empty.");

			return;
		}

		String zoneID = bundle.getString(GAME_GUILD_ZONE_ID);
		if (TextUtils.isEmpty(zoneID)) {
			Toast.makeText(context, "公会区域id 为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->checkJoinGroup,  gruild zone id is empty.");
			return;
		}

		//判断用户是否登陆
		if(TextUtils.isEmpty(mToken.getOpenId())){
			Toast.makeText(context,"Openid为空，需要先登录", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->checkBindGroup, open id  is empty.");
			return;
		}

		//判断网络是否可用
		if (!checkNetworkAvailable()) {
			if (listener != null) {
				listener.onComplete(unavailableNetworkJson());
			}
			return ;
		}


		// Again changes the caller's Bundle so that appid is part of the signed params.
		bundle.putString("appid", mToken.getAppId());
		Bundle methodParams = new Bundle();
		//模块名
		methodParams.putString("module", "gc_bind_group_svr");
		// Only the method name differs from unBindGroup and checkBindGroup; the module, endpoint
		// and signing steps are the same.
		methodParams.putString("method", "get_group_relation_by_union");
		String params = HttpUtils.constructParams( bundle, methodParams);
		String unsignedString = params + "YOUR_SIGN_KEY";
		String predictedSig = HttpUtils.encrypt(unsignedString);

		//要签名之后才能构造http请求的参数，所以逻辑变成 第一步构造别的参数，然后签名，然后构造最终的参数
		Bundle finalParams = new Bundle();
		finalParams.putString("openid",mToken.getOpenId());
		finalParams.putString("openkey", mToken.getAccessToken());
		finalParams.putString("appid", mToken.getAppId());
		finalParams.putString("param", params);
		finalParams.putString("signature", predictedSig.toUpperCase());


		f.a("openSDK_LOG.GameAppOperation", "checkJoinGroup params: " + params);
		// The relation value reaches the caller from CheckJoinGroupListener on the main thread.
		CheckJoinGroupListener requestListener = new CheckJoinGroupListener(listener);
		HttpUtils.requestAsync(mToken, Global.getContext(), BIND_GROUP_URL, finalParams, "GET", requestListener);
		f.c("openSDK_LOG.GameAppOperation", "-->checkJoinGroup()  -- end");

	}

	/**
	 * Follows the same checks as unBindGroup, then asks query_bind_info for the group number, name
	 * and key that gameJoinQQGroup needs.
	 */
	public void checkBindGroup(final Context context, Bundle bundle, final IUiListener listener) {

		if (bundle == null) {
			Toast.makeText(context, "外部传参Bundle为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->queryGCbyGuildID, params is empty.");
			return;
		}

		String guildID = bundle.getString(GAME_GUILD_ID);
		if (TextUtils.isEmpty(guildID)) {
			Toast.makeText(context, "游戏公会ID为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->queryGCbyGuildID, game union id is empty.");

			return;
		}

		String zoneID = bundle.getString(GAME_GUILD_ZONE_ID);
		if (TextUtils.isEmpty(zoneID)) {
			Toast.makeText(context, "游戏区域ID为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->unBindGroup, game zone id  is empty.");
			return;
		}

		//角色ID
		String roleID = bundle.getString(GAME_ROLE_ID);
		if (TextUtils.isEmpty(roleID)) {
			Toast.makeText(context, "游戏角色ID为空", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->queryGCbyGuildID, role id  is empty.");
			return;
		}

		//判断用户是否登陆
		if(TextUtils.isEmpty(mToken.getOpenId())){
			Toast.makeText(context,"Openid为空，需要先登录", Toast.LENGTH_SHORT).show();
			f.e("openSDK_LOG.GameAppOperation", "-->checkBindGroup, open id  is empty.");
			return;
		}

		//判断网络是否可用
		if (!checkNetworkAvailable()) {
			if (listener != null) {
				listener.onComplete(unavailableNetworkJson());
			}
			return ;
		}


		// appid is added to the caller's Bundle, which gameJoinQQGroup passes in unchanged.
		bundle.putString("appid", mToken.getAppId());
		Bundle methodParams = new Bundle();
		//模块名
		methodParams.putString("module", "gc_bind_group_svr");
		methodParams.putString("method", "query_bind_info");
		String params = HttpUtils.constructParams( bundle, methodParams);
		String unsignedString = params + "YOUR_SIGN_KEY";
		String predictedSig = HttpUtils.encrypt(unsignedString);

		//要签名之后才能构造http请求的参数，所以逻辑变成 第一步构造别的参数，然后签名，然后构造最终的参数
		Bundle finalParams = new Bundle();
		finalParams.putString("openid", mToken.getOpenId());
		finalParams.putString("openkey", mToken.getAccessToken());
		finalParams.putString("appid", mToken.getAppId());
		finalParams.putString("param", params);
		finalParams.putString("signature", predictedSig.toUpperCase());


		f.a("openSDK_LOG.GameAppOperation", "queryGCbyGuildID params: " + params);
		// QueryBindGroupListener turns the reply into the gc, group_name and group_key fields the
		// gameJoinQQGroup callback reads.
		QueryBindGroupListener requestListener = new QueryBindGroupListener(listener);
		HttpUtils.requestAsync(mToken, Global.getContext(), BIND_GROUP_URL, finalParams, "GET", requestListener);
		d.a().a(mToken.getOpenId(), mToken.getAppId(), "2", "111", "2", "0");
		f.c("openSDK_LOG.GameAppOperation", "-->queryGCbyGuildID()  -- end");

	}

	
	/**
	 * 用于解绑群的listener
	 *
	 */
	private class UnBindGroupListener extends BaseRequestListener {
		/**
		 * The caller's listener; it may be null, and both the handler and handleException check
		 * for that.
		 */
		private IUiListener listener;
		private final Handler handler;
		public UnBindGroupListener(IUiListener listener) {
			this.listener = listener;
			// Bound to the main looper, so the caller's onComplete runs on the main thread
			// whatever thread delivers the reply.
			this.handler = new Handler(Global.getContext().getMainLooper()) {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 0 && UnBindGroupListener.this.listener != null) {
						UnBindGroupListener.this.listener.onComplete(msg.obj);
					}
				}
			};
		}
		
		/**
		 * Reads ecode, login_cost, time_cost and data.key in order; the first missing field throws
		 * and leaves every later value at its default, so a reply without time_cost gives retCode
		 * -1 even when key holds a real code.
		 */
		@Override
		public void onComplete(JSONObject jsonData) {
			//初始化返回码
			int eCode     = -1; //网络返回码
			int loginCost = -1; //登录耗时
			int timeCost  = -1; //execute耗时
			JSONObject jsonResult = null;
			JSONObject key = null;
			JSONObject retBody = null;
			
			int retCode    = -1;
			String retMsg  = null;
			String moduleName = null; //模块名称
			String methodName = null; //方法名称
			
			try {
				eCode = jsonData.getInt("ecode");  
				loginCost = jsonData.getInt("login_cost"); 
				timeCost = jsonData.getInt("time_cost"); 
				jsonResult = jsonData.getJSONObject("data");
				key = (JSONObject)jsonResult.get("key");
				
				moduleName = key.getString("module");
				methodName = key.getString("method");
				retMsg = key.getString("retMsg");
				retCode = key.getInt("retCode");
				retBody = key.getJSONObject("retBody");
			} catch (JSONException e) {
				f.b("openSDK_LOG.GameAppOperation", "CheckBindGroupRequestListener  decode exception = + " + e.toString());
			}
			
			String strBody = retBody != null ? retBody.toString() : "null";
			f.b("openSDK_LOG.GameAppOperation", "CheckBindGroupRequestListener onComplete" +
					" eCode = " + eCode +  " login cost = " + loginCost +  " time Cost= " + timeCost +
					" jsonData = " + (jsonResult != null ? jsonResult.toString() : "null") + " module name = " + moduleName +
					" method name = " + methodName + " ret msg = " + retMsg + " retCode = " + retCode +
					" retBody = " + strBody);
			
			// 构造返回给调用方的结果
			JSONObject response = new JSONObject();
			try {
				response.put("retCode", retCode);
				response.put("retMsg", retMsg);
			} catch (Exception e2) {
				f.b("openSDK_LOG.GameAppOperation", "CheckBindGroupRequestListener encode exception = + " + e2.toString());
			}
			// 这段逻辑因为在子线程里调用，需要handler转回主线程
			android.os.Message msg = this.handler.obtainMessage();
			msg.obj = response;
			msg.what = 0;
	        this.handler.sendMessage(msg);
			
		}

		/**
		 * Unlike onComplete, this calls onError directly on the current thread instead of posting
		 * through the handler.
		 */
		@Override
		protected void handleException(Exception e) {
			if (listener != null) {
                listener.onError(new UiError(100, e.getMessage(), null));
			}
			
		}
	}

	/**
	 * 查询游戏需要的QQ群号码，以及绑定的状态的listener
	 *
	 */
	private class QueryBindGroupListener extends BaseRequestListener {
		/**
		 * The caller's listener, possibly null; the handler checks it before forwarding.
		 */
		private IUiListener listener;
		private final Handler handler;
		public QueryBindGroupListener(IUiListener listener) {
			this.listener = listener;
			this.handler = new Handler(Global.getContext().getMainLooper()) {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 0 && QueryBindGroupListener.this.listener != null) {
						QueryBindGroupListener.this.listener.onComplete(msg.obj);
					}
				}
			};
		}

		/**
		 * Reads the same envelope as UnBindGroupListener, then gc, group_name and group_key from
		 * retBody.data; these must be JSON strings, since only JSONException is caught around the
		 * casts.
		 */
		@Override
		public void onComplete(JSONObject jsonData) {
			//初始化返回码
			int eCode     = -1; //网络返回码
			int loginCost = -1; //登录耗时
			int timeCost  = -1; //execute耗时
			JSONObject jsonResult = null;
			JSONObject key = null;
			JSONObject retBody = null;

			int retCode    = -1;
			String retMsg  = null;
			String moduleName = null; //模块名称
			String methodName = null; //方法名称
			String groupCode = null;  //qq群的号码
			String groupName = null;  //qq群的名字
			String groupKey  = null;  //qq群的key
			try {
				eCode = jsonData.getInt("ecode");
				loginCost = jsonData.getInt("login_cost");
				timeCost = jsonData.getInt("time_cost");
				jsonResult = jsonData.getJSONObject("data");
				key = (JSONObject)jsonResult.get("key");

				moduleName = key.getString("module");
				methodName = key.getString("method");
				retMsg = key.getString("retMsg");
				retCode = key.getInt("retCode");
				retBody = key.getJSONObject("retBody");

				// If retBody has no data object the group fields stay null, while retCode and
				// retMsg keep the values already read.
				groupCode = (String)retBody.getJSONObject("data").get("gc");
				groupName = (String)retBody.getJSONObject("data").get("group_name");
				groupKey = (String)retBody.getJSONObject("data").get("group_key");

			} catch (JSONException e) {
				f.b("openSDK_LOG.GameAppOperation", "CheckBindGroupRequestListener  decode exception = + " + e.toString());
			}

			String strBody = retBody != null ? retBody.toString() : "null";
			f.b("openSDK_LOG.GameAppOperation", "CheckBindGroupRequestListener onComplete" +
					" eCode = " + eCode +  " login cost = " + loginCost +  " time Cost= " + timeCost +
					" jsonData = " + (jsonResult != null ? jsonResult.toString() : "null") + " module name = " + moduleName +
					" method name = " + methodName + " ret msg = " + retMsg + " retCode = " + retCode +
					" retBody = " + strBody +
					" group code = " + groupCode + " group name = " + groupName + " group key = " + groupKey);


			// 构造返回给调用方的结果
			JSONObject response = new JSONObject();
			// Null group fields are left out of the result, so gameJoinQQGroup's optString sees ""
			// and shows its error Toast.
			try {
				response.put("retCode", retCode);
				response.put("retMsg", retMsg);
				response.put("gc", groupCode);
				response.put("group_name", groupName);
				response.put("group_key", groupKey);
			}
			catch (Exception e2) {
				f.b("openSDK_LOG.GameAppOperation", "CheckBindGroupRequestListener encode exception = + " + e2.toString());
			}
			// 这段逻辑因为在子线程里调用，需要handler转回主线程
			android.os.Message msg = this.handler.obtainMessage();
			msg.obj = response;
			msg.what = 0;
			this.handler.sendMessage(msg);

		}

		/**
		 * Errors go straight to onError on the current thread rather than through the handler.
		 */
		@Override
		protected void handleException(Exception e) {
			if (listener != null) {
				listener.onError(new UiError(100, e.getMessage(), null));
			}

		}
	}

	/**
	 * Handles the checkJoinGroup reply and forwards retCode, retMsg and an integer relation to the
	 * caller on the main thread.
	 */
	private class CheckJoinGroupListener extends BaseRequestListener {
		private IUiListener listener;
		private final Handler handler;
		public CheckJoinGroupListener(IUiListener listener) {
			this.listener = listener;
			this.handler = new Handler(Global.getContext().getMainLooper()) {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 0 && CheckJoinGroupListener.this.listener != null) {
						CheckJoinGroupListener.this.listener.onComplete(msg.obj);
					}
				}
			};
		}

		@Override
		public void onComplete(JSONObject jsonData) {
			//初始化返回码
			int eCode     = -1; //网络返回码
			int loginCost = -1; //登录耗时
			int timeCost  = -1; //execute耗时
			JSONObject jsonResult = null;
			JSONObject key = null;
			JSONObject retBody = null;
			JSONObject retData = null;

			int retCode    = -1;
			// relation starts at 0, so a reply missing retBody.data.relation is forwarded as
			// relation 0 along with whatever retCode was read.
			int relation = 0;
			String retMsg  = null;
			String moduleName = null; //模块名称
			String methodName = null; //方法名称
			try {
				eCode = jsonData.getInt("ecode");
				loginCost = jsonData.getInt("login_cost");
				timeCost = jsonData.getInt("time_cost");
				jsonResult = jsonData.getJSONObject("data");
				key = (JSONObject)jsonResult.get("key");

				moduleName = key.getString("module");
				methodName = key.getString("method");
				retMsg = key.getString("retMsg");
				retCode = key.getInt("retCode");
				retBody = key.getJSONObject("retBody");

				// The relation field is parsed last; a failure on any earlier field also leaves
				// relation at 0.
				retData = (JSONObject)retBody.get("data");
				relation = retData.getInt("relation");


			} catch (JSONException e) {
				f.b("openSDK_LOG.GameAppOperation", "CheckBindGroupRequestListener  decode exception = + " + e.toString());
			}

			String strBody = retBody != null ? retBody.toString() : "null";
			f.b("openSDK_LOG.GameAppOperation", "CheckBindGroupRequestListener onComplete" +
					" eCode = " + eCode +  " login cost = " + loginCost +  " time Cost= " + timeCost +
					" jsonData = " + (jsonResult != null ? jsonResult.toString() : "null") + " module name = " + moduleName +
					" method name = " + methodName + " ret msg = " + retMsg + " retCode = " + retCode +
					" retBody = " + strBody + " relation = " + relation);


			// 构造返回给调用方的结果
			JSONObject response = new JSONObject();
			// The result always carries relation, since it is a primitive int and is never null.
			try {
				response.put("retCode", retCode);
				response.put("retMsg", retMsg);
				response.put("relation", relation);
			}
			catch (Exception e2) {
				f.b("openSDK_LOG.GameAppOperation", "CheckBindGroupRequestListener encode exception = + " + e2.toString());
			}
			// 这段逻辑因为在子线程里调用，需要handler转回主线程
			android.os.Message msg = this.handler.obtainMessage();
			msg.obj = response;
			msg.what = 0;
			this.handler.sendMessage(msg);

		}

		/**
		 * Like the other listeners, this bypasses the handler and calls onError on the current
		 * thread.
		 */
		@Override
		protected void handleException(Exception e) {
			if (listener != null) {
				listener.onError(new UiError(100, e.getMessage(), null));
			}

		}
	}
}
