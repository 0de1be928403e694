/*
 * Connects the account OAuth login to the framework's Platform base class. Dev info supplies appId
 * and redirectUrl, and doAuthorize passes them, with the listener and scopes, to the shared
 * XMAccountHelper. It then saves the token fields the helper returns into db. userInfor reads the
 * token, macKey and macAlgorithm back from db to fetch the profile. Results reach the inherited
 * listener under ACTION_AUTHORIZING or ACTION_USER_INFOR, while the sharing, following, timeline
 * and friendship methods have empty bodies or return null.
 */
package cn.sharesdk.xmaccount;

import android.os.Bundle;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.a.b.f;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.utils.SSDKLog;

import com.mob.tools.utils.Hashon;

import java.util.HashMap;

public class XMAccount extends Platform {

	public static final String NAME = XMAccount.class.getSimpleName();

	/**
	 * 调用当前SDK的版本号
	 */
	public static final int VERSION = 1;

	public static final int PLATFORM = 65;
	private String appId;
	private String redirectUrl;

	/**
	 * Set by the background lookup started after authorization, and copied into db under "openId"
	 * when non-empty; it stays null until that request returns.
	 */
	private String openId = null;

	/**
	 * Reads both values from the locally configured dev info; doAuthorize refuses to start unless
	 * both are non-empty.
	 */
	protected void initDevInfo(String platformName) {

		appId = getDevinfo("AppId");
		redirectUrl = getDevinfo("RedirectUrl");
		SSDKLog.b().a("XMAccount initDevInfo " + appId);
		SSDKLog.b().a("XMAccount redirectUrl " + redirectUrl);

	}

	/**
	 * Takes the same two values from dev info delivered over the network, replacing whatever
	 * initDevInfo set.
	 */
	protected void setNetworkDevinfo() {

		appId = getNetworkDevinfo("AppId", "AppId");
		redirectUrl = getNetworkDevinfo("RedirectUrl", "RedirectUrl");

	}
	/**
	 * SDK的名称
	 *
	 * @return SDK的名称
	 */
	public String getName() {
		return NAME;
	}

	/**
	 * SDK版本号
	 *
	 * @return SDK版本号
	 */
	public int getVersion() {
		return VERSION;
	}

	/**
	 * SDK标记，用于程序逻辑中判断注册的某一个平台的身份
	 *
	 * @return SDK的标记
	 */
	protected int getPlatformId() {
		return PLATFORM;
	}
	/**
	 * 授权登录的实现方法
	 */
	protected void doAuthorize(String[] permissions) {
		if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(redirectUrl)) {
			// The helper is one shared instance, so each setter below overwrites what an earlier
			// call left; all of them must run before authorize, which reads the stored values.
			XMAccountHelper helper = XMAccountHelper.getInstance();
			helper.setListener(listener);
			helper.setPlatform(this);
			helper.setAppId(appId);
			helper.setRedirectUri(redirectUrl);
			helper.setScopes(permissions);
			helper.authorize(new AuthorizeListener() {
				@Override
				public void onComplete(Bundle resultData) {
					// resultData is the Bundle built by the helper's handleResults; each optional
					// key is read only when present, so absent ones are saved as null.
					try {
						String accessToken = resultData.getString("access_token");
						String expiresIn = resultData.getString("expires_in");
						String scopes = null;
						if (resultData.containsKey("scopes")) {
							scopes = resultData.getString("scopes");
						}
						String state = null;
						if (resultData.containsKey("state")) {
							state = resultData.getString("state");
						}
						String tokenType = null;
						if (resultData.containsKey("tokenType")) {
							tokenType = resultData.getString("tokenType");
						}
						String macKey = null;
						if (resultData.containsKey("macKey")) {
							macKey = resultData.getString("macKey");
						}
						String code = null;
						if (resultData.containsKey("code")) {
							code = resultData.getString("code");
						}
						String macAlgorithm = null;
						if (resultData.containsKey("macAlgorithm")) {
							macAlgorithm = resultData.getString("macAlgorithm");
						}
						// The token is saved before the thread starts because the thread reads it
						// back through db.getToken().
						db.putToken(accessToken);
						// The open id lookup is a blocking HTTP request, so it runs on its own
						// thread; authorization is reported complete without waiting for it, and a
						// failure there is only logged.
						new Thread(){
							public void run() {
								try {
									openId = helper.getOpenId(db.getToken());
									if(!TextUtils.isEmpty(openId)){
										db.put("openId", openId);
									}
								} catch (Throwable e) {
									SSDKLog.b().a("That's no probleam, only get openId is null in " + NAME + " platform ");
								}
							}
						}.start();
						// Long.valueOf throws when expires_in is absent or not numeric, and the
						// catch below turns that into onError after the token has already been
						// saved.
						db.putExpiresIn(Long.valueOf(expiresIn));
						db.put("scopes", scopes);
						db.put("state", state);
						db.put("tokenType", tokenType);
						db.put("macKey", macKey);
						db.put("code", code);
						db.put("macAlgorithm", macAlgorithm);
						if (listener != null) {
							listener.onComplete(XMAccount.this, Platform.ACTION_AUTHORIZING, null);
						}
						afterRegister(Platform.ACTION_AUTHORIZING, null);
					} catch (Throwable t) {
						if (listener != null) {
							listener.onError(XMAccount.this, Platform.ACTION_AUTHORIZING, t);
						}
					}
				}

				@Override
				public void onError(Throwable e) {
					if (listener != null) {
						listener.onError(XMAccount.this, Platform.ACTION_AUTHORIZING, e);
					}
				}
				@Override
				public void onCancel() {
					if (listener != null) {
						listener.onCancel(XMAccount.this, Platform.ACTION_AUTHORIZING);
					}
				}
			});
		} else {
			if (listener != null) {
				Throwable e = new Throwable("The params of appId or redirectUrl is missing");
				listener.onError(this, Platform.ACTION_AUTHORIZING, e);
			}
		}
	}

	/**
	 * Action 9 passes without any token. Otherwise a still-valid authorization passes; if there is
	 * none, innerAuthorize starts a login and false tells the caller not to run the action now.
	 */
	protected boolean checkAuthorize(int action, Object pps) {
		if (action == 9) {
			return true;
		}
		if (isAuthValid()) {
			return true;
		}
		innerAuthorize(action, pps);
		return false;
	}

	protected void doShare(ShareParams shareParams) {}
	protected void follow(String account) {}
	protected void timeline(int friendsOnly, int count, String account) {}
	/**
	 * userId is not used: the profile belongs to the stored token, and all three values saved by
	 * doAuthorize are required.
	 */
	protected void userInfor(String userId) {
		try {
			String accessToken = db.getToken();
			String macKey = db.get("macKey");
			String macAlgorithm = db.get("macAlgorithm");
			if(TextUtils.isEmpty(accessToken)||TextUtils.isEmpty(macKey)|| TextUtils.isEmpty(macAlgorithm)){
				if (listener != null) {
					Throwable e = new Throwable("Please get token first");
					listener.onError(this, Platform.ACTION_USER_INFOR, e);
				}
				return;
			}
			XMAccountHelper helper = XMAccountHelper.getInstance();
			helper.setAppId(appId);
			String userInfo = helper.getUserInfo(accessToken, macKey, macAlgorithm);

			// A null or empty response skips to the generic error below.
			if(userInfo!=null && userInfo.length()>0){
				HashMap<String, Object> hashMap = new Hashon().fromJson(userInfo);
				// Example: {"status":400,"error":"bad"} gives String.valueOf(400) = "400", not
				// "200", so the listener gets an error with message "bad". A non-200 status
				// without an "error" key falls through and is reported as a result.
				if(hashMap.containsKey("status") && !"200".equals(String.valueOf(hashMap.get("status")))){
					if (listener != null) {
						if(hashMap.containsKey("error")){
							String errorMessage = String.valueOf(hashMap.get("error"));
							Throwable e = new Throwable(errorMessage);
							listener.onError(this, Platform.ACTION_USER_INFOR, e);
							return;
						}
					}
				}
				// Only a non-empty map reaches onComplete; an empty JSON object returns without
				// any callback.
				if(hashMap.size()>0){
					if (listener != null) {
						listener.onComplete(this, Platform.ACTION_USER_INFOR, hashMap);
					}
				}
				return;

			}

			if (listener != null) {
				listener.onError(this, Platform.ACTION_USER_INFOR,new Throwable(" request userinfo is error"));
			}

		}catch(NumberFormatException e){
			if (listener != null) {
				Throwable throwable = new Throwable("NumberFormatException please check appid is right?");
				listener.onError(this, Platform.ACTION_USER_INFOR, throwable);
			}
		}catch (Throwable e) {
			SSDKLog.b().b(e);
			if (listener != null) {
				listener.onError(this, Platform.ACTION_USER_INFOR, e);
			}
		}
	}
	protected void getFriendList(int cursor,int count, String account) {}
	protected HashMap<String, Object> getFollowings(int cursor, int count, String account) {
		return null;
	}
	protected HashMap<String, Object> getFollowers(int cursor, int count, String account) {
		return null;
	}
	protected HashMap<String, Object> getBilaterals(int cursor, int count, String account) {
		return null;
	}
	protected HashMap<String, Object> filterFriendshipInfo(int actionType, HashMap<String, Object> friendships) {
		return null;
	}

	protected void doCustomerProtocol(String url, String method, int customerAction, HashMap<String, Object> values, HashMap<String, String> filePathes) {}
	protected f.a filterShareContent(ShareParams content, HashMap<String, Object> rs) {
		return null;
	}
	/**
	 * Reports no share callback; doShare has an empty body.
	 */
	public boolean hasShareCallback() {
		return false;
	}
}
