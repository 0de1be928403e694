package cn.sharesdk.framework.utils;

import android.os.Build;

/** Stand-in for the host framework's device check. */
public class a {

	/** True on a Xiaomi phone. */
	public static boolean a() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
