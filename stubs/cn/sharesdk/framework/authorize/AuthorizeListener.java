package cn.sharesdk.framework.authorize;

import android.os.Bundle;

/** Stand-in for the host framework's sign-in callback. */
public interface AuthorizeListener {
	void onComplete(Bundle values);
	void onError(Throwable e);
	void onCancel();
}
