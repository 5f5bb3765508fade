package com.ralrito.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.common.utils.CredentialsUtils;
import com.jalvelia.android.newproducts.common.comobjects.ComForgottenPassword;
import com.jalvelia.android.newproducts.common.comobjects.ComRegister;
import com.jalvelia.android.newproducts.common.comobjects.ComSignIn;
import com.jalvelia.android.newproducts.common.comobjects.ComSignInFacebook;
import com.jalvelia.android.newproducts.common.comobjects.ComSignInGooglePlus;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.EmailAlreadyTakenException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.exceptions.SignInFailException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.ralrito.android.R;
import com.ralrito.android.global.CJGlobal;
import com.ralrito.android.init.CJInit;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Phone base of the screens that sign the user in (Alerts, SavedJobsView, SignIn, Register, FastLogin): Facebook and
 * Google sign-in, and the email forms (register, sign in, forgotten password) of the screens that show them. Every
 * sign-in ends the same way: the user and the preferences are stored, then CJInit's connected init runs and routes on.
 */
public class LoginActivity extends MenuActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "LoginActivity";

	private static final int RC_SIGN_IN = 0;

	protected Session.StatusCallback callbackFacebook = new Session.StatusCallback() {
		public void call(Session session, SessionState state, Exception exception) {

			if (session.isOpened()) {

				Log.i(TAG, "Access Token retrieved");
				access_token = session.getAccessToken();

				// make request to the /me API
				Request.newMeRequest(session, new Request.GraphUserCallback() {

					// callback after Graph API response with user object
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null) {
							Log.i(TAG, "User ID " + user.getId());
							new FacebookSignInTask().execute();
						}
					}
				}).executeAsync();
			}
		}
	};
	private String access_token;
	protected GoogleApiClient mGoogleApiClient;
	protected boolean mIntentInProgress;
	protected boolean mSignInClicked;
	protected ConnectionResult mConnectionResult;
	private EditText emailLogin;
	private EditText passwordLogin;
	private EditText emailPassword;
	private CJGlobal cjGlobal;
	private UserPreferences userPreferences;

	public void onCreate(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState, layout);
		cjGlobal = (CJGlobal) getApplication();

		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addScope(Plus.SCOPE_PLUS_PROFILE)
				.build();
	}

	protected void initFacebookLogin() {
		((TextView) findViewById(R.id.facebookIcon)).setTypeface(iconfont);

		LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
		authButton.setBackgroundResource(R.drawable.button_pressed_selector);
		authButton.setCompoundDrawables(null, null, null, null);
		authButton.setPadding(0, 0, 0, 0);

		authButton.setOnErrorListener(new LoginButton.OnErrorListener() {
			@Override
			public void onError(FacebookException error) {
				Log.i(TAG, "Error " + error.getMessage());
			}
		});
		// set permission list, including email
		authButton.setReadPermissions(Arrays.asList("public_profile", "email"));
		authButton.setSessionStatusCallback(callbackFacebook);
	}

	protected void initGoogleLogin() {
		((TextView) findViewById(R.id.googleIcon)).setTypeface(iconfont);

		RelativeLayout b = (RelativeLayout) findViewById(R.id.google_signin);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.google_signin && !mGoogleApiClient.isConnecting()) {
					mSignInClicked = true;
					resolveSignInError();
				}
			}
		});
	}

	/**
	 * The email forms: register by email (register_layout), sign in with a password (signin_layout) and the
	 * forgotten password (forgot_password_layout). Each screen's layout says which one shows first.
	 */
	protected void initEmailLogin() {
		emailLogin = (EditText) findViewById(R.id.email);
		Button b = (Button) findViewById(R.id.button_register);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String emailUser = emailLogin.getText().toString();

				if (!CredentialsUtils.validateEmail(emailUser)) {
					displayDialog(LoginActivity.this, R.string.EMAIL_NOT_VALID, R.string.DONE);
				} else {
					new RegisterAsyncTask(emailUser).execute();
				}
			}
		});

		TextView tv = (TextView) findViewById(R.id.register_forgot_password);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				findViewById(R.id.register_layout).setVisibility(View.GONE);
				findViewById(R.id.forgot_password_layout).setVisibility(View.VISIBLE);
			}
		});

		passwordLogin = (EditText) findViewById(R.id.password);
		Button b2 = (Button) findViewById(R.id.button_signin);
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String emailUser = emailLogin.getText().toString();
				String passwordUser = passwordLogin.getText().toString();

				if (!CredentialsUtils.validateEmail(emailUser)) {
					displayDialog(LoginActivity.this, R.string.EMAIL_NOT_VALID, R.string.DONE);
				} else if (!CredentialsUtils.validatePassword(passwordUser, getString(R.string.PASSWORD))) {
					displayDialog(LoginActivity.this, R.string.USER_REENTER_PASSWORD_ERROR, R.string.OK);
				} else {
					new LoginAsyncTask(emailUser, passwordUser).execute();
				}
			}
		});

		tv = (TextView) findViewById(R.id.signin_forgot_password);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String emailUser = emailLogin.getText().toString();
				if (!CredentialsUtils.validateEmail(emailUser)) {
					displayDialog(LoginActivity.this, R.string.EMAIL_NOT_VALID, R.string.DONE);
				} else {
					new ForgotPasswordAsyncTask(emailUser).execute();
				}
			}
		});

		emailPassword = (EditText) findViewById(R.id.email_password);
		Button b3 = (Button) findViewById(R.id.button_send_password);
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String emailUser = emailPassword.getText().toString();
				if (!CredentialsUtils.validateEmail(emailUser)) {
					displayDialog(LoginActivity.this, R.string.EMAIL_NOT_VALID, R.string.DONE);
				} else {
					new ForgotPasswordAsyncTask(emailUser).execute();
				}
			}
		});
	}

	/**
	 * The user's preferences, made and saved from the device locale when there are none yet.
	 */
	private UserPreferences loadPreferences() {
		userPreferences = cjGlobal.getDataManager().getPreferences();
		if (userPreferences == null) {
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}
		return userPreferences;
	}

	private void storeUser(ClientUser clientUser, String token) {
		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(token);
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
		cjGlobal.setOnline(true);

		loadPreferences();
		userPreferences.setUid(clientUser.getCjid());
		userPreferences.setApi_access_token(token);
		userPreferences.setLogin(clientUser.getEmail());
	}

	private void handleOKSignIn(ComRegister signInDatas) {
		storeUser(signInDatas.getComBasicResponse().getUser(), signInDatas.getComBasicResponse().getToken());
		String localeCode = signInDatas.getComBasicParameters().getLanguage_code() + "_" + signInDatas.getComBasicParameters().getCountry_code();
		userPreferences.setLocale_code(localeCode);
		cjGlobal.getDataManager().savePreferences(userPreferences);

		doSignIn();
	}

	private void handleOKSignIn(ComSignIn signInDatas, String password) {
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		storeUser(clientUser, signInDatas.getComBasicResponse().getToken());
		userPreferences.setPassword(password);
		if (clientUser.getLocale_code() != null) {
			userPreferences.setLocale_code(clientUser.getLocale_code());
		}
		cjGlobal.getDataManager().savePreferences(userPreferences);

		doSignIn();
	}

	private void handleOKSignIn(ComSignInFacebook signInDatas) {
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		storeUser(clientUser, signInDatas.getComBasicResponse().getToken());
		userPreferences.setPassword("");
		userPreferences.setAccess_token(signInDatas.getComBasicParameters().getAccess_token());
		if (clientUser.getLocale_code() != null) {
			userPreferences.setLocale_code(clientUser.getLocale_code());
		}
		cjGlobal.getDataManager().savePreferences(userPreferences);

		doSignIn();
	}

	private void handleOKSignIn(ComSignInGooglePlus signInDatas) {
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		storeUser(clientUser, signInDatas.getComBasicResponse().getToken());
		userPreferences.setPassword("");
		userPreferences.setGoogle_oAuth_token(signInDatas.getComBasicParameters().getAccess_token());
		if (clientUser.getLocale_code() != null) {
			userPreferences.setLocale_code(clientUser.getLocale_code());
		}
		cjGlobal.getDataManager().savePreferences(userPreferences);

		doSignIn();
	}

	/**
	 * The connected init (alerts, saved ads, push registration), which then opens the next screen from this
	 * screen's intent and closes this one.
	 */
	private void doSignIn() {
		CJInit init = new CJInit();
		CJInit.InitConnectedTask task = init.new InitConnectedTask(cjGlobal, getBaseContext(), this);
		task.execute();
	}

	private void goToConnectionProblem() {
		Intent i = new Intent(LoginActivity.this, ConnectionProblem.class);
		startActivity(i);
	}

	private void upgradeMandatory() {
		Log.e(TAG, "Upgrade is mandatory");
		CommonDialogActivity.displayDialogWithConfirm(LoginActivity.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
	}

	private void upgradeRecommended() {
		Log.w(TAG, "Upgrade is recommended");
		CommonDialogActivity.displayDialogWithConfirm(LoginActivity.this, R.string.UPGRADE_RECOMMENDED, R.string.OK, goToAndroidMarket);
	}

	private class RegisterAsyncTask extends AsyncTask<Void, Void, ComRegister> {

		private String email;

		public RegisterAsyncTask(String email) {
			this.email = email;
		}

		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {}
		}

		protected ComRegister doInBackground(Void... v) {
			ComRegister datas = new ComRegister(cjGlobal);
			datas.getComBasicParameters().setEmail(email);
			datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
			datas.getComBasicParameters().setLanguage_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setLocale_code(Locale.getDefault().toString());
			datas.getComBasicParameters().setAuto_fill("1");
			datas.sendRequest(LoginActivity.this);

			return datas;
		}

		protected void onPostExecute(ComRegister datas) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {}

			try {
				datas.readResponse();

				if (datas.getResponseCode() == datas.getExpectedResponseCode()) {
					handleOKSignIn(datas);
				}

				if (datas.isIs_upgrade_recommended()) {
					upgradeRecommended();
				}

			} catch (UpgradeMandatoryException e) {
				upgradeMandatory();
			} catch (NetworkErrorException e) {
				goToConnectionProblem();
			} catch (EmailAlreadyTakenException e) {
				// The account exists: the password form takes the place of the register form.
				findViewById(R.id.register_layout).setVisibility(View.GONE);
				findViewById(R.id.signin_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.password).requestFocus();
			} catch (AndroidException e) {
				displayDialog(LoginActivity.this, R.string.SIGNIN_SOCIAL_INTERNAL_CONFIRMATION, R.string.DONE);
			}
		}
	}

	private class LoginAsyncTask extends AsyncTask<Void, Void, ComSignIn> {

		String asyncEmail;
		String asyncPassword;

		LoginAsyncTask(String email, String password) {
			asyncEmail = email;
			asyncPassword = password;
		}

		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {}
		}

		protected ComSignIn doInBackground(Void... v) {
			String safePassword = "";
			try {
				safePassword = Encryptor.encryptPasswordWithAES128(asyncPassword);
			} catch (Exception e) {
				Log.e(TAG, "ERROR ENCRYPTING PASSWORD WITH AES128");
				e.printStackTrace();
			}

			ComSignIn datas = new ComSignIn(cjGlobal);
			datas.getComBasicParameters().setEmail(asyncEmail);
			datas.getComBasicParameters().setPassword(safePassword.toLowerCase(Locale.UK));
			datas.sendRequest(LoginActivity.this);

			return datas;
		}

		protected void onPostExecute(ComSignIn datas) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {}

			try {
				datas.readResponse();

				if (datas.isIs_upgrade_recommended()) {
					upgradeRecommended();
				}

				handleOKSignIn(datas, asyncPassword);

			} catch (UpgradeMandatoryException e) {
				upgradeMandatory();
			} catch (NetworkErrorException e) {
				goToConnectionProblem();
			} catch (InvalidEmailException e) {
				findViewById(R.id.wrong_password).setVisibility(View.VISIBLE);
			} catch (AndroidException e) {
				displayDialog(LoginActivity.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	private class ForgotPasswordAsyncTask extends AsyncTask<Void, Void, ComForgottenPassword> {

		String asyncEmail;

		ForgotPasswordAsyncTask(String email) {
			asyncEmail = email;
		}

		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {}
		}

		protected ComForgottenPassword doInBackground(Void... v) {
			ComForgottenPassword datas = new ComForgottenPassword(cjGlobal);
			datas.getComBasicParameters().setEmail(asyncEmail);
			datas.sendRequest(LoginActivity.this);

			return datas;
		}

		protected void onPostExecute(ComForgottenPassword datas) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {}

			try {
				datas.readResponse();

				new AlertDialog.Builder(LoginActivity.this)
						.setMessage(getString(R.string.GENERIC_USER_FORGOT_PASSWORD_WE_HAVE_SENT_YOU_A_LINK))
						.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
						.show();

			} catch (UpgradeMandatoryException e) {
				upgradeMandatory();
			} catch (NetworkErrorException e) {
				goToConnectionProblem();
			} catch (NotFoundException e) {
				displayDialog(LoginActivity.this, R.string.USER_FORGOT_PASSWORD_USER_NOT_FOUND, R.string.DONE);
			} catch (InvalidEmailException e) {
				displayDialog(LoginActivity.this, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.DONE);
			} catch (AndroidException e) {}
		}
	}

	// FACEBOOK
	private class FacebookSignInTask extends AsyncTask<Void, Void, ComSignInFacebook> {

		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {}
		}

		protected ComSignInFacebook doInBackground(Void... v) {
			ComSignInFacebook datas = new ComSignInFacebook(cjGlobal);
			datas.getComBasicParameters().setAccess_token(access_token);
			datas.sendRequest(LoginActivity.this);

			return datas;
		}

		protected void onPostExecute(ComSignInFacebook datas) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {}

			try {
				datas.readResponse();

				if (datas.isIs_upgrade_recommended()) {
					upgradeRecommended();
				}

				handleOKSignIn(datas);

			} catch (UpgradeMandatoryException e) {
				upgradeMandatory();
			} catch (NetworkErrorException e) {
				goToConnectionProblem();
			} catch (SignInFailException e) {
				displayDialog(LoginActivity.this, R.string.INVALID_EMAIL_OR_PASSWORD, R.string.OK);
			} catch (AndroidException e) {}
		}
	}

	// GOOGLE PLUS
	private class GoogleSignInTask extends AsyncTask<Void, Void, ComSignInGooglePlus> {

		String accessToken;

		public GoogleSignInTask(String token) {
			this.accessToken = token;
		}

		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {}
		}

		protected ComSignInGooglePlus doInBackground(Void... v) {
			ComSignInGooglePlus datas = new ComSignInGooglePlus(cjGlobal);
			datas.getComBasicParameters().setAccess_token(accessToken);
			datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
			datas.getComBasicParameters().setLanguage_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setDevice_locale_code(Locale.getDefault().toString());
			datas.sendRequest(LoginActivity.this);

			return datas;
		}

		protected void onPostExecute(ComSignInGooglePlus datas) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {}

			try {
				datas.readResponse();

				handleOKSignIn(datas);

			} catch (UpgradeMandatoryException e) {
				upgradeMandatory();
			} catch (NetworkErrorException e) {
				goToConnectionProblem();
			} catch (SignInFailException e) {
				displayDialog(LoginActivity.this, R.string.INVALID_EMAIL_OR_PASSWORD, R.string.OK);
			} catch (AndroidException e) {}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (!mSignInClicked) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();

		} else {
			mSignInClicked = false;

			if (!cjGlobal.isOnline()) {

				AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						String accessToken = null;
						String SCOPES = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.email";
						try {
							accessToken = GoogleAuthUtil.getToken(LoginActivity.this, Plus.AccountApi.getAccountName(mGoogleApiClient), SCOPES);
						} catch (IOException e) {
							Log.e(TAG, e.toString());
						} catch (UserRecoverableAuthException e) {
							Log.e(TAG, e.toString());
							Intent recover = e.getIntent();
							startActivityForResult(recover, RC_SIGN_IN);
						} catch (GoogleAuthException e) {
							Log.e(TAG, e.toString());
						}
						return accessToken;
					}

					@Override
					protected void onPostExecute(String token) {
						Log.i(TAG, "Access token retrieved");
						new GoogleSignInTask(token).execute();
					}

				};
				task.execute();
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}

	/* A helper method to resolve the current ConnectionResult error. */
	protected void resolveSignInError() {
		if (mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent.  Return to the default
				// state and attempt to connect to get an updated ConnectionResult.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (!mIntentInProgress) {

			mConnectionResult = result;

			if (mSignInClicked) {
				resolveSignInError();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_SIGN_IN) {
			if (resultCode != Activity.RESULT_OK) {
				mSignInClicked = false;
			}

			mIntentInProgress = false;

			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		}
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
