package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x (not served): the user closed a login or a dialog.
 */
public class FacebookOperationCanceledException extends FacebookException {
	/**
	 * Only the message constructor, unlike the SDK's class, which also has cause and format forms.
	 */
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
