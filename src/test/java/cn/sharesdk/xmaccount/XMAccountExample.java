/*
 * Runs the XMAccount platform end to end as a host app would. It sets xmaccount.baseUrl to the
 * local account server, fakes a Xiaomi maker and a host activity, and sets the app's dev info from
 * system properties or their defaults. If Permissions is given, it signs in with those first, then
 * asks for the profile. It prints the token, scopes and openId left in the platform's db. The
 * listener only raises the failed and profile flags, and the idle loops poll those flags to know
 * when each step is over.
 */
package cn.sharesdk.xmaccount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.xiaomi.account.openauth.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * The host app's part, then the profile: mvn -B test -Dtest=XMAccountExample [-DAppId=..] [-DRedirectUrl=..]
 * [-DPermissions=a,b]
 */
@RunWith(RobolectricTestRunner.class)
public class XMAccountExample {

	private boolean failed;
	private boolean profile;

	@Test
	public void run() throws Exception {
		System.setProperty("xmaccount.baseUrl", AccountServer.start());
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
				// Only a completed profile call (action 8) sets this; a completed sign-in (action
				// 1) leaves it false.
				profile |= action == Platform.ACTION_USER_INFOR;
			}
			public void onError(Platform p, int action, Throwable t) {
				System.out.println("onError " + action + " " + t);
				failed = true;
			}
			public void onCancel(Platform p, int action) {
				System.out.println("onCancel " + action);
				failed = true;
			}
		});
		// With permissions, sign in with them first; showUser then finds a valid token.
		String permissions = System.getProperty("Permissions");
		if (permissions != null) {
			platform.authorize(permissions.split(","));
			// Stops on a valid token or on any error or cancel; the loop gives up after 500
			// rounds, so a hang still ends in the print below.
			idle(() -> failed || platform.isAuthValid());
		}
		PlatformDb db = platform.getDb();
		if (!failed) {
			platform.showUser(null);
			// The openId is polled as well as the profile flag, since it can still be missing when
			// the profile callback has run.
			idle(() -> failed || profile && db.get("openId") != null);
		}
		System.out.println("token " + db.getToken() + ", scopes " + db.get("scopes") + ", openId " + db.get("openId"));
	}

	/**
	 * Each round runs the tasks posted to the main looper, then sleeps 10 ms so background work
	 * can post more; 500 rounds cap the wait near five seconds.
	 */
	private void idle(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
