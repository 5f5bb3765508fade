package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.List;

/**
 * Stand-in for com.facebook.widget.LoginButton: a button that, when clicked, opens the active Session with an access
 * token and tells the session status callback given to it. Login never fails here, so the error listener is told
 * nothing.
 */
public class LoginButton extends Button {

	public interface OnErrorListener {
		void onError(FacebookException error);
	}

	private Session.StatusCallback sessionStatusCallback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0) {
			setText("Log in with Facebook");
		}
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Session.openActiveSession(getContext(), true, sessionStatusCallback);
			}
		});
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
	}

	public void setReadPermissions(List<String> permissions) {
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		sessionStatusCallback = callback;
	}

	public void setFragment(Fragment fragment) {
	}
}
