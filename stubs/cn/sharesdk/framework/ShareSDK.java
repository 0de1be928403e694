package cn.sharesdk.framework;

import android.app.Activity;

import java.util.HashMap;

/**
 * Stand-in for the host framework's entry point: the activity that sign-in runs on and the dev
 * info of each platform, local and sent by the maker's server (which can't be had here).
 */
public class ShareSDK {

	static final HashMap<String, HashMap<String, Object>> devInfo = new HashMap<String, HashMap<String, Object>>();
	static final HashMap<String, HashMap<String, Object>> networkDevInfo = new HashMap<String, HashMap<String, Object>>();
	private static Activity activity;

	public static void setActivity(Activity act) {
		activity = act;
	}

	public static Activity getAuthActivity() {
		return activity;
	}

	public static void setPlatformDevInfo(String name, HashMap<String, Object> info) {
		devInfo.put(name, info);
	}

	/** In place of the server's dev info; null drops it. */
	public static void setNetworkDevInfo(String name, HashMap<String, Object> info) {
		networkDevInfo.put(name, info);
	}
}
