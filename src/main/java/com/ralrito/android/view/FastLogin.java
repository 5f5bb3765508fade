package com.ralrito.android.view;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.ralrito.android.R;

/**
 * Sign in to save: JobResults opens it to save an alert (isSavingAlert true), JobDetailFragment to save a job
 * (false). Once signed in, the connected init reads this screen's "action" and goes back to the results
 * ("save-alert") or the job ("save-ad"), which then does the saving.
 */
public class FastLogin extends LoginActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.fast_login);

		boolean isSavingAlert = getIntent().getBooleanExtra("isSavingAlert", false);
		getIntent().putExtra("action", isSavingAlert ? "save-alert" : "save-ad");

		if (isSavingAlert) {
			((TextView) findViewById(R.id.title)).setText(R.string.SAVED_ALERTS_LOGIN_MESSAGE_TITLE);
			((TextView) findViewById(R.id.tip)).setText(R.string.SAVED_ALERTS_LOGIN_MESSAGE_CONTENT);
			((Button) findViewById(R.id.button_register)).setText(R.string.ALERT_FAST_LOGIN_SAVE_BUTTON);
			((Button) findViewById(R.id.button_signin)).setText(R.string.ALERT_FAST_LOGIN_SAVE_BUTTON);
			initSignInScreen(R.string.ALERT_FAST_LOGIN_NAVBAR);
		} else {
			((TextView) findViewById(R.id.title)).setText(R.string.SAVED_ADS_LOGIN_MESSAGE_TITLE);
			((TextView) findViewById(R.id.tip)).setText(R.string.SAVED_ADS_LOGIN_MESSAGE_CONTENT);
			((Button) findViewById(R.id.button_register)).setText(R.string.SAVED_ADS_FAST_LOGIN_SAVE_BUTTON);
			((Button) findViewById(R.id.button_signin)).setText(R.string.SAVED_ADS_FAST_LOGIN_SAVE_BUTTON);
			initSignInScreen(R.string.SAVED_ADS_FAST_LOGIN_NAVBAR);
		}
	}
}
