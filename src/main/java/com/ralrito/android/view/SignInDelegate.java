/*
 * Each server request runs in its own AsyncTask. onPreExecute shows the waiting dialog;
 * doInBackground fills a request object and sends it; onPostExecute dismisses the dialog and reads
 * the response, whose failures arrive as exceptions mapped to the upgrade dialog, the
 * connection-problem screen or a message. A success goes through handleOKSignIn, storeUser and
 * doSignIn, and along that path the userPreferences field is loaded, filled with the credentials,
 * then saved. Google sign-in is driven by the client's callbacks: the button resolves the last
 * stored ConnectionResult, and onConnected fetches an OAuth token off the main thread before
 * GoogleSignInTask runs. onCreate must come before any other call, because it sets cjGlobal and
 * the Google client that the rest reads.
 */
package com.ralrito.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * The sign-in of the phone's LoginActivity and the tablet's LoginActivityTablet: Facebook and Google sign-in, and
 * the email forms (register, sign in, forgotten password) of the screens that show them. Every sign-in ends the same
 * way: the user and the preferences are stored, then CJInit's connected init runs and routes on. The activity keeps
 * mSignInClicked (its screens set it) and gives its dialogs through the abstract methods.
 */
public abstract class SignInDelegate {

	/**
	 * This request code serves both the connection resolution and the token-consent intent, so
	 * onActivityResult handles them the same way.
	 */
	private static final int RC_SIGN_IN = 0;

	private final Activity activity;
	private final String tag;
	private final Class<? extends Activity> connectionProblem;

	/**
	 * The activity's callbackFacebook: once the session is open, signs in with its access token.
	 */
	public final Session.StatusCallback callbackFacebook = new Session.StatusCallback() {
		public void call(Session session, SessionState state, Exception exception) {

			// The callback fires on every session state change; only an open session goes on, and
			// any other state is ignored.
			if (session.isOpened()) {

				Log.i(tag, "Access Token retrieved");
				// The token is kept in the field because FacebookSignInTask reads it later, on its
				// background thread.
				access_token = session.getAccessToken();

				// make request to the /me API
				Request.newMeRequest(session, new Request.GraphUserCallback() {

					// callback after Graph API response with user object
					@Override
					public void onCompleted(GraphUser user, Response response) {
						// The /me request only checks that a user comes back; with a null user no
						// sign-in request is sent.
						if (user != null) {
							Log.i(tag, "User ID " + user.getId());
							new FacebookSignInTask().execute();
						}
					}
				}).executeAsync();
			}
		}
	};
	/**
	 * This is written by callbackFacebook and read by FacebookSignInTask.doInBackground.
	 */
	private String access_token;
	private GoogleApiClient googleApiClient;
	/**
	 * This is true while a resolution activity is open, and onConnectionFailed ignores failures
	 * during that time. It is cleared in onActivityResult, or when the intent cannot be sent.
	 */
	private boolean intentInProgress;
	/**
	 * This holds the last failure stored by onConnectionFailed. resolveSignInError reads it, so a
	 * failure must have been reported before the Google button is used.
	 */
	private ConnectionResult connectionResult;
	private EditText emailLogin;
	private EditText passwordLogin;
	private EditText emailPassword;
	private CJGlobal cjGlobal;
	/**
	 * loadPreferences sets this, handleOKSignIn adds the credentials to it, and doSignIn saves it.
	 */
	private UserPreferences userPreferences;

	/**
	 * @param activity          the sign-in screen
	 * @param tag               its log tag
	 * @param connectionProblem the screen opened when the server cannot be reached
	 */
	public SignInDelegate(Activity activity, String tag, Class<? extends Activity> connectionProblem) {
		this.activity = activity;
		this.tag = tag;
		this.connectionProblem = connectionProblem;
	}

	/**
	 * The activity's loading dialog, shown while a request runs.
	 */
	protected abstract AlertDialog waitingDialog();

	/**
	 * Shows the activity's dialog with the given message and button.
	 */
	protected abstract void showMessage(int idMessage, int idOkLabel);

	/**
	 * Shows the activity's dialog with the given upgrade message, whose button opens the store listing.
	 */
	protected abstract void showUpgrade(int idMessage);

	/**
	 * The activity's getUserCountryCode.
	 */
	protected abstract String userCountryCode(UserPreferences userPreferences);

	/**
	 * The activity's mSignInClicked: the user asked for the Google sign-in.
	 */
	protected abstract boolean isSignInClicked();

	protected abstract void setSignInClicked(boolean signInClicked);

	/**
	 * From the activity's onCreate: the application, and the Google client, which tells the activity of its
	 * connection.
	 */
	public GoogleApiClient onCreate(GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
		// Every task and loadPreferences read cjGlobal, so this method must run before
		// initEmailLogin or any sign-in.
		cjGlobal = (CJGlobal) activity.getApplication();

		// The client is only built here; the activity connects it in onStart and disconnects it in
		// onStop.
		googleApiClient = new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(callbacks)
				.addOnConnectionFailedListener(listener)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addScope(Plus.SCOPE_PLUS_PROFILE)
				.build();
		// The activity keeps this same object as mGoogleApiClient, so both refer to one client.
		return googleApiClient;
	}

	public void initFacebookLogin(Typeface iconFont) {
		((TextView) activity.findViewById(R.id.facebookIcon)).setTypeface(iconFont);

		LoginButton authButton = (LoginButton) activity.findViewById(R.id.authButton);
		authButton.setBackgroundResource(R.drawable.button_pressed_selector);
		authButton.setCompoundDrawables(null, null, null, null);
		authButton.setPadding(0, 0, 0, 0);

		// An error is only logged, and the screen shows nothing to the user.
		authButton.setOnErrorListener(new LoginButton.OnErrorListener() {
			@Override
			public void onError(FacebookException error) {
				Log.i(tag, "Error " + error.getMessage());
			}
		});
		// set permission list, including email
		authButton.setReadPermissions(Arrays.asList("public_profile", "email"));
		authButton.setSessionStatusCallback(callbackFacebook);
	}

	public void initGoogleLogin(Typeface iconFont) {
		((TextView) activity.findViewById(R.id.googleIcon)).setTypeface(iconFont);

		RelativeLayout b = (RelativeLayout) activity.findViewById(R.id.google_signin);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click is ignored while the client is connecting, because the ConnectionResult
				// to resolve comes from the failure of that attempt.
				if (v.getId() == R.id.google_signin && !googleApiClient.isConnecting()) {
					// The flag is set before resolving, so that onConnected takes the sign-in
					// branch instead of clearing the account.
					setSignInClicked(true);
					resolveSignInError();
				}
			}
		});
	}

	/**
	 * The email forms: register by email (register_layout), sign in with a password (signin_layout) and the
	 * forgotten password (forgot_password_layout). Each screen's layout says which one shows first.
	 */
	public void initEmailLogin() {
		// One email field serves the register button, the sign-in button and the sign-in screen's
		// forgotten-password link; the separate forgotten-password form uses emailPassword.
		emailLogin = (EditText) activity.findViewById(R.id.email);
		Button b = (Button) activity.findViewById(R.id.button_register);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String emailUser = emailLogin.getText().toString();

				// The email is checked on the device; an invalid one shows a message, and no
				// request is sent.
				if (!CredentialsUtils.validateEmail(emailUser)) {
					showMessage(R.string.EMAIL_NOT_VALID, R.string.DONE);
				} else {
					// A new task is made on each click, because an AsyncTask instance can execute
					// only once.
					new RegisterAsyncTask(emailUser).execute();
				}
			}
		});

		TextView tv = (TextView) activity.findViewById(R.id.register_forgot_password);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This link only swaps the register form for the forgotten-password form and sends
				// nothing.
				activity.findViewById(R.id.register_layout).setVisibility(View.GONE);
				activity.findViewById(R.id.forgot_password_layout).setVisibility(View.VISIBLE);
			}
		});

		passwordLogin = (EditText) activity.findViewById(R.id.password);
		Button b2 = (Button) activity.findViewById(R.id.button_signin);
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String emailUser = emailLogin.getText().toString();
				String passwordUser = passwordLogin.getText().toString();

				if (!CredentialsUtils.validateEmail(emailUser)) {
					showMessage(R.string.EMAIL_NOT_VALID, R.string.DONE);
				} else if (!CredentialsUtils.validatePassword(passwordUser, activity.getString(R.string.PASSWORD))) {
					showMessage(R.string.USER_REENTER_PASSWORD_ERROR, R.string.OK);
				} else {
					// Both fields passed the checks, so the typed password goes to the task, which
					// encrypts it before sending.
					new LoginAsyncTask(emailUser, passwordUser).execute();
				}
			}
		});

		tv = (TextView) activity.findViewById(R.id.signin_forgot_password);
		// Unlike the register link, this link sends the request at once, using the email typed
		// into the sign-in form.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String emailUser = emailLogin.getText().toString();
				if (!CredentialsUtils.validateEmail(emailUser)) {
					showMessage(R.string.EMAIL_NOT_VALID, R.string.DONE);
				} else {
					new ForgotPasswordAsyncTask(emailUser).execute();
				}
			}
		});

		emailPassword = (EditText) activity.findViewById(R.id.email_password);
		Button b3 = (Button) activity.findViewById(R.id.button_send_password);
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String emailUser = emailPassword.getText().toString();
				if (!CredentialsUtils.validateEmail(emailUser)) {
					showMessage(R.string.EMAIL_NOT_VALID, R.string.DONE);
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
		// Preferences are created only when none are stored; stored ones are returned as they are.
		userPreferences = cjGlobal.getDataManager().getPreferences();
		if (userPreferences == null) {
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			// Upper-casing with a fixed locale keeps the result the same on every device; for
			// example, "fr" becomes "FR".
			userPreferences.setUser_country_code(userCountryCode(userPreferences).toUpperCase(Locale.US));
			// The new preferences are saved at once, so a later load finds them even if the
			// sign-in stops before doSignIn.
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}
		return userPreferences;
	}

	/**
	 * The global session is set first, and then the preferences. loadPreferences must run before
	 * the setters because it replaces the userPreferences field. Nothing is saved here; doSignIn
	 * saves.
	 */
	private void storeUser(ClientUser clientUser, String token) {
		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(token);
		// The int id is stored as text; for example, 42 becomes "42".
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
		cjGlobal.setOnline(true);

		loadPreferences();
		userPreferences.setUid(clientUser.getCjid());
		userPreferences.setApi_access_token(token);
		userPreferences.setLogin(clientUser.getEmail());
	}

	private void handleOKSignIn(ComRegister signInDatas) {
		storeUser(signInDatas.getComBasicResponse().getUser(), signInDatas.getComBasicResponse().getToken());
		// The parameters were filled from the device locale in RegisterAsyncTask, so language "fr"
		// and country "FR" give "fr_FR".
		String localeCode = signInDatas.getComBasicParameters().getLanguage_code() + "_" + signInDatas.getComBasicParameters().getCountry_code();
		doSignIn(localeCode);
	}

	private void handleOKSignIn(ComSignIn signInDatas, String password) {
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		storeUser(clientUser, signInDatas.getComBasicResponse().getToken());
		userPreferences.setPassword(password);
		doSignIn(clientUser.getLocale_code());
	}

	private void handleOKSignIn(ComSignInFacebook signInDatas) {
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		storeUser(clientUser, signInDatas.getComBasicResponse().getToken());
		// Social sign-ins blank the password, so the preferences keep none from an earlier email
		// sign-in.
		userPreferences.setPassword("");
		userPreferences.setAccess_token(signInDatas.getComBasicParameters().getAccess_token());
		doSignIn(clientUser.getLocale_code());
	}

	private void handleOKSignIn(ComSignInGooglePlus signInDatas) {
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		storeUser(clientUser, signInDatas.getComBasicResponse().getToken());
		userPreferences.setPassword("");
		userPreferences.setGoogle_oAuth_token(signInDatas.getComBasicParameters().getAccess_token());
		doSignIn(clientUser.getLocale_code());
	}

	/**
	 * Saves the preferences, with the given locale when there is one, then runs the connected init (alerts, saved
	 * ads, push registration), which then opens the next screen from the activity's intent and closes it.
	 */
	private void doSignIn(String localeCode) {
		// A null locale keeps the one already in the preferences, which is either the stored one
		// or the device locale.
		if (localeCode != null) {
			userPreferences.setLocale_code(localeCode);
		}
		cjGlobal.getDataManager().savePreferences(userPreferences);

		CJInit init = new CJInit();
		// The init runs asynchronously, so this method returns before the next screen opens.
		CJInit.InitConnectedTask task = init.new InitConnectedTask(cjGlobal, activity.getBaseContext(), activity);
		task.execute();
	}

	private void goToConnectionProblem() {
		Intent i = new Intent(activity, connectionProblem);
		// The connection-problem screen opens on top, and the sign-in screen stays under it.
		activity.startActivity(i);
	}

	private void upgradeMandatory() {
		Log.e(tag, "Upgrade is mandatory");
		showUpgrade(R.string.UPGRADE_MANDATORY);
	}

	private void upgradeRecommended() {
		Log.w(tag, "Upgrade is recommended");
		showUpgrade(R.string.UPGRADE_RECOMMENDED);
	}

	private void showWaitingDialog() {
		try {
			// Any exception from showing or dismissing, including one from a null dialog, is
			// ignored, and the request goes on without the dialog.
			waitingDialog().show();
		} catch (Exception e) {}
	}

	private void dismissWaitingDialog() {
		try {
			waitingDialog().dismiss();
		} catch (Exception e) {}
	}

	private class RegisterAsyncTask extends AsyncTask<Void, Void, ComRegister> {

		private String email;

		public RegisterAsyncTask(String email) {
			this.email = email;
		}

		protected void onPreExecute() {
			showWaitingDialog();
		}

		/**
		 * The request is sent on the background thread; the response is read later, on the main
		 * thread, in onPostExecute.
		 */
		protected ComRegister doInBackground(Void... v) {
			ComRegister datas = new ComRegister(cjGlobal);
			datas.getComBasicParameters().setEmail(email);
			// These come from the device locale; for example, fr_FR gives "FR", "fr" and "fr_FR".
			datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
			datas.getComBasicParameters().setLanguage_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setLocale_code(Locale.getDefault().toString());
			datas.getComBasicParameters().setAuto_fill("1");
			datas.sendRequest(activity);

			return datas;
		}

		protected void onPostExecute(ComRegister datas) {
			dismissWaitingDialog();

			try {
				datas.readResponse();

				// The sign-in happens only when the response code is the one expected; any other
				// code ends the task with no message unless readResponse threw.
				if (datas.getResponseCode() == datas.getExpectedResponseCode()) {
					handleOKSignIn(datas);
				}

				// The recommended-upgrade dialog is checked after the sign-in has started, so it
				// can show while the connected init runs.
				if (datas.isIs_upgrade_recommended()) {
					upgradeRecommended();
				}

			} catch (UpgradeMandatoryException e) {
				upgradeMandatory();
			} catch (NetworkErrorException e) {
				goToConnectionProblem();
			} catch (EmailAlreadyTakenException e) {
				// The account exists: the password form takes the place of the register form.
				activity.findViewById(R.id.register_layout).setVisibility(View.GONE);
				activity.findViewById(R.id.signin_layout).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.password).requestFocus();
			} catch (AndroidException e) {
				showMessage(R.string.SIGNIN_SOCIAL_INTERNAL_CONFIRMATION, R.string.DONE);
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
			showWaitingDialog();
		}

		protected ComSignIn doInBackground(Void... v) {
			String safePassword = "";
			try {
				// If encryption throws, safePassword stays "" and the request is sent with an
				// empty password.
				safePassword = Encryptor.encryptPasswordWithAES128(asyncPassword);
			} catch (Exception e) {
				Log.e(tag, "ERROR ENCRYPTING PASSWORD WITH AES128");
				e.printStackTrace();
			}

			ComSignIn datas = new ComSignIn(cjGlobal);
			datas.getComBasicParameters().setEmail(asyncEmail);
			// Lower-casing with a fixed locale keeps the sent text independent of the device
			// language.
			datas.getComBasicParameters().setPassword(safePassword.toLowerCase(Locale.UK));
			datas.sendRequest(activity);

			return datas;
		}

		protected void onPostExecute(ComSignIn datas) {
			dismissWaitingDialog();

			try {
				datas.readResponse();

				if (datas.isIs_upgrade_recommended()) {
					upgradeRecommended();
				}

				// No response code is checked here, so handleOKSignIn runs whenever readResponse
				// returns without throwing.
				handleOKSignIn(datas, asyncPassword);

			} catch (UpgradeMandatoryException e) {
				upgradeMandatory();
			} catch (NetworkErrorException e) {
				goToConnectionProblem();
			} catch (InvalidEmailException e) {
				// This case marks the wrong_password view on the form instead of showing a dialog.
				activity.findViewById(R.id.wrong_password).setVisibility(View.VISIBLE);
			} catch (AndroidException e) {
				showMessage(R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	private class ForgotPasswordAsyncTask extends AsyncTask<Void, Void, ComForgottenPassword> {

		String asyncEmail;

		ForgotPasswordAsyncTask(String email) {
			asyncEmail = email;
		}

		protected void onPreExecute() {
			showWaitingDialog();
		}

		protected ComForgottenPassword doInBackground(Void... v) {
			ComForgottenPassword datas = new ComForgottenPassword(cjGlobal);
			datas.getComBasicParameters().setEmail(asyncEmail);
			datas.sendRequest(activity);

			return datas;
		}

		protected void onPostExecute(ComForgottenPassword datas) {
			dismissWaitingDialog();

			try {
				datas.readResponse();

				// The confirmation shows whenever readResponse returns without throwing; its
				// button has an empty listener and only closes the dialog.
				new AlertDialog.Builder(activity)
						.setMessage(activity.getString(R.string.GENERIC_USER_FORGOT_PASSWORD_WE_HAVE_SENT_YOU_A_LINK))
						.setPositiveButton(activity.getString(R.string.DONE), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
						.show();

			} catch (UpgradeMandatoryException e) {
				upgradeMandatory();
			} catch (NetworkErrorException e) {
				goToConnectionProblem();
			} catch (NotFoundException e) {
				showMessage(R.string.USER_FORGOT_PASSWORD_USER_NOT_FOUND, R.string.DONE);
			} catch (InvalidEmailException e) {
				showMessage(R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.DONE);
			} catch (AndroidException e) {}
		}
	}

	// FACEBOOK
	private class FacebookSignInTask extends AsyncTask<Void, Void, ComSignInFacebook> {

		protected void onPreExecute() {
			showWaitingDialog();
		}

		protected ComSignInFacebook doInBackground(Void... v) {
			ComSignInFacebook datas = new ComSignInFacebook(cjGlobal);
			// This is the token stored by callbackFacebook when the session opened.
			datas.getComBasicParameters().setAccess_token(access_token);
			datas.sendRequest(activity);

			return datas;
		}

		protected void onPostExecute(ComSignInFacebook datas) {
			dismissWaitingDialog();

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
				showMessage(R.string.INVALID_EMAIL_OR_PASSWORD, R.string.OK);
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
			showWaitingDialog();
		}

		protected ComSignInGooglePlus doInBackground(Void... v) {
			ComSignInGooglePlus datas = new ComSignInGooglePlus(cjGlobal);
			datas.getComBasicParameters().setAccess_token(accessToken);
			datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
			datas.getComBasicParameters().setLanguage_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setDevice_locale_code(Locale.getDefault().toString());
			datas.sendRequest(activity);

			return datas;
		}

		protected void onPostExecute(ComSignInGooglePlus datas) {
			dismissWaitingDialog();

			try {
				datas.readResponse();

				// As with the Facebook and email sign-ins, success is simply readResponse
				// returning without throwing.
				handleOKSignIn(datas);

			} catch (UpgradeMandatoryException e) {
				upgradeMandatory();
			} catch (NetworkErrorException e) {
				goToConnectionProblem();
			} catch (SignInFailException e) {
				showMessage(R.string.INVALID_EMAIL_OR_PASSWORD, R.string.OK);
			} catch (AndroidException e) {}
		}
	}

	/**
	 * The activity's onConnected.
	 */
	public void onConnected() {
		if (!isSignInClicked()) {
			// Without a click on the Google button, the account the client connected with is
			// cleared and the client reconnects.
			Plus.AccountApi.clearDefaultAccount(googleApiClient);
			googleApiClient.disconnect();
			googleApiClient.connect();

		} else {
			// The flag is reset, so the next onConnected without a click goes to the other branch.
			setSignInClicked(false);

			// When the user is already online, nothing more is done.
			if (!cjGlobal.isOnline()) {

				AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						String accessToken = null;
						// This is GoogleAuthUtil's scope format: "oauth2:" followed by
						// space-separated scope URLs.
						String SCOPES = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.email";
						try {
							// getToken blocks, which is why this runs in doInBackground and not on
							// the main thread.
							accessToken = GoogleAuthUtil.getToken(activity, Plus.AccountApi.getAccountName(googleApiClient), SCOPES);
						} catch (IOException e) {
							Log.e(tag, e.toString());
						} catch (UserRecoverableAuthException e) {
							Log.e(tag, e.toString());
							Intent recover = e.getIntent();
							// The consent screen opens with RC_SIGN_IN, so its result comes back
							// through onActivityResult, and this attempt returns null.
							activity.startActivityForResult(recover, RC_SIGN_IN);
						} catch (GoogleAuthException e) {
							Log.e(tag, e.toString());
						}
						return accessToken;
					}

					@Override
					protected void onPostExecute(String token) {
						// No token: retrieval failed, or the consent screen was opened instead.
						if (token == null)
							return;
						Log.i(tag, "Access token retrieved");
						new GoogleSignInTask(token).execute();
					}

				};
				task.execute();
			}
		}
	}

	/**
	 * The activity's resolveSignInError: resolves the current ConnectionResult error.
	 */
	public void resolveSignInError() {
		// Only an error that has a resolution is acted on; otherwise the click does nothing.
		if (connectionResult.hasResolution()) {
			try {
				// The flag is set before starting, so failures reported while the resolution runs
				// are not stored.
				intentInProgress = true;
				connectionResult.startResolutionForResult(activity, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent.  Return to the default
				// state and attempt to connect to get an updated ConnectionResult.
				intentInProgress = false;
				googleApiClient.connect();
			}
		}
	}

	/**
	 * The activity's onConnectionFailed.
	 */
	public void onConnectionFailed(ConnectionResult result) {
		// While a resolution is open, new failures are dropped, which keeps the result being
		// resolved.
		if (!intentInProgress) {

			connectionResult = result;

			// A failure is resolved at once only when the user has already clicked; otherwise it
			// is kept for the next click.
			if (isSignInClicked()) {
				resolveSignInError();
			}
		}
	}

	/**
	 * The activity's onActivityResult, after its super's.
	 */
	public void onActivityResult(int requestCode, int resultCode) {
		if (requestCode == RC_SIGN_IN) {
			if (resultCode != Activity.RESULT_OK) {
				// A cancelled or failed resolution clears the flag, so the reconnect below does
				// not open another resolution by itself.
				setSignInClicked(false);
			}

			intentInProgress = false;

			// The client reconnects to get a new result, unless a connection attempt is already
			// running.
			if (!googleApiClient.isConnecting()) {
				googleApiClient.connect();
			}
		}
	}
}
