/*
 * Checks XMAccount's sign-in and profile calls against the local account server and the stubbed
 * Xiaomi sign-in. Each listener callback is recorded as a string in events, so a test can wait for
 * a count and compare the text. setUp resets the state that ShareSDK keeps in statics, so one test
 * can't leak it into the next: the base URL, a Xiaomi maker, a host activity, valid dev info and
 * no server dev info. Some callbacks come only after the main looper is idled, so those tests wait
 * through waitFor; others, such as the early sign-in errors, are asserted at once.
 */
package cn.sharesdk.xmaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.xiaomi.account.openauth.AccountServer;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class XMAccountTest {

	/** Each callback as "complete 1", "error 1 message" or "cancel 1". */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		System.setProperty("xmaccount.baseUrl", AccountServer.start());
		ShadowBuild.setManufacturer("Xiaomi");
		ShareSDK.setActivity(Robolectric.buildActivity(Activity.class).get());
		devInfo("2882303761517", "http://localhost/cb");
		// Null clears any server dev info a previous test left in ShareSDK's static map.
		ShareSDK.setNetworkDevInfo(XMAccount.NAME, null);
	}

	private void devInfo(String appId, String redirectUrl) {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("AppId", appId);
		info.put("RedirectUrl", redirectUrl);
		ShareSDK.setPlatformDevInfo(XMAccount.NAME, info);
	}

	private XMAccount platform() {
		XMAccount platform = new XMAccount();
		platform.setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform p, int action, HashMap<String, Object> res) {
				events.add("complete " + action + (res == null ? "" : " " + res));
			}
			public void onError(Platform p, int action, Throwable t) {
				events.add("error " + action + " " + t);
			}
			public void onCancel(Platform p, int action) {
				events.add("cancel " + action);
			}
		});
		return platform;
	}

	/** Idles the main looper until done, for five seconds at most. */
	private void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Waits for at least count events, then asserts exactly count, so an extra callback fails the
	 * test with the event list as its message.
	 */
	private void waitFor(int count) throws InterruptedException {
		waitFor(() -> events.size() >= count);
		assertEquals(events.toString(), count, events.size());
	}

	@Test
	public void profileBeforeSignInSignsInFirst() throws Exception {
		XMAccount platform = platform();
		platform.showUser(null);
		// showUser before sign-in gives two callbacks in order: the sign-in (action 1), then the
		// profile (action 8).
		waitFor(2);
		assertEquals("complete 1", events.get(0));
		assertTrue(events.get(1), events.get(1).startsWith("complete 8 {"));
		// The server echoes the grant's scopes, so scopes=1 3 shows that a sign-in with no
		// permissions asks for scopes 1 and 3.
		assertTrue(events.get(1), events.get(1).contains("userId=1000001") && events.get(1).contains("scopes=1 3"));
		assertTrue(platform.isAuthValid());
		assertNotNull(platform.getDb().get("macKey"));
		assertEquals("1 3", platform.getDb().get("scopes"));
		// The openId is polled for rather than checked at once, since it may still be missing when
		// the profile callback has run.
		waitFor(() -> platform.getDb().get("openId") != null);
		assertNotNull(platform.getDb().get("openId"));
	}

	@Test
	public void profileErrors() throws Exception {
		XMAccount platform = platform();
		platform.authorize();
		waitFor(1);
		// This token was never issued by the stub sign-in, so the account server answers 401 with
		// invalid token; the check without waiting shows the error callback comes before showUser
		// returns.
		platform.getDb().putToken("not-issued");
		platform.showUser(null);
		assertEquals(2, events.size());
		assertEquals("error 8 java.lang.Throwable: invalid token", events.get(1));
		// With macKey cleared, the call fails with Please get token first even though a token is
		// still stored.
		platform.getDb().put("macKey", null);
		platform.showUser(null);
		assertEquals(3, events.size());
		assertEquals("error 8 java.lang.Throwable: Please get token first", events.get(2));
	}

	@Test
	public void permissionsMapToScopesByFirstMatch() throws Exception {
		XMAccount platform = platform();
		// Of these four permissions, none adds no scope, and the other three keep their order in
		// the granted list 11000 2000 6.
		platform.authorize(new String[] {"11000", "2000", "none", "6"});
		waitFor(1);
		assertEquals("11000 2000 6", platform.getDb().get("scopes"));
	}

	@Test
	public void signInErrors() throws Exception {
		// The next four sign-ins each fail before sign-in starts, so their errors are in events at
		// once, in order: no redirect URL, a non-Xiaomi maker, no activity, and an appId that is
		// not a number.
		devInfo("2882303761517", null);
		platform().authorize();
		devInfo("2882303761517", "http://localhost/cb");
		ShadowBuild.setManufacturer("Google");
		platform().authorize();
		ShadowBuild.setManufacturer("Xiaomi");
		ShareSDK.setActivity(null);
		platform().authorize();
		ShareSDK.setActivity(Robolectric.buildActivity(Activity.class).get());
		devInfo("abc", "http://localhost/cb");
		platform().authorize();
		assertEquals("error 1 java.lang.Throwable: The params of appId or redirectUrl is missing", events.get(0));
		assertEquals("error 1 java.lang.Throwable: Please use XiaoMi phone", events.get(1));
		assertEquals("error 1 java.lang.Throwable: Please set ShareSDK.setActivity() first", events.get(2));
		assertEquals("error 1 java.lang.NumberFormatException: For input string: \"abc\"", events.get(3));
		devInfo("2882303761517", "http://localhost/cb");
		// The stub sign-in throws this from its next future, and it reaches the listener as a
		// cancel.
		XiaomiOAuthorize.failNextSignIn(new OperationCanceledException());
		platform().authorize();
		waitFor(5);
		assertEquals("cancel 1", events.get(4));
		// appId 0 parses, but the stub sign-in returns an error result for any appId of 0 or
		// below, which arrives as getToken error followed by that message.
		devInfo("0", "http://localhost/cb");
		platform().authorize();
		waitFor(6);
		assertEquals("error 1 java.lang.Throwable: getToken error invalid appId 0", events.get(5));
	}

	@Test
	public void serverDevInfoWinsOverLocal() throws Exception {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("AppId", "2882303761999");
		ShareSDK.setNetworkDevInfo(XMAccount.NAME, info);
		platform().authorize();
		waitFor(1);
		assertEquals("complete 1", events.get(0));
		assertEquals("2882303761999", XMAccountHelper.getInstance().getAppId());
	}
}
