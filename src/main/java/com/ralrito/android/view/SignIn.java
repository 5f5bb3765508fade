package com.ralrito.android.view;

import android.os.Bundle;

import com.ralrito.android.R;

/**
 * Sign in with Facebook, Google, or email and password (Alerts and SavedJobsView open it). Once signed in, the
 * connected init opens the job search.
 */
public class SignIn extends LoginActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.signin);
		initSignInScreen(R.string.SIGNIN);
	}
}
