package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x (not served): a failure that a dialog reports.
 */
public class FacebookException extends RuntimeException {
	/**
	 * Only the message constructor; the SDK's class also takes a cause or a format with arguments.
	 */
	public FacebookException(String message) {
		super(message);
	}
}
