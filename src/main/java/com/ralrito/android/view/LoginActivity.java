package com.ralrito.android.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralrito.android.R;

/**
 * Phone base of the screens that sign the user in (Alerts, SavedJobsView, SignIn, Register, FastLogin): Facebook and
 * Google sign-in, and the email forms (register, sign in, forgotten password) of the screens that show them. The
 * sign-in is SignInDelegate's, shared with the tablet's LoginActivityTablet; this class gives it the phone's dialogs
 * and ConnectionProblem screen, and forwards the Google client's calls to it.
 */
public class LoginActivity extends MenuActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "LoginActivity";

	private final SignInDelegate signIn = new SignInDelegate(this, TAG, ConnectionProblem.class) {
		@Override
		protected AlertDialog waitingDialog() {
			return waitingDialog;
		}

		@Override
		protected void showMessage(int idMessage, int idOkLabel) {
			displayDialog(LoginActivity.this, idMessage, idOkLabel);
		}

		@Override
		protected void showUpgrade(int idMessage) {
			CommonDialogActivity.displayDialogWithConfirm(LoginActivity.this, idMessage, R.string.OK, goToAndroidMarket);
		}

		@Override
		protected String userCountryCode(UserPreferences userPreferences) {
			return getUserCountryCode(userPreferences);
		}

		@Override
		protected boolean isSignInClicked() {
			return mSignInClicked;
		}

		@Override
		protected void setSignInClicked(boolean signInClicked) {
			mSignInClicked = signInClicked;
		}
	};

	protected Session.StatusCallback callbackFacebook = signIn.callbackFacebook;
	protected GoogleApiClient mGoogleApiClient;
	protected boolean mSignInClicked;

	public void onCreate(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState, layout);
		mGoogleApiClient = signIn.onCreate(this, this);
	}

	/**
	 * The sign-in screens (SignIn, Register, FastLogin): the title, the left button that closes the screen instead of
	 * opening the menu, and the Facebook, Google and email forms.
	 */
	protected void initSignInScreen(int title) {
		((TextView) findViewById(android.R.id.title)).setText(title);
		((TextView) findViewById(R.id.leftButton_menu)).setText(R.string.ic_close);
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		signIn.initFacebookLogin(iconfont);
		signIn.initGoogleLogin(iconfont);
		signIn.initEmailLogin();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		signIn.onConnected();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}

	/* A helper method to resolve the current ConnectionResult error. */
	protected void resolveSignInError() {
		signIn.resolveSignInError();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		signIn.onConnectionFailed(result);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		signIn.onActivityResult(requestCode, resultCode);
	}

	@Override
	public void onStart() {
		super.onStart();

		mGoogleApiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}
}
