package com.ralrito.android.view.tablet;

import android.os.Bundle;
import android.view.View;

import com.ralrito.android.R;
import com.ralrito.android.datamanager.IntegrityChecker;

/**
 * The tablet sign-in screen (SavedJobsTablet, AlertsTablet and ConnectionProblemTablet open it): Facebook,
 * Google, and the email forms, creating an account first, or signing in with a password when the intent's
 * toSignin is true. Once signed in, the connected init opens the job search.
 */
public class LoginNewTablet extends LoginActivityTablet {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.popup_login_new_tablet);

		if (IntegrityChecker.checkSystem(this, this)) {
			findViewById(R.id.globalLayout).setOnClickListener(hideKeyboard);

			initFacebookLogin();
			initGoogleLogin();
			initEmailLogin();

			if (getIntent().getBooleanExtra("toSignin", false)) {
				findViewById(R.id.register_layout).setVisibility(View.GONE);
				findViewById(R.id.signin_layout).setVisibility(View.VISIBLE);
			}
		}
	}
}
