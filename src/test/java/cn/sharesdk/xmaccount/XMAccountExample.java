package cn.sharesdk.xmaccount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.HashMap;

/**
 * The host app's part: mvn -B test -Dtest=XMAccountExample [-DAppId=..] [-DRedirectUrl=..]
 * [-DPermissions=a,b]
 */
@RunWith(RobolectricTestRunner.class)
public class XMAccountExample {

	private boolean done;

	@Test
	public void run() throws Exception {
		ShadowBuild.setManufacturer("Xiaomi");
		ShareSDK.setActivity(Robolectric.buildActivity(Activity.class).get());
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("AppId", System.getProperty("AppId", "2882303761517"));
		info.put("RedirectUrl", System.getProperty("RedirectUrl", "http://localhost/cb"));
		ShareSDK.setPlatformDevInfo(XMAccount.NAME, info);
		XMAccount platform = new XMAccount();
		platform.setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform p, int action, HashMap<String, Object> res) {
				System.out.println("onComplete " + action + " " + res);
				done = true;
			}
			public void onError(Platform p, int action, Throwable t) {
				System.out.println("onError " + action + " " + t);
				done = true;
			}
			public void onCancel(Platform p, int action) {
				System.out.println("onCancel " + action);
				done = true;
			}
		});
		String permissions = System.getProperty("Permissions");
		platform.authorize(permissions == null ? null : permissions.split(","));
		for (int i = 0; i < 500 && !done; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		PlatformDb db = platform.getDb();
		System.out.println("token " + db.getToken() + ", scopes " + db.get("scopes"));
	}
}
