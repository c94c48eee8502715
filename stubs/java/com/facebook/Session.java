package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x (not served): the login session. As the SDK's, it keeps its
 * access token in the app's preferences, so a new Session finds it (CREATED_TOKEN_LOADED) and
 * opens without a login; otherwise opening starts LoginActivity for a result, which the host hands
 * back to onActivityResult.
 */
public class Session {

	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
	private static final String SAVED_TOKEN = "com.facebook.Session.token";
	private static final String SAVED_STATE = "com.facebook.Session.state";

	private static Session activeSession;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private final Context context;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private String accessToken;
	private SessionState state;

	public Session(Context context) {
		this(context, cache(context).getString("token", ""));
	}

	private Session(Context context, String accessToken) {
		this.context = context.getApplicationContext();
		this.accessToken = accessToken;
		state = accessToken.length() > 0 ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	private static SharedPreferences cache(Context context) {
		return context.getApplicationContext().getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		// The previous active session is neither closed nor notified here, unlike the SDK, which
		// closes it when another replaces it.
		activeSession = session;
	}

	/**
	 * Makes a new session the active one and opens it: from the stored token, or with the login
	 * when allowLoginUI.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback,
			List<String> permissions) {
		Session session = new Session(activity);
		// With no stored token and no login allowed, this stub still makes the new session active
		// and returns it unopened, where the SDK returns null and leaves the active session as it
		// was.
		setActiveSession(session);
		if (allowLoginUI || session.state == SessionState.CREATED_TOKEN_LOADED) {
			session.openForRead(new OpenRequest(activity).setCallback(callback).setPermissions(permissions));
		}
		return session;
	}

	/**
	 * The session saved by saveSession in the bundle, or null when it holds none.
	 */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback,
			Bundle bundle) {
		if (bundle.getString(SAVED_TOKEN) == null) {
			return null;
		}
		Session session = new Session(context, bundle.getString(SAVED_TOKEN));
		session.state = SessionState.valueOf(bundle.getString(SAVED_STATE));
		session.addCallback(callback);
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null) {
			bundle.putString(SAVED_TOKEN, session.accessToken);
			bundle.putString(SAVED_STATE, session.state.name());
		}
	}

	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		if (state == SessionState.CREATED_TOKEN_LOADED) {
			setState(SessionState.OPENED, null);
			return;
		}
		// Any other state, even an open or closed session, starts the login again here; the SDK
		// throws UnsupportedOperationException for a session that is not newly created.
		setState(SessionState.OPENING, null);
		Intent login = new Intent(request.activity, LoginActivity.class);
		login.putExtra(LoginActivity.SCOPE, TextUtils.join(",", request.permissions));
		request.activity.startActivityForResult(login, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	/**
	 * Takes LoginActivity's result: its token opens the session, anything else fails the login.
	 * Returns false for a result that is not the login's.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			return false;
		}
		String token = data == null ? null : data.getStringExtra(LoginActivity.ACCESS_TOKEN);
		if (resultCode == Activity.RESULT_OK && token != null) {
			accessToken = token;
			cache(context).edit().putString("token", token).commit();
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Log in canceled"));
		}
		return true;
	}

	public void closeAndClearTokenInformation() {
		cache(context).edit().clear().commit();
		accessToken = "";
		setState(SessionState.CLOSED, null);
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public SessionState getState() {
		return state;
	}

	/**
	 * "" while no one is logged in.
	 */
	public String getAccessToken() {
		return accessToken;
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void setState(SessionState state, Exception exception) {
		this.state = state;
		// Callbacks run at once, inside the call that changed the state, whereas the SDK posts
		// them to the session's handler.
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, state, exception);
		}
	}

	public static class OpenRequest {
		private final Activity activity;
		private StatusCallback callback;
		private List<String> permissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		/**
		 * The stand-in always logs in with its own form, which is what SUPPRESS_SSO asks for.
		 */
		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}
}
