package com.ralrito.android.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrito.android.R;

/**
 * Sign in with Facebook, Google, or email and password (Alerts and SavedJobsView open it). Once signed in, the
 * connected init opens the job search.
 */
public class SignIn extends LoginActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.signin);

		((TextView) findViewById(android.R.id.title)).setText(R.string.SIGNIN);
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
