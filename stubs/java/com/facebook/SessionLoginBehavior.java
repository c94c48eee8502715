/*
 * Only SUPPRESS_SSO is declared here, while the SDK's enum also has SSO_WITH_FALLBACK and
 * SSO_ONLY.
 */
package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x (not served): the login behaviour the app asks for, a login
 * without the Facebook app's single sign-on, which is the only login the stand-in has.
 */
public enum SessionLoginBehavior {
	SUPPRESS_SSO
}
