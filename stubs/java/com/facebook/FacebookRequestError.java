package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x (not served): the error object of a Graph answer, or code -1
 * with the reason when the Graph host could not be reached.
 */
public class FacebookRequestError {

	private final int errorCode;
	private final String errorMessage;

	/**
	 * Built from code and message alone; the SDK's error also carries HTTP status, type and
	 * category.
	 */
	FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
