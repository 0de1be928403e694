/*
 * Grants every requested scope at once, with a random token and mac key kept for AccountServer;
 * redirectUrl is ignored, and appId 0 or below gives an error result.
 */
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;
import android.app.Activity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Xiaomi OAuth SDK's sign-in: it signs the phone's account in and keeps each
 * grant, by token, for the account server.
 */
public class XiaomiOAuthorize {

	static final Map<String, XiaomiOAuthResults> grants = new ConcurrentHashMap<String, XiaomiOAuthResults>();
	private static Exception nextFailure;
	private long appId;
	private String redirectUrl;
	private int[] scopes;

	/** For tests only: the next sign-in ends in this OperationCanceledException or XMAuthericationException. */
	public static void failNextSignIn(Exception failure) {
		nextFailure = failure;
	}

	public XiaomiOAuthorize setAppId(long appId) {
		this.appId = appId;
		return this;
	}

	public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
		return this;
	}

	public XiaomiOAuthorize setScope(int[] scopes) {
		this.scopes = scopes;
		return this;
	}

	public XiaomiOAuthFuture<XiaomiOAuthResults> startGetAccessToken(Activity activity) {
		final Exception failure = nextFailure;
		nextFailure = null;
		return () -> {
			if (failure instanceof OperationCanceledException) {
				throw (OperationCanceledException) failure;
			}
			if (failure != null) {
				throw (XMAuthericationException) failure;
			}
			if (appId <= 0) {
				return new XiaomiOAuthResults(appId, null, null, null, "invalid appId " + appId);
			}
			StringBuilder granted = new StringBuilder();
			for (int scope : scopes) {
				granted.append(granted.length() > 0 ? " " : "").append(scope);
			}
			XiaomiOAuthResults results = new XiaomiOAuthResults(appId, UUID.randomUUID().toString(),
					UUID.randomUUID().toString(), granted.toString(), null);
			grants.put(results.accessToken, results);
			return results;
		};
	}
}
