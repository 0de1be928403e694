/*
 * Keeps a platform's values in memory; a token counts as valid until its expiry.
 */
package cn.sharesdk.framework;

import android.text.TextUtils;

import java.util.HashMap;

/** Stand-in for the host framework's per-platform store, kept in memory. */
public class PlatformDb {

	private final HashMap<String, String> values = new HashMap<String, String>();
	private long expiresAt;

	public synchronized void putToken(String token) {
		values.put("token", token);
	}

	public synchronized String getToken() {
		return values.get("token");
	}

	public synchronized void putExpiresIn(long seconds) {
		expiresAt = System.currentTimeMillis() + seconds * 1000;
	}

	public synchronized void put(String key, String value) {
		values.put(key, value);
	}

	public synchronized String get(String key) {
		return values.get(key);
	}

	public synchronized boolean isValid() {
		return !TextUtils.isEmpty(getToken()) && System.currentTimeMillis() < expiresAt;
	}
}
