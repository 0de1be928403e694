package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

/** Stand-in for the Xiaomi OAuth SDK's pending result; getResult blocks. */
public interface XiaomiOAuthFuture<V> {
	V getResult() throws OperationCanceledException, IOException, XMAuthericationException;
}
