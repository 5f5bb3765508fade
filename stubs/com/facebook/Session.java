package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.facebook.Session: the app's Facebook login session, with no network. The stand-in LoginButton
 * opens it with the access token ACCESS_TOKEN; the callbacks added to it (by UiLifecycleHelper) and the one given
 * to openActiveSession hear each state change.
 */
public class Session {

	/** Stand-in only: the access token every login here gets. */
	public static final String ACCESS_TOKEN = "facebook-token:" + Request.USER_ID;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	final Context applicationContext;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	Session(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens the active session (a new one when there is none, it is closed, or it was made for an earlier
	 * Application, as in a test run) and tells callback too.
	 */
	public static Session openActiveSession(Context context, boolean allowLoginUI, StatusCallback callback) {
		if (activeSession == null || activeSession.isClosed()
				|| activeSession.applicationContext != context.getApplicationContext()) {
			activeSession = new Session(context);
		}
		activeSession.accessToken = ACCESS_TOKEN;
		activeSession.setState(SessionState.OPENED, callback);
		return activeSession;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		setState(SessionState.CLOSED, null);
	}

	void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void setState(SessionState newState, StatusCallback extra) {
		state = newState;
		List<StatusCallback> told = new ArrayList<StatusCallback>(callbacks);
		if (extra != null && !told.contains(extra)) {
			told.add(extra);
		}
		for (StatusCallback callback : told) {
			callback.call(this, state, null);
		}
	}
}
