package com.ralrito.android.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrito.android.R;

/**
 * Create an account with an email (the server mails its password), or sign in with Facebook or Google (Alerts and
 * SavedJobsView open it). Once signed in, the connected init opens the job search.
 */
public class Register extends LoginActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.register);

		((TextView) findViewById(android.R.id.title)).setText(R.string.REGISTER);
		// The left button closes the screen instead of opening the menu.
		((TextView) findViewById(R.id.leftButton_menu)).setText(R.string.ic_close);
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		initFacebookLogin();
		initGoogleLogin();
		initEmailLogin();
	}
}
