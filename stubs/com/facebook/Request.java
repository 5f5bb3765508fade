package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for com.facebook.Request: the /me request. executeAsync answers on the main thread, for an opened
 * session, with a user holding the id, name and email below (null user otherwise).
 */
public class Request {

	/** Stand-in only: the Facebook user every login here is. */
	public static final String USER_ID = "100000000000001";
	public static final String USER_NAME = "Facebook User";
	public static final String USER_EMAIL = "facebook.user@example.com";

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		final GraphUser user = session != null && session.isOpened() ? newUser() : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onCompleted(user, new Response());
			}
		});
	}

	private static GraphUser newUser() {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", USER_ID);
		map.put("name", USER_NAME);
		map.put("email", USER_EMAIL);
		return new GraphUser() {
			public String getId() {
				return USER_ID;
			}

			public Map<String, Object> asMap() {
				return map;
			}
		};
	}
}
