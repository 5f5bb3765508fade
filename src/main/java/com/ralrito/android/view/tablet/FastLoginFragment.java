/*
 * Shows a sign-in dialog with four ways into an account (Facebook, Google+, registration with only
 * an email, and email with password) plus a forgotten-password request, then reports back to the
 * host activity. Each way ends in a background task that fills a request object, sends it off the
 * UI thread and reads the reply back on the UI thread. A successful reply goes to one of the
 * handleOKSignIn overloads, which write the user and token into the application-wide global and
 * the saved preferences. doSignIn then runs InitConnectedTask to load alerts and saved ads, after
 * which goBacktoActivity notifies the OnCompleteListener and closes the dialog. The host must be a
 * JobResultsTablet that implements OnCompleteListener, and the arguments must carry an
 * "isSavingAlert" flag. Google+ sign-in is a small state machine spread over onStart,
 * onConnectionFailed, resolveSignInError, onActivityResult and onConnected, which share
 * mSignInClicked, mIntentInProgress and mConnectionResult.
 */
package com.ralrito.android.view.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.ralrito.android.R;
import com.ralrito.android.global.CJGlobal;
import com.ralrito.android.view.SplashScreen;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Implements the Google API connection callbacks itself, so the client built in onCreateView
 * reports connection, suspension and failure straight to this fragment.
 */
public class FastLoginFragment extends DialogFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Used as the log tag and also added to the worker thread name in InitConnectedTask.
     */
    private static final String TAG = "LoginFragment";

    /**
     * Request code shared by the Google resolution intent and the recoverable-auth consent intent,
     * so both results land in the same branch of onActivityResult.
     */
    private static final int RC_SIGN_IN = 0;

    /**
     * Host activity cast in onCreateView; every task uses its waitingDialog, displayDialog and
     * country lookup, so the host must be a JobResultsTablet.
     */
    private JobResultsTablet activity;
    /**
     * Attached to the Facebook login button. Once the session is open it keeps the access token,
     * asks the Graph API for the current user, and starts FacebookSignInTask only when a user
     * object comes back.
     */
    protected Session.StatusCallback callbackFacebook = new Session.StatusCallback() {
        public void call(Session session, SessionState state,Exception exception) {

            // Non-open states reach this callback too, and they are ignored because only an open
            // session carries a usable token.
            if(session.isOpened()) {

                Log.i(TAG,"Access Token retrieved");
                // Kept in a field instead of being passed along, because FacebookSignInTask reads
                // access_token when it runs.
                access_token = session.getAccessToken();

                // make request to the /me API
                Request.newMeRequest(session, new Request.GraphUserCallback() {

                    // callback after Graph API response with user object
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        // A null user means the /me request gave no user, so no server sign-in is
                        // attempted.
                        if (user != null) {
                            Log.i(TAG, "User ID " + user.getId());
                            Log.i(TAG, "Email " + user.asMap().get("email"));
                            new FacebookSignInTask().execute();
                        }
                    }
                }).executeAsync();
            }
        }
    };
    /**
     * Passes the fragment lifecycle and activity results to the Facebook SDK so it can track and
     * restore the session.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * General session callback handed to uiHelper; it only logs through onSessionStateChange,
     * while the sign-in work lives in callbackFacebook.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        public void call(Session session, SessionState state,
                         Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    /**
     * Facebook token written by callbackFacebook and read by FacebookSignInTask on its worker
     * thread.
     */
    private String access_token;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * True while a Google resolution activity is showing, so onConnectionFailed neither overwrites
     * mConnectionResult nor starts a second resolution.
     */
    protected boolean mIntentInProgress;
    /**
     * Set when the user taps the Google button; onConnected uses it to tell a sign-in the user
     * asked for from the automatic connection started in onStart.
     */
    protected boolean mSignInClicked;
    /**
     * Last failed Google connection result, kept so that a later button tap can start its
     * resolution; it stays null until onConnectionFailed has run.
     */
    protected ConnectionResult mConnectionResult;
    /**
     * Email field shared by the register button, the sign-in button and the sign-in layout's
     * forgot-password link.
     */
    private EditText emailLogin;
    private EditText passwordLogin;
    /**
     * Separate email field inside the forgotten-password layout, read only by
     * button_send_password.
     */
    private EditText emailPassword;
    private CJGlobal cjGlobal;
    /**
     * Starts null, so the first successful sign-in in this fragment creates a fresh instance
     * seeded with the device locale and country and saves it before filling it in.
     */
    private UserPreferences userPreferences;
    /**
     * True after email sign-in or registration and false after Facebook or Google sign-in;
     * InitConnectedTask toggles the soft keyboard only when it is true.
     */
    private boolean isKeyboardVisible;
    private Typeface iconFont;
    /**
     * Read from the arguments. It picks the texts and button labels and the analytics category and
     * action, and it is passed back through OnCompleteListener.
     */
    private boolean isSavingAlert;
    private boolean fromRegister;

    /**
     * Callback the host must implement, which onAttach enforces; onComplete is called after
     * sign-in and data loading finish, with the same isSavingAlert flag the dialog was opened
     * with.
     */
    public interface OnCompleteListener {
        public void onComplete(boolean isSavingAlert);
    }
    private OnCompleteListener mListener;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment; settings
     * come through the arguments bundle instead.
     */
    public FastLoginFragment() {

    }

    /**
     * Builds the Facebook helper and the Google client before inflating, because the button setup
     * below and the later onStart rely on them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cast to the app's own Application subclass, which holds the user, the token, the data
        // managers and the trackers.
        cjGlobal = ((CJGlobal) (getActivity().getApplication()));
        activity = (JobResultsTablet) getActivity();
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        // uiHelper must receive the saved state here so that a Facebook session already in
        // progress can be restored.
        uiHelper.onCreate(savedInstanceState);
        // The Google client is built only on Gingerbread or later; on older versions
        // mGoogleApiClient stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Asks for the Plus login and profile scopes; connection results come back through
            // this fragment's callbacks.
            mGoogleApiClient = new GoogleApiClient.Builder(activity).
                    addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addScope(Plus.SCOPE_PLUS_PROFILE)
                    .build();
        }
        View v = inflater.inflate(R.layout.fast_login_fragment, container);


        // One icon font is shared by the title, close and social-button glyphs set below and in
        // the init methods.
        iconFont = FontsLoader.getTypeface(getActivity(), 0);
        ((TextView)v.findViewById(R.id.icon_title)).setTypeface(iconFont);
        ((TextView)v.findViewById(R.id.icon_close)).setTypeface(iconFont);


        // getArguments() must not be null; a missing key reads as false, which gives the saved-ads
        // texts.
        isSavingAlert = getArguments().getBoolean("isSavingAlert");
        if (isSavingAlert) {
            ((TextView)v.findViewById(R.id.title)).setText(R.string.SAVED_ALERTS_LOGIN_MESSAGE_TITLE);
            ((TextView)v.findViewById(R.id.tip)).setText(R.string.SAVED_ALERTS_LOGIN_MESSAGE_CONTENT);
        } else {
            ((TextView)v.findViewById(R.id.title)).setText(R.string.SAVED_ADS_LOGIN_MESSAGE_TITLE);
            ((TextView)v.findViewById(R.id.tip)).setText(R.string.SAVED_ADS_LOGIN_MESSAGE_CONTENT);
        }

        ((TextView)v.findViewById(R.id.icon_close)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing through the icon only dismisses the dialog, so the listener is not
                // called.
                dismiss();
            }
        });

        // Must run after iconFont and isSavingAlert are set, since the init methods read both;
        // each one wires one way of signing in.
        initFacebookLogin(v);
        initGoogleLogin(v);
        initEmailLogin(v);

        // Keeps the soft keyboard hidden when the dialog opens, even though it contains text
        // fields.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return v;
    }

    /**
     * Restyles the SDK login button to match the dialog and hooks callbackFacebook to it;
     * setFragment makes the login result come back to this fragment, where onActivityResult hands
     * it to uiHelper.
     */
    private void initFacebookLogin(View view) {
        ((TextView)view.findViewById(R.id.facebookIcon)).setTypeface(iconFont);

        LoginButton authButton = (LoginButton) view.findViewById(R.id.authButton);

        // Removing the SDK's own background, drawable and padding lets the layout's icon TextView
        // stand in for the logo.
        authButton.setBackgroundResource(R.drawable.button_pressed_selector);
        authButton.setCompoundDrawables(null, null, null, null);
        authButton.setPadding(0, 0, 0, 0);

        authButton.setOnErrorListener(new LoginButton.OnErrorListener() {
            @Override
            public void onError(FacebookException error) {
                // Facebook login errors are only logged; the user sees no message.
                Log.i(TAG,"Error "   + error.getMessage());
            }
        });
        // set permission list, including email
        authButton.setFragment(this);
        // The email permission is requested along with the profile so the Graph user can carry an
        // email.
        authButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        authButton.setSessionStatusCallback(callbackFacebook);
    }

    private void initGoogleLogin(View v) {
        ((TextView)v.findViewById(R.id.googleIcon)).setTypeface(iconFont);

        RelativeLayout b = ((RelativeLayout) v.findViewById(R.id.google_signin));

        b.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap while the client is still connecting is ignored, since that attempt will
                // end in onConnected or onConnectionFailed anyway.
                if( v.getId() == R.id.google_signin
                        && !mGoogleApiClient.isConnecting() ) {
                    mSignInClicked = true;
                    // Records the tap first so onConnected and onConnectionFailed treat the
                    // outcome as user-requested, then starts the resolution stored in
                    // mConnectionResult.
                    resolveSignInError();
                }
            }
        });
    }

    /**
     * Wires the email flows: registration with only an email, sign-in with email and password, and
     * two forgotten-password triggers. It then labels the buttons according to isSavingAlert.
     */
    private void initEmailLogin(View v) {
        emailLogin = (EditText) v.findViewById(R.id.email);
        Button b = (Button) v.findViewById(R.id.button_register);
        b.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // The analytics event is sent before validation, so invalid attempts are counted
                // too.
                setEventTracker("email");

                String emailUser = emailLogin.getText().toString();

                // An empty field is rejected before validateEmail is called; a blank field shows
                // EMAIL_NOT_VALID and sends no request.
                if(emailUser == null || emailUser.equals("") || !CredentialsUtils.validateEmail(emailUser)) {
                    activity.displayDialog(getActivity(), R.string.EMAIL_NOT_VALID, R.string.DONE);
                } else {
                    // Registers with the email alone; if the server says the email is taken,
                    // RegisterAsyncTask switches the dialog to the sign-in layout.
                    launchRegisterTask(emailUser, false);
                }
            }

        });

        TextView tv = (TextView) v.findViewById(R.id.register_forgot_password);
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Swaps the register layout for the forgotten-password layout inside the same
                // dialog.
                fromRegister = true;
                getView().findViewById(R.id.register_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.forgot_password_layout).setVisibility(View.VISIBLE);
            }
        });

        passwordLogin = (EditText) v.findViewById(R.id.password);
        Button b2 = (Button) v.findViewById(R.id.button_signin);
        b2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                setEventTracker("password");

                String emailUser = emailLogin.getText().toString();
                String passwordUser = passwordLogin.getText().toString();

                // Both checks must pass; either failure shows the same re-enter message, without
                // saying which field was wrong.
                if(!CredentialsUtils.validateEmail(emailUser) || !CredentialsUtils.validatePassword(passwordUser, getString(R.string.PASSWORD))) {
                    activity.displayDialog(activity,  R.string.USER_REENTER_PASSWORD_ERROR,  R.string.OK);
                } else {
                    // The password as typed goes to LoginAsyncTask, which encrypts it for the
                    // request and later passes the typed form to handleOKSignIn for storage.
                    launchSignInTask(emailUser, passwordUser, false);
                }
            }
        });
        // This forgot-password link reads emailLogin, while button_send_password below reads
        // emailPassword from the dedicated layout.
        tv = (TextView) v.findViewById(R.id.signin_forgot_password);
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                setEventTracker("send_password");
                String emailUser = emailLogin.getText().toString();
                if(emailUser == null || emailUser.equals("")
                        || !CredentialsUtils.validateEmail(emailUser)) {
                    activity.displayDialog(getActivity(),  R.string.EMAIL_NOT_VALID,  R.string.DONE);
                } else {
                    new ForgotPasswordAsyncTask(emailUser).execute();
                }
            }
        });


        emailPassword = (EditText) v.findViewById(R.id.email_password);

        Button b3 = (Button) v.findViewById(R.id.button_send_password);
        b3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                setEventTracker("send_password");
                String emailUser = emailPassword.getText().toString();

                if(emailUser == null || emailUser.equals("")
                        || !CredentialsUtils.validateEmail(emailUser)) {
                    activity.displayDialog(getActivity(), R.string.EMAIL_NOT_VALID, R.string.DONE);

                } else {
                    new ForgotPasswordAsyncTask(emailUser).execute();
                }
            }

        });
        // b is the register button and b2 the sign-in button; both get the label that matches the
        // flow.
        if (isSavingAlert) {
            ((TextView)v.findViewById(R.id.tip)).setText(R.string.SAVED_ALERTS_LOGIN_MESSAGE_CONTENT);
            b.setText(R.string.ALERT_FAST_LOGIN_SAVE_BUTTON);
            b2.setText(R.string.ALERT_FAST_LOGIN_SAVE_BUTTON);
        } else {
            ((TextView)v.findViewById(R.id.tip)).setText(R.string.SAVED_ADS_LOGIN_MESSAGE_CONTENT);
            b.setText(R.string.SAVED_ADS_FAST_LOGIN_SAVE_BUTTON);
            b2.setText(R.string.SAVED_ADS_FAST_LOGIN_SAVE_BUTTON);
        }
    }

    /**
     * Runs RegisterAsyncTask for the email; the request also carries the device country, language
     * and locale.
     */
    protected void launchRegisterTask(String email, boolean isAlert) {
        new RegisterAsyncTask(email).execute();
    }


    /**
     * Registration variant. It publishes the new user and token to the global, saves them, and
     * builds the locale code from the request parameters rather than from the returned user.
     */
    private void handleOKSignIn(ComRegister signInDatas) {
        ClientUser clientUser = signInDatas.getComBasicResponse().getUser();

        cjGlobal.setUser(clientUser);
        cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
        cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
        cjGlobal.setOnline(true);

        // First sign-in in this fragment: the preferences are created with the device locale and
        // country and saved once before the fields below overwrite them.
        if (userPreferences == null) {
            userPreferences = new UserPreferences();
            userPreferences.setLocale_code(Locale.getDefault().toString());
            // Upper-cases whatever getUserCountryCode returns, so "fr" is stored as "FR".
            userPreferences.setUser_country_code(activity.getUserCountryCode(userPreferences).toUpperCase());
            cjGlobal.getDataManager().savePreferences(userPreferences);
        }

        userPreferences.setUid(clientUser.getCjid());
        userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
        userPreferences.setLogin(clientUser.getEmail());
        // Joined from the device language and country sent with the request; language "fr" and
        // country "FR" give "fr_FR".
        String localeCode = signInDatas.getComBasicParameters().getLanguage_code() + "_" + signInDatas.getComBasicParameters().getCountry_code();
        userPreferences.setLocale_code(localeCode);
        cjGlobal.getDataManager().savePreferences(userPreferences);

        // Email flows set the keyboard flag, so InitConnectedTask toggles the keyboard after
        // loading.
        isKeyboardVisible = true;

        doSignIn();

    }


    /**
     * Runs LoginAsyncTask; encryption of the password happens inside that task, off the UI thread.
     */
    protected void launchSignInTask(String email, String password, boolean isAlert) {
        new LoginAsyncTask(email, password).execute();
    }


    /**
     * Password variant: the same steps as registration, but it also stores the password as typed,
     * and it replaces the locale only when the server's user has one.
     */
    private void handleOKSignIn(ComSignIn signInDatas, String password) {
        ClientUser clientUser = signInDatas.getComBasicResponse().getUser();

        cjGlobal.setUser(clientUser);
        cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
        cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
        cjGlobal.setOnline(true);

        if(userPreferences == null) {
            userPreferences = new UserPreferences();
            userPreferences.setLocale_code(Locale.getDefault().toString());
            userPreferences.setUser_country_code(activity.getUserCountryCode(userPreferences).toUpperCase());
            cjGlobal.getDataManager().savePreferences(userPreferences);
        }

        userPreferences.setUid(clientUser.getCjid());
        userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
        userPreferences.setLogin(clientUser.getEmail());
        userPreferences.setPassword(password);
        // A null server locale keeps the existing value, such as the device default set when the
        // preferences were created.
        if(clientUser.getLocale_code() != null) {
            userPreferences.setLocale_code(clientUser.getLocale_code());
        }
        cjGlobal.getDataManager().savePreferences(userPreferences);

        isKeyboardVisible = true;

        doSignIn();

    }


    /**
     * Every successful flow ends here. The task loads the user's data and then closes the dialog
     * through goBacktoActivity.
     */
    private void doSignIn() {
        new InitConnectedTask(cjGlobal, activity.getBaseContext(), activity).execute();
    }

    /**
     * Loads the signed-in user's alerts and saved ads on a worker thread while the host's waiting
     * dialog shows. It then either restarts at SplashScreen, when the preferences could not be
     * read, or hands control back to the host.
     */
    public class InitConnectedTask extends AsyncTask<Void,Void,Void> {

        /**
         * Used only to check that the data manager can read preferences; it hides the fragment
         * field of the same name.
         */
        private UserPreferences userPreferences;
        private boolean problemOccured = false;
        /**
         * Receives the fragment's CJGlobal through its NPGlobal type and hides the fragment field
         * of the same name.
         */
        private NPGlobal cjGlobal;
        private Context context;
        private Activity act;

        public InitConnectedTask(NPGlobal cjGlobal, Context context, Activity act) {
            this.cjGlobal = cjGlobal;
            this.context = context;
            this.act = act;
        }

        protected void onPreExecute() {

            // Any exception while reading preferences marks the run as failed. The background
            // loads still run, but onPostExecute then opens SplashScreen instead of returning.
            try {
                userPreferences = cjGlobal.getDataManager().getPreferences();
            }catch (Exception e) {
                Log.e(TAG,"Fatal error in Init couldn't load NPGlobals");
                problemOccured = true;
            }

            // Any exception from showing the dialog is ignored, so a dialog problem never stops
            // the load.
            try {
                activity.waitingDialog.show();
            }catch (Exception e) {}
        }

        protected Void doInBackground(Void... nope) {

            // Naming the worker thread after the task and TAG makes it recognisable in thread
            // dumps.
            Thread.currentThread().setName(getClass().getName() + "-" + TAG);

            // Both loads run synchronously on this worker thread, alerts first and then saved ads.
            cjGlobal.getAlertsManager().loadSynch();
            cjGlobal.getSavedAdsManager().loadSynch();

            return null;
        }

        protected void onPostExecute(Void nope) {

            try {
                activity.waitingDialog.dismiss();
            }catch (Exception e) {}

            if(problemOccured) {
                // Built from the base context passed in, but started from the activity.
                Intent intent = new Intent(context, SplashScreen.class);
                act.startActivity(intent);
            }
            else {

                // toggleSoftInput flips the keyboard state instead of only showing it, so this
                // runs only for the email flows.
                if(isKeyboardVisible) {
                    InputMethodManager keyboard =  (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }

                // Go back to activity
                goBacktoActivity();
            }
        }

    }


    /**
     * Go back to activity when sign in is OK
     */
    private void goBacktoActivity() {

        // mListener was set in onAttach. The host is told before the dialog is dismissed, so it
        // can act on the new sign-in first.
        mListener.onComplete(isSavingAlert);

        dismiss();
    }


    /**
     * An active Facebook session that is already open or closed is passed through
     * onSessionStateChange, which only logs it, before uiHelper resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        Session session = Session.getActiveSession();
        if (session != null &&
                (session.isOpened() || session.isClosed()) ) {
            onSessionStateChange(session, session.getState(), null);
        }

        uiHelper.onResume();
    }




    /**
     * Facebook variant. It clears the stored password, saves the Facebook access token sent with
     * the request, and leaves the keyboard flag false so no keyboard toggle follows.
     */
    private void handleOKSignIn(ComSignInFacebook signInDatas) {
        ClientUser clientUser = signInDatas.getComBasicResponse().getUser();

        cjGlobal.setUser(clientUser);
        cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
        cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
        cjGlobal.setOnline(true);

        if(userPreferences == null) {
            userPreferences = new UserPreferences();
            userPreferences.setLocale_code(Locale.getDefault().toString());
            userPreferences.setUser_country_code(activity.getUserCountryCode(userPreferences).toUpperCase());
            cjGlobal.getDataManager().savePreferences(userPreferences);
        }

        userPreferences.setUid(clientUser.getCjid());
        userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
        userPreferences.setLogin(clientUser.getEmail());
        userPreferences.setPassword("");
        userPreferences.setAccess_token(signInDatas.getComBasicParameters().getAccess_token());
        if(clientUser.getLocale_code() != null) {
            userPreferences.setLocale_code(clientUser.getLocale_code());
        }
        cjGlobal.getDataManager().savePreferences(userPreferences);

        isKeyboardVisible = false;

        doSignIn();

    }



	/**
	 * Google+ variant: like the Facebook one, but the token goes into the Google OAuth field of
	 * the preferences.
	 */
	private void handleOKSignIn(ComSignInGooglePlus signInDatas) {
        ClientUser clientUser = signInDatas.getComBasicResponse().getUser();

        cjGlobal.setUser(clientUser);
        cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
        cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
        cjGlobal.setOnline(true);

        if(userPreferences == null) {
            userPreferences = new UserPreferences();
            userPreferences.setLocale_code(Locale.getDefault().toString());
            userPreferences.setUser_country_code(activity.getUserCountryCode(userPreferences).toUpperCase());
            cjGlobal.getDataManager().savePreferences(userPreferences);
        }

        userPreferences.setUid(clientUser.getCjid());
        userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
        userPreferences.setLogin(clientUser.getEmail());
        userPreferences.setPassword("");
        // This is the Google OAuth token fetched in onConnected and sent by GoogleSignInTask.
        userPreferences.setGoogle_oAuth_token(signInDatas.getComBasicParameters().getAccess_token());
        if(clientUser.getLocale_code() != null) {
            userPreferences.setLocale_code(clientUser.getLocale_code());
        }
        cjGlobal.getDataManager().savePreferences(userPreferences);

        isKeyboardVisible = false;

        doSignIn();

    }


    /**
     * Every result goes to uiHelper first so the Facebook SDK sees its login result; RC_SIGN_IN
     * then marks the end of a Google resolution or consent screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        uiHelper.onActivityResult(requestCode, resultCode, data);

        System.out.println("5555555555555555555555  ON ACTIVITY RESULT " + requestCode);

        switch (requestCode) {
            case RC_SIGN_IN:

                // A cancelled screen clears the tap flag, so if the reconnect below succeeds,
                // onConnected treats it as an automatic connection.
                if (resultCode != Activity.RESULT_OK) {
                    mSignInClicked = false;
                }

                // Clearing the flag lets onConnectionFailed record and resolve failures again.
                mIntentInProgress = false;

                // Reconnects to pick up what the user just chose or granted, unless an attempt is
                // already running.
                if (!mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }

                break;

        }
    }


    /**
     * Only logs open and closed states; sign-in is driven by callbackFacebook, not by this method.
     */
    private void onSessionStateChange(Session session, SessionState state,
                                      Exception exception) {
        if (state.isOpened()) {
            Log.i(TAG,"Logged in...");
        } else if (state.isClosed()) {
            Log.i(TAG,"Logged out...");
        }
    }




    @Override
    public void onPause() {
        super.onPause();
        // uiHelper needs each of these lifecycle calls to keep the Facebook session in step with
        // the fragment.
        uiHelper.onPause();
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets uiHelper store its session state with the fragment's state, to be read back in
        // onCreateView.
        uiHelper.onSaveInstanceState(outState);
    }



    // GOOGLE PLUS
    private class GoogleSignInTask extends AsyncTask<Void, Void, ComSignInGooglePlus> {

        /**
         * Google OAuth token fetched in onConnected.
         */
        String accessToken;
        AlertDialog waitingDialog;

        public GoogleSignInTask(String token) {
            this.accessToken = token;
        }

        protected void onPreExecute() {
            try {
                waitingDialog.show();
            }catch (Exception e) {}
        }

        /**
         * Sends the token with the device country, language and locale; the network call runs on
         * the worker thread, and the reply is parsed only in onPostExecute.
         */
        protected ComSignInGooglePlus doInBackground(Void... v) {

            ComSignInGooglePlus datas = new ComSignInGooglePlus(cjGlobal);
            datas.getComBasicParameters().setAccess_token(accessToken);
            datas.getComBasicParameters()
                    .setCountry_code(Locale.getDefault().getCountry());
            datas.getComBasicParameters()
                    .setLanguage_code(Locale.getDefault().getLanguage());
            datas.getComBasicParameters()
                    .setDevice_locale_code(Locale.getDefault().toString());
            datas.sendRequest(activity);

            return datas;
        }

        protected void onPostExecute(ComSignInGooglePlus datas) {

            try {
                waitingDialog.dismiss();
            }catch (Exception e) {}

            // readResponse throws a typed exception for each failure, so handleOKSignIn runs only
            // when none is thrown.
            try {
                datas.readResponse();

                handleOKSignIn(datas);

            } catch (UpgradeMandatoryException e) {
                Log.e(TAG,"Upgrade is mandatory");
                // A mandatory upgrade stops sign-in and offers the host's market action.
                JobResultsTablet.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, R.string.OK, activity.goToAndroidMarket);
            } catch (NetworkErrorException e) {
                // Network failures open the connection-problem screen instead of a dialog.
                Intent i = new Intent(activity, ConnectionProblemTablet.class);
                startActivity(i);
            } catch (SignInFailException e) {
                activity.displayDialog(activity, R.string.INVALID_EMAIL_OR_PASSWORD, R.string.OK);
            } catch (AndroidException e) {}


        }
    }

    // FACEBOOK
    private class FacebookSignInTask extends AsyncTask<Void, Void, ComSignInFacebook> {

        protected void onPreExecute() {
            try {
                activity.waitingDialog.show();
            }catch (Exception e) {}
        }

        /**
         * Uses the access_token that callbackFacebook stored; unlike the Google request, no locale
         * fields are sent.
         */
        protected ComSignInFacebook doInBackground(Void... v) {

            ComSignInFacebook datas = new ComSignInFacebook(cjGlobal);

            datas.getComBasicParameters().setAccess_token(access_token);

            datas.sendRequest(activity);

            return datas;
        }

        protected void onPostExecute(ComSignInFacebook datas) {

            try {

                datas.readResponse();

                // A recommended upgrade shows a dialog, but sign-in still goes on below.
                if(datas.isIs_upgrade_recommended()) {
                    Log.w(TAG,"Upgrade is recommended");
                    JobResultsTablet.displayDialogWithConfirm(activity, R.string.UPGRADE_RECOMMENDED, R.string.OK, activity.goToAndroidMarket);
                }

                handleOKSignIn(datas);

            } catch (UpgradeMandatoryException e) {
                Log.e(TAG,"Upgrade is mandatory");
                JobResultsTablet.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, R.string.OK, activity.goToAndroidMarket);
            } catch (NetworkErrorException e) {
                Intent i = new Intent(activity, ConnectionProblemTablet.class);
                startActivity(i);
            } catch (SignInFailException e) {
                activity.displayDialog(activity, R.string.INVALID_EMAIL_OR_PASSWORD, R.string.OK);
            } catch (AndroidException e) {}


        }
    }

    // Alternative Login
    protected class RegisterAsyncTask extends AsyncTask<Void, Void, ComRegister> {

        /**
         * Email typed in emailLogin, sent as the only identifying field.
         */
        private String email;

        public RegisterAsyncTask(String email) {
            this.email = email;
        }

        protected void onPreExecute() {
            try {
                activity.waitingDialog.show();

            }catch(Exception e) {}

        }

        /**
         * Sends the email with the device country, language and locale and an auto-fill value of
         * "1".
         */
        protected ComRegister doInBackground(Void... v) {

            ComRegister datas = new ComRegister(cjGlobal);
            datas.getComBasicParameters().setEmail(email);

            datas.getComBasicParameters()
                    .setCountry_code(Locale.getDefault().getCountry());
            datas.getComBasicParameters()
                    .setLanguage_code(Locale.getDefault().getLanguage());
            datas.getComBasicParameters()
                    .setLocale_code(Locale.getDefault().toString());
            datas.getComBasicParameters()
                    .setAuto_fill("1");
            datas.sendRequest(activity);

            return datas;
        }

        protected void onPostExecute(ComRegister datas) {
            try {
                activity.waitingDialog.dismiss();
            }catch (Exception e) {}

            try {

                datas.readResponse();

                // Unlike the other tasks, success is also checked against the expected response
                // code before the user is signed in.
                if(datas.getResponseCode() == datas.getExpectedResponseCode()) {
                    handleOKSignIn(datas);
                }

                // This check comes after sign-in here, so its dialog appears while
                // InitConnectedTask may already be running.
                if(datas.isIs_upgrade_recommended()) {
                    Log.w(TAG,"Upgrade is recommended");
                    JobResultsTablet.displayDialogWithConfirm(activity, R.string.UPGRADE_RECOMMENDED, R.string.OK, activity.goToAndroidMarket);
                }

            } catch (UpgradeMandatoryException e) {
                Log.e(TAG,"Upgrade is mandatory");
                JobResultsTablet.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, R.string.OK, activity.goToAndroidMarket);
            } catch (NetworkErrorException e) {
                Intent i = new Intent(activity, ConnectionProblemTablet.class);
                startActivity(i);
            } catch (EmailAlreadyTakenException e) {
                // An email that already has an account switches to the sign-in layout and focuses
                // the password field; the typed email stays in emailLogin for LoginAsyncTask.
                getView().findViewById(R.id.register_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.signin_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.password).requestFocus();
            }  catch (AndroidException e) {
                // Any other failure shows a generic confirmation dialog.
                activity.displayDialog(activity, R.string.SIGNIN_SOCIAL_INTERNAL_CONFIRMATION, R.string.DONE);
            }

        }

    }

    protected class LoginAsyncTask extends AsyncTask<Void, Void, ComSignIn> {

        /**
         * Email and typed password kept for the request and for handleOKSignIn.
         */
        String asyncEmail;
        String asyncPassword;

        LoginAsyncTask(String email, String password) {
            asyncEmail = email;
            asyncPassword = password;
        }

        protected void onPreExecute() {
            try {
                activity.waitingDialog.show();
            }catch(Exception e) {}
        }

        /**
         * Encrypts the password on the worker thread; if encryption throws, safePassword keeps its
         * initial value and the request is still sent.
         */
        protected ComSignIn doInBackground(Void... v) {

            String safePassword = "";
            try {
                safePassword = Encryptor.encryptPasswordWithAES128(asyncPassword);
            } catch (Exception e) {
                Log.e(TAG,"ERROR ENCRYPTING PASSWORD WITH AES128");
                e.printStackTrace();
            }

            ComSignIn datas = new ComSignIn(cjGlobal);
            datas.getComBasicParameters().setEmail(asyncEmail);
            // Lowercased with a fixed Locale.UK so the result does not depend on the device
            // locale; with a Turkish default, "I" would otherwise become a dotless i.
            datas.getComBasicParameters().setPassword(safePassword.toLowerCase(Locale.UK));

            datas.sendRequest(activity);

            return datas;
        }

        protected void onPostExecute(ComSignIn datas) {
            try {
                activity.waitingDialog.dismiss();
            }catch (Exception e) {}

            try {
                datas.readResponse();

                if(datas.isIs_upgrade_recommended()) {
                    Log.w(TAG,"Upgrade is recommended");
                    JobResultsTablet.displayDialogWithConfirm(activity, R.string.UPGRADE_RECOMMENDED, R.string.OK, activity.goToAndroidMarket);
                }

                // The password as typed, not the encrypted one, is what handleOKSignIn stores.
                handleOKSignIn(datas, asyncPassword);

            } catch (UpgradeMandatoryException e) {
                Log.e(TAG,"Upgrade is mandatory");
                JobResultsTablet.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, R.string.OK, activity.goToAndroidMarket);
            } catch (NetworkErrorException e) {
                Intent i = new Intent(activity, ConnectionProblemTablet.class);
                startActivity(i);
            } catch (InvalidEmailException e) {
                // A rejected email shows the inline wrong-password text instead of a dialog.
                TextView tv = (TextView) getView().findViewById(R.id.wrong_password);
                tv.setVisibility(View.VISIBLE);
            } catch (AndroidException e) {
                activity.displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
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
                activity.waitingDialog.show();
            }catch(Exception e) {}
        }

        /**
         * Sends only the email; the reply tells whether a reset link went out.
         */
        protected ComForgottenPassword doInBackground(Void... v) {

            ComForgottenPassword datas = new ComForgottenPassword(cjGlobal);
            datas.getComBasicParameters().setEmail(asyncEmail);

            datas.sendRequest(activity);

            return datas;
        }

        protected void onPostExecute(ComForgottenPassword datas) {

            try {
                activity.waitingDialog.dismiss();
            }catch (Exception e) {}

            try {
                // When no exception is thrown, a plain dialog confirms the link was sent; its
                // button only closes it.
                datas.readResponse();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder
                        .setMessage(getString(R.string.GENERIC_USER_FORGOT_PASSWORD_WE_HAVE_SENT_YOU_A_LINK))
                        .setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();

            } catch (UpgradeMandatoryException e) {
                Log.e(TAG,"Upgrade is mandatory");
                JobResultsTablet.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, R.string.OK, activity.goToAndroidMarket);
            } catch (NetworkErrorException e) {
                Intent i = new Intent(activity, ConnectionProblemTablet.class);
                startActivity(i);
            } catch (NotFoundException e) {
                // Unknown users and malformed emails get separate messages; any other failure
                // falls through to the generic service message.
                activity.displayDialog(activity, R.string.USER_FORGOT_PASSWORD_USER_NOT_FOUND, R.string.DONE);
            } catch (InvalidEmailException e) {
                activity.displayDialog(activity, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.DONE);
            } catch (AndroidException e) {
                activity.displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
            }

        }

    }


    /**
     * Called when the Google client connects. Without a pending tap, the default account is
     * cleared and the client reconnected, so a connection the user did not ask for is reset
     * instead of used. After a tap, an OAuth token is fetched in the background and
     * GoogleSignInTask starts.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if(!mSignInClicked) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();

        }else {
            // The flag is consumed here so a later automatic reconnect is not taken for a tap.
            mSignInClicked = false;

            // Skipped when the global already has an online user, so no second sign-in is sent.
            if(!cjGlobal.isOnline()) {

                AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        String accessToken = null;
                        // OAuth scope string asking for Plus login and the account email.
                        String SCOPES = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.email";
                        try {
                            // getToken blocks on the network, so it has to run on this worker
                            // thread rather than the UI thread.
                            accessToken = GoogleAuthUtil.getToken(activity, Plus.AccountApi.getAccountName(mGoogleApiClient), SCOPES);
                        } catch (IOException e) {
                            Log.e(TAG,e.toString());
                        } catch (UserRecoverableAuthException e) {
                            Log.e(TAG,e.toString());
                            // When consent is needed, the returned intent is started with
                            // RC_SIGN_IN; the answer arrives in onActivityResult, and the token
                            // stays null for this run.
                            Intent recover = e.getIntent();
                            startActivityForResult(recover, RC_SIGN_IN);
                        } catch (GoogleAuthException e) {
                            Log.e(TAG,e.toString());
                        }
                        return accessToken;
                    }

                    @Override
                    protected void onPostExecute(String token) {
                        // No token: retrieval failed, or the consent screen was opened instead.
                        if (token == null)
                            return;
                        Log.i(TAG,"Access token retrieved");
                        new GoogleSignInTask(token).execute();
                    }

                };
                task.execute();
            }

        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once, whatever the cause.
        mGoogleApiClient.connect();
    }

    /* A helper method to resolve the current ConnectionResult error. */
    protected void resolveSignInError() {
        // A failure without a resolution is left alone; mSignInClicked stays set, so the next
        // successful connection is still treated as a tap.
        if (mConnectionResult.hasResolution()) {
            try {
                // Set before starting, so onConnectionFailed ignores results while the resolution
                // activity is up.
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(getActivity(), RC_SIGN_IN);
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
        // Only the latest failure is kept. It is resolved at once only if the user has already
        // tapped the Google button; otherwise it waits for that tap.
        if (!mIntentInProgress) {

            mConnectionResult = result;

            if (mSignInClicked) {
                resolveSignInError();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connects on every start, so a connection or failure result is ready by the time the
        // Google button is tapped; onStop disconnects again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Disconnects only a connected client, which pairs with the connect in onStart.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a ClassCastException naming the host when it does not implement
            // OnCompleteListener, since goBacktoActivity calls mListener without a null check.
            mListener = (OnCompleteListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCompleteListener");
        }
    }

    /**
     * Sends one analytics event per tap, labelled with the flow; category and action follow
     * isSavingAlert, so the sign-in button in the saved-ad flow sends AdViewUI, save_ad, password.
     */
    private void setEventTracker(String label) {
        Tracker t;
        if (isSavingAlert) {
            t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("SearchResultsUI")
                    .setAction("save_alert")
                    .setLabel(label)
                    .build());
        } else {
            t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("AdViewUI")
                    .setAction("save_ad")
                    .setLabel(label)
                    .build());
        }
    }

}
