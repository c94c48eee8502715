package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x (not served): the HTTP method of a Graph request.
 */
public enum HttpMethod {
	/**
	 * POST only; the SDK's enum also has GET and DELETE.
	 */
	POST
}
