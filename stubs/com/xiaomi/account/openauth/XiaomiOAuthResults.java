/*
 * Holds a grant or an error; expiry, token type and algorithm are fixed whenever a token exists.
 */
package com.xiaomi.account.openauth;

/** Stand-in for the Xiaomi OAuth SDK's sign-in result: a grant, or an error message. */
public class XiaomiOAuthResults {

	final long appId;
	final String accessToken;
	final String macKey;
	final String scopes;
	private final String errorMessage;

	XiaomiOAuthResults(long appId, String accessToken, String macKey, String scopes, String errorMessage) {
		this.appId = appId;
		this.accessToken = accessToken;
		this.macKey = macKey;
		this.scopes = scopes;
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getExpiresIn() {
		return accessToken == null ? null : "3600";
	}

	public String getScopes() {
		return scopes;
	}

	public String getState() {
		return null;
	}

	public String getTokenType() {
		return accessToken == null ? null : "mac";
	}

	public String getMacKey() {
		return macKey;
	}

	public String getCode() {
		return null;
	}

	public String getMacAlgorithm() {
		return accessToken == null ? null : "HmacSHA1";
	}
}
