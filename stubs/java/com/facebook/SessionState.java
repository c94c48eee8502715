/*
 * The SDK's OPENED_TOKEN_UPDATED state and its isOpened and isClosed checks are absent here.
 */
package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x (not served): the states of a Session that the stand-in goes
 * through.
 */
public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
