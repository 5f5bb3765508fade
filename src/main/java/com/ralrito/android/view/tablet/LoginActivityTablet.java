package com.ralrito.android.view.tablet;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralrito.android.R;
import com.ralrito.android.view.SignInDelegate;

/**
 * Tablet base of the screens that sign the user in (SavedJobsTablet, AlertsTablet, LoginNewTablet), the tablet twin of
 * LoginActivity: Facebook and Google sign-in, and the email forms (register, sign in, forgotten password) of the
 * screens that show them. The sign-in is SignInDelegate's, shared with LoginActivity; this class gives it the tablet's
 * dialogs and ConnectionProblemTablet screen, and forwards the Google client's calls to it.
 */
public class LoginActivityTablet extends TabletActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "LoginActivityTablet";

	private final SignInDelegate signIn = new SignInDelegate(this, TAG, ConnectionProblemTablet.class) {
		@Override
		protected AlertDialog waitingDialog() {
			return waitingDialog;
		}

		@Override
		protected void showMessage(int idMessage, int idOkLabel) {
			displayDialog(LoginActivityTablet.this, idMessage, idOkLabel);
		}

		@Override
		protected void showUpgrade(int idMessage) {
			displayDialogWithConfirm(LoginActivityTablet.this, idMessage, R.string.OK, goToAndroidMarket);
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

	protected void initFacebookLogin() {
		signIn.initFacebookLogin(iconFont);
	}

	protected void initGoogleLogin() {
		signIn.initGoogleLogin(iconFont);
	}

	protected void initEmailLogin() {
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
