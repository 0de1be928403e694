/*
 * Wraps the XiaomiOAuthorize token flow and two profile-service HTTP calls for XMAccount. One
 * lazily created instance holds the app id, redirect URI, scopes, platform and
 * PlatformActionListener, and the caller must set them before authorize. authorize starts the
 * token request on the activity from ShareSDK.getAuthActivity, and executeFuture waits for the
 * future in an AsyncTask. handleResults then turns the results into a Bundle for the
 * AuthorizeListener argument, while setup failures, cancellation and library errors go to the
 * stored PlatformActionListener. getOpenId and getUserInfo issue blocking GETs to baseUrl plus a
 * path, with the stored app id as clientId.
 */
package cn.sharesdk.xmaccount;

import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.authorize.AuthorizeHelper;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.SSOAuthorizeActivity;
import cn.sharesdk.framework.authorize.SSOListener;
import cn.sharesdk.framework.authorize.WebAuthorizeActivity;
import cn.sharesdk.framework.authorize.b;
import cn.sharesdk.framework.authorize.c;
import cn.sharesdk.framework.network.SSDKNetworkHelper;
import cn.sharesdk.framework.utils.SSDKLog;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Hashon;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class XMAccountHelper implements AuthorizeHelper{

	private PlatformActionListener listener;
	private Platform platform;
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile XMAccountHelper instance = null;
	private String appId;
	private String redirectUri;
	private String[] scopes;
	private final String actionAuthorize = "authorize";
	private final String actionUserinfo = "userinfo";
	/**
	 * Can be overridden through the xmaccount.baseUrl system property; the paths below are
	 * appended to it, so the profile URL is this value followed by "profile".
	 */
	private final String baseUrl = System.getProperty("xmaccount.baseUrl", "https://open.account.xiaomi.com/user/");
	private final String openidPath = "openidV2";
	private final String profilePath = "profile";
	/**
	 * Most recent authorization results, replaced by each finished task.
	 */
	private XiaomiOAuthResults results;
	/**
	 * executeOnExecutor runs tasks on this cached pool, so a task blocked on a future does not
	 * hold up AsyncTask's default serial executor.
	 */
	private Executor executor = Executors.newCachedThreadPool();
	private AsyncTask task;
	public static XMAccountHelper getInstance() {
		if (instance == null) {
			synchronized (XMAccountHelper.class) {
				if (instance == null) {
					instance = new XMAccountHelper();
				}
			}
		}
		return instance;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public void setScopes(String[] scopes) {
		this.scopes = scopes;
	}
	public void setListener(PlatformActionListener listener) {
		this.listener = listener;
	}
	/**
	 * 设置用于实现平台授权登录功能的平台实例
	 *
	 * @param platform 用于实现平台授权登录功能的平台实例
	 */
	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	/**
	 * 获取用于实现平台授权登录功能的平台实例
	 *
	 * @return 用于实现平台授权登录功能的平台实例
	 */
	public Platform getPlatform() {
		return platform;
	}

	public b getAuthorizeWebviewClient(
			WebAuthorizeActivity webAuthorizeActivity) {
		return null;
	}

	public AuthorizeListener getAuthorizeListener() {
		return null;
	}

	public String getAuthorizeUrl() {
		return null;
	}

	public String getRedirectUri() {
		return this.redirectUri;
	}

	/**
	 * The AuthorizeListener argument receives only what handleResults produces. Any failure before
	 * the future exists, including a non-numeric app id rejected by Long.valueOf, goes to the
	 * stored PlatformActionListener.
	 */
	public void authorize(final AuthorizeListener listener) {
		try {
			if(cn.sharesdk.framework.utils.a.a()){
				// The flow needs an Activity registered with the framework; without one the stored
				// listener gets an error.
				Activity act = ShareSDK.getAuthActivity();
				if(act!=null){
					SSDKLog.b().a("XiaoMiHelper authorize getAppId()===> "+this.getAppId());
					SSDKLog.b().a("XiaoMiHelper authorize getRedirectUri()()===> "+this.getRedirectUri());
					XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
							.setAppId(Long.valueOf(this.getAppId()))
							.setRedirectUrl(this.getRedirectUri())
							.setScope(parseScopes())
							.startGetAccessToken(act);
					// The future completes only after the user finishes the login screen, so it is
					// resolved off the calling thread.
					executeFuture(future,listener,actionAuthorize);
				} else {
					if(this.listener!=null){
						Throwable e = new Throwable("Please set ShareSDK.setActivity() first");
						this.listener.onError(getPlatform(),Platform.ACTION_AUTHORIZING,e);
					}
				}
			} else {
				if(this.listener!=null){
					Throwable e = new Throwable("Please use XiaoMi phone");
					this.listener.onError(getPlatform(),Platform.ACTION_AUTHORIZING,e);
				}
			}

		} catch (Throwable t) {
			SSDKLog.b().a("XMAccountHelper auth fail ===> "+t);
			if(this.listener!=null){
				this.listener.onError(getPlatform(),Platform.ACTION_AUTHORIZING,t);
			}
		}
	}

	public SSOListener getSSOListener() {
		return null;
	}

	public c getSSOProcessor(SSOAuthorizeActivity ssoActivity) {
		return null;
	}
	/**
	 * Returns null when the response has no "openId" key or when the request or JSON parsing
	 * throws; both timeouts are 5000 ms.
	 */
	public String getOpenId(String accessToken){
		String url = this.baseUrl + this.openidPath;
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("clientId", getAppId()));
		params.add(new KVPair<String>("token", accessToken));
		NetworkHelper.NetworkTimeOut timeOut = new NetworkHelper.NetworkTimeOut();
		timeOut.readTimout = 5000;
		timeOut.connectionTimeout = 5000;
		SSDKNetworkHelper ssdkNetworkHelper = SSDKNetworkHelper.getInstance();
		try {
			String response = ssdkNetworkHelper
					.httpGet(url, params, null,
							timeOut, this.openidPath, XMAccount.PLATFORM);

			HashMap<String, Object> hashMap = new Hashon().fromJson(response);
			if(!hashMap.containsKey("openId")){
				return null;
			}
			return String.valueOf(hashMap.get("openId"));
		}catch (Throwable t) {
			SSDKLog.b().a("qq auth,get unionId fail");
		}
		return null;
	}

	/**
	 * macKey and macAlgorithm are sent as query parameters next to the token. If the request
	 * throws, its message, when there is one, is returned in place of a body, and the caller's
	 * JSON parsing then decides what gets reported; otherwise null comes back.
	 */
	public String getUserInfo(String accessToken,String macKey,String macAlgorithm) {
		String url = this.baseUrl + this.profilePath;
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("clientId", getAppId()));
		params.add(new KVPair<String>("token", accessToken));
		params.add(new KVPair<String>("macKey", macKey));
		params.add(new KVPair<String>("macAlgorithm", macAlgorithm));

		SSDKLog.b().a("XiaoMiHelper getUserInfo getAppId()===> "+this.getAppId());
		NetworkHelper.NetworkTimeOut timeOut = new NetworkHelper.NetworkTimeOut();
		timeOut.readTimout = 5000;
		timeOut.connectionTimeout = 5000;
		String response = null;
		SSDKNetworkHelper ssdkNetworkHelper = SSDKNetworkHelper.getInstance();
		try {
			response = ssdkNetworkHelper
					.httpGet(url, params, null,
							timeOut, this.profilePath, XMAccount.PLATFORM);
		}catch (Throwable t) {
			SSDKLog.b().a("xiaomi getUserinfo is fail "+t);
			if(t.getMessage()!=null){
				response= t.getMessage();
			}
		}
		return response;
	}

	/**
	 * The Bundle keys match the ones XMAccount's onComplete reads.
	 */
	private void handleResults(XiaomiOAuthResults results, AuthorizeListener listener){
		try {
			// The inner try stops a throw from getErrorMessage from aborting: it is logged and the
			// token fields are still read. A non-empty error message goes to the stored
			// PlatformActionListener, not to the listener argument.
			try {
				String errorMessage = results.getErrorMessage();
				if (!TextUtils.isEmpty(errorMessage)){
					Throwable t = new Throwable("getToken error "+errorMessage);
					this.listener.onError(platform,Platform.ACTION_AUTHORIZING,t);
					return;
				}
			}catch (Throwable t){
				SSDKLog.b().a("XMAccountHelper paraResultData catch");
				SSDKLog.b().a(t);
			}
			String accessToken = results.getAccessToken();
			String expiresIn = results.getExpiresIn();
			String scopes = results.getScopes();
			String state = results.getState();
			String tokenType = results.getTokenType();
			String macKey = results.getMacKey();
			String code = results.getCode();
			String macAlgorithm = results.getMacAlgorithm();
			Bundle bundle = new Bundle();
			// access_token and expires_in are left out when empty, while the other six keys are
			// always put, possibly with null values.
			if(!TextUtils.isEmpty(accessToken)){
				bundle.putString("access_token", accessToken);
			}
			if(!TextUtils.isEmpty(expiresIn)){
				bundle.putString("expires_in", expiresIn);
			}
			bundle.putString("scopes", scopes);
			bundle.putString("state", state);
			bundle.putString("tokenType", tokenType);
			bundle.putString("macKey", macKey);
			bundle.putString("code", code);
			bundle.putString("macAlgorithm", macAlgorithm);
			if(listener!=null){
				listener.onComplete(bundle);
			}
		}catch (Throwable t){
			if(listener!=null){
				listener.onError(t);
			}
		}
	}
	@SuppressLint("StaticFieldLeak")
	private <V> void executeFuture(XiaomiOAuthFuture<V> future, final AuthorizeListener listener, final String action){
		task = new AsyncTask<Void, Void, V>() {
			Exception exception;
			@Override
			protected void onPreExecute() {
				SSDKLog.b().a("waiting for Future result...");
			}
			@Override
			protected V doInBackground(Void...params) {
				SSDKLog.b().a("waiting for Future result getting...");
				V result = null;
				try {
					// Only these three checked exceptions are kept for onPostExecute, and in that
					// case result stays null.
					result = future.getResult();
				} catch (IOException e) {
					exception = e;
				} catch (OperationCanceledException e) {
					exception = e;
				}catch (XMAuthericationException e) {
					exception = e;
				}
				return result;
			}
			@Override
			protected void onPostExecute(V result) {
				// A result is handled only for the authorize action, and an exception is used only
				// when there is no result. Cancellation becomes onCancel and other exceptions
				// become onError; a null result without an exception is only logged.
				if(result!=null){
					if(result instanceof XiaomiOAuthResults){
						results = (XiaomiOAuthResults) result;
						if(action.equals(actionAuthorize)){
							handleResults(results, listener);
						}
					}
					SSDKLog.b().a("XMAccount Authroize is ok:  "+ result.toString());
				} else if(exception!=null){
					if(XMAccountHelper.this.listener!=null){
						if(exception instanceof OperationCanceledException){
							XMAccountHelper.this.listener.onCancel(getPlatform(),Platform.ACTION_AUTHORIZING);
						} else {
							XMAccountHelper.this.listener.onError(getPlatform(),Platform.ACTION_AUTHORIZING,exception);
						}
					}
				} else {

					SSDKLog.b().a("Don't worry, the data will return from xiaomi to sdk");
				}
			}
		}.executeOnExecutor(executor);
	}

	/**
	 * Null or empty scopes give the default {1, 3}. Otherwise each entry is matched below: for
	 * example {"x11000", "read2", "none"} yields 11000 and 2 and drops "none", giving {11000, 2}.
	 * If no entry matches, the result is an empty array rather than the default.
	 */
	private int[] parseScopes() {

		int[] scopeInt = new int[]{1,3};

		List<String> strings = new ArrayList<String>();
		if(scopes!=null&&scopes.length>0){
			for (int i =0 ;i<scopes.length;i++){
				// Each entry adds at most one id, taken from the first branch whose substring it
				// contains, checked in the order listed; the longer ids come first, as "11000" holds "1000".
				if(scopes[i].contains("11000")){
					strings.add("11000");
				} else if(scopes[i].contains("12001")){
					strings.add("12001");
				} else if(scopes[i].contains("1000")){
					strings.add("1000");
				} else if(scopes[i].contains("2000")){
					strings.add("2000");
				} else if(scopes[i].contains("1")){
					strings.add("1");
				} else if(scopes[i].contains("2")){
					strings.add("2");
				} else if(scopes[i].contains("3")){
					strings.add("3");
				} else if(scopes[i].contains("4")){
					strings.add("4");
				} else if(scopes[i].contains("5")){
					strings.add("5");
				} else if(scopes[i].contains("6")){
					strings.add("6");
				}

			}
			// parseInt cannot fail here, since only the digit literals listed above are ever
			// added.
			scopeInt = new int[strings.size()];
			for (int i =0 ;i<strings.size();i++){
				scopeInt[i] = Integer.parseInt(strings.get(i));
			}
			return scopeInt;
		}
		return scopeInt;
	}
}
