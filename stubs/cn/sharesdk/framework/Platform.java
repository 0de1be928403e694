/*
 * Routes the public calls to XMAccount's hooks and serves its dev info from ShareSDK's static
 * maps, taking the server's copy first.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the host framework's platform base class: it hands a platform its dev info, db
 * and listener, and calls its hooks.
 */
public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;

	protected PlatformDb db = new PlatformDb();
	protected PlatformActionListener listener;
	private int pendingAction;
	private Object pendingExtra;

	public Platform() {
		initDevInfo(getName());
		if (ShareSDK.networkDevInfo.get(getName()) != null) {
			setNetworkDevinfo();
		}
	}

	public abstract String getName();
	protected abstract void initDevInfo(String platformName);
	protected abstract void setNetworkDevinfo();
	protected abstract void doAuthorize(String[] permissions);
	protected abstract boolean checkAuthorize(int action, Object pps);
	protected abstract void userInfor(String userId);

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isAuthValid() {
		return db.isValid();
	}

	public void authorize() {
		authorize(null);
	}

	public void authorize(String[] permissions) {
		doAuthorize(permissions);
	}

	public void showUser(String account) {
		if (checkAuthorize(ACTION_USER_INFOR, account)) {
			userInfor(account);
		}
	}

	protected String getDevinfo(String key) {
		return value(ShareSDK.devInfo, key);
	}

	protected String getNetworkDevinfo(String key, String fallbackKey) {
		String value = value(ShareSDK.networkDevInfo, key);
		return value != null ? value : getDevinfo(fallbackKey);
	}

	private String value(HashMap<String, HashMap<String, Object>> infos, String key) {
		HashMap<String, Object> info = infos.get(getName());
		Object value = info == null ? null : info.get(key);
		return value == null ? null : String.valueOf(value);
	}

	/** Puts the action aside and signs in; afterRegister runs it. */
	protected void innerAuthorize(int action, Object extra) {
		pendingAction = action;
		pendingExtra = extra;
		doAuthorize(null);
	}

	protected void afterRegister(int action, Object extra) {
		int pending = pendingAction;
		pendingAction = 0;
		if (pending == ACTION_USER_INFOR) {
			userInfor((String) pendingExtra);
		}
	}

	public static class ShareParams {}
}
