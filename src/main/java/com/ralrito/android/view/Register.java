package com.ralrito.android.view;

import android.os.Bundle;

import com.ralrito.android.R;

/**
 * Create an account with an email (the server mails its password), or sign in with Facebook or Google (Alerts and
 * SavedJobsView open it). Once signed in, the connected init opens the job search.
 */
public class Register extends LoginActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.register);
		initSignInScreen(R.string.REGISTER);
	}
}
