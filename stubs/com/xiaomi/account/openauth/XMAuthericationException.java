package com.xiaomi.account.openauth;

/** Stand-in for the Xiaomi OAuth SDK's sign-in failure. */
public class XMAuthericationException extends Exception {

	public XMAuthericationException(String message) {
		super(message);
	}
}
