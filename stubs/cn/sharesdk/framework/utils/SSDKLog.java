package cn.sharesdk.framework.utils;

import android.util.Log;

/** Stand-in for the host framework's logger, writing to android.util.Log. */
public class SSDKLog {

	private static final SSDKLog log = new SSDKLog();

	public static SSDKLog b() {
		return log;
	}

	public void a(Object msg, Object... args) {
		String text = String.valueOf(msg);
		Log.d("ShareSDK", args.length > 0 ? String.format(text, args) : text);
	}

	public void b(Throwable t) {
		Log.w("ShareSDK", t);
	}
}
