/*
 * Shows a screen for lost connectivity and only lets the user leave it once the network is back.
 * The retry button checks the active network and then either signs a stored user in again or opens
 * JobSearch for an anonymous user. Sign-in runs in LoginAsyncTask: the password is encrypted and a
 * ComSignIn request is sent in the background, then the response is read on the main thread. On
 * success, handleOKSignIn stores the user and token in CJGlobal and in the saved preferences, then
 * starts InitConnectedTask. userPreferences is shared by onCreate, the retry listener and
 * handleOKSignIn.
 */
package com.ralrito.android.view;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.newproducts.common.comobjects.ComSignIn;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.SignInFailException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.ralrito.android.R;
import com.ralrito.android.datamanager.IntegrityChecker;
import com.ralrito.android.global.CJGlobal;
import com.ralrito.android.init.CJInit;

import java.util.Locale;

/**
 * Screen shown when there is no network connection.
 *
 * Once the network is back, the retry button signs the user in again or opens the job search.
 *
 */
public class ConnectionProblem extends MenuActivity {

    private static final String TAG = "ConnectionProblem";

    // Global data
    private CJGlobal cjGlobal;

    /**
     * Loaded from local storage in onCreate, or created there with locale defaults; it supplies
     * the credentials for retry and is updated after a successful sign-in.
     */
    private UserPreferences userPreferences;

    private TextView first_text;
    private Button retry_button;

    /**
     * A tap while isNetworkAvailable is false does nothing, so the user stays on this screen.
     */
    private View.OnClickListener retryButtonListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (isNetworkAvailable()) {
                // The user signs in again only when preferences exist and the stored login is not
                // empty; an empty login counts as anonymous and opens JobSearch.
                if (userPreferences != null && (userPreferences == null || !userPreferences.getLogin().equalsIgnoreCase(""))) {
                    String email = userPreferences.getLogin();
                    String password = userPreferences.getPassword();
                    new LoginAsyncTask(email, password).execute();
                } else { // Anonymous user
                    Intent intent = new Intent(ConnectionProblem.this, JobSearch.class);
                    startActivity(intent);

                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.connection_problem);
        getAndDisplayViews();

        // Any exception thrown during setup, including while loading or saving preferences, starts
        // SplashScreen; this activity is not finished.
        try {
            // Global data set
            cjGlobal = (CJGlobal) getApplication();
            // Check Boot process & enough memory
            IntegrityChecker.checkSystem(this, this);

            userPreferences = cjGlobal.getDataManager().getLocalStorageManager().getPreferences();

            if (userPreferences == null) { //first login
                userPreferences = new UserPreferences();
                userPreferences.setLocale_code(Locale.getDefault().toString());
                // The country code is uppercased with Locale.US so the result does not depend on
                // the device's language rules, for example the Turkish dotted i.
                userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
                cjGlobal.getDataManager().savePreferences(userPreferences);
            }
        } catch (Exception e) {
            Intent intent = new Intent(this, SplashScreen.class);
            startActivity(intent);
        }
    }

    private void getAndDisplayViews() {

        TextView image = (TextView) findViewById(R.id.image);
        image.setTypeface(iconfont);

        first_text = (TextView) findViewById(R.id.first_text);
        retry_button = (Button) findViewById(R.id.retry_button);
        retry_button.setOnClickListener(retryButtonListener);

        // The "%1$s" placeholder is replaced with fixed text by plain string replacement.
        String title_text = getString(R.string.NO_INTERNET_CONNECTION_MESSAGE_TITLE).replace("%1$s", "Jobsite");
        first_text.setText(title_text);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * This asynchronous task signs the user in again with the stored credentials.
     *
     */
    private class LoginAsyncTask extends AsyncTask<Void, Void, ComSignIn> {

        /**
         * Credentials are copied in when the task is built, so the background thread does not read
         * userPreferences.
         */
        String asyncEmail;
        String asyncPassword;

        LoginAsyncTask(String asyncEmail, String asyncPassword) {
            this.asyncEmail = asyncEmail;
            this.asyncPassword = asyncPassword;
        }

        @Override
        protected void onPreExecute() {
            try {
                // waitingDialog comes from the superclass; if showing it fails, the error is
                // swallowed and sign-in goes on without the dialog.
                waitingDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected ComSignIn doInBackground(Void... v) {
            // If encryption throws, safePassword stays empty and the request is still sent with
            // it, so the failure only shows up through the server's answer.
            String safePassword = "";
            try {
                safePassword = Encryptor.encryptPasswordWithAES128(this.asyncPassword);
            } catch (Exception e) {
                Log.e(TAG, "ERROR ENCRYPTING PASSWORD WITH AES128");
                e.printStackTrace();
            }
            // Ask the server to sign the user in.
            ComSignIn datas = new ComSignIn(cjGlobal);
            datas.getComBasicParameters().setEmail(asyncEmail);
            // The encrypted password is sent in lower case, using Locale.UK rules.
            datas.getComBasicParameters().setPassword(safePassword.toLowerCase(Locale.UK));
            // The network call runs here on the background thread; its response is parsed only in
            // onPostExecute on the main thread.
            datas.sendRequest(ConnectionProblem.this);
            return datas;
        }

        @Override
        protected void onPostExecute(ComSignIn datas) {
            try {
                waitingDialog.dismiss();
            } catch (Exception e) {
            }
            try {
                // Read the result
                datas.readResponse();
                // handleOKSignIn runs only when readResponse throws nothing; each exception type
                // maps to its own dialog below, and the general AndroidException is caught last.
                handleOKSignIn(datas);
            } catch (UpgradeMandatoryException e) {
                Log.e(TAG, "Upgrade is mandatory");
                CommonDialogActivity.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
            } catch (NetworkErrorException e) {
                // Network errors are ignored here
            } catch (SignInFailException e) {
                // Handle issue with authentication process
                displayDialog(ConnectionProblem.this, R.string.INVALID_EMAIL_OR_PASSWORD, R.string.DONE);

            } catch (AndroidException e) {
                // various issue raised during the process
                displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
            }
        }
    }

    /**
     * Handle the OK case
     *
     * @param signInDatas What is returned by the server
     */
    private void handleOKSignIn(ComSignIn signInDatas) {
        // Store the signed-in user and its token
        ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
        // The session state in CJGlobal is set before the preferences are saved, so anything later
        // in the sign-in flow sees the user as online.
        cjGlobal.setUser(clientUser);
        cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
        cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
        cjGlobal.setOnline(true);

        // Creates the same defaults as onCreate when no preferences are held yet, so the updates
        // below never act on null.
        if (userPreferences == null) { //first login
            userPreferences = new UserPreferences();
            userPreferences.setLocale_code(Locale.getDefault().toString());
            userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
            cjGlobal.getDataManager().savePreferences(userPreferences);
        }

        userPreferences.setUid(clientUser.getCjid());
        userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
        userPreferences.setLogin(userPreferences.getLogin());
        userPreferences.setPassword(userPreferences.getPassword());
        // The locale code from the server takes precedence
        if (clientUser.getLocale_code() != null) {
            userPreferences.setLocale_code(clientUser.getLocale_code());
        }
        // Saves the uid, token and possibly the server locale in one write before the connected
        // initialisation starts.
        cjGlobal.getDataManager().savePreferences(userPreferences);
        doSignIn();
    }

    /**
     * Do what is common when we are connected
     */
    private void doSignIn() {
        // InitConnectedTask is an inner class, so it is created through a CJInit instance; it gets
        // the global state, the base context and this activity.
        CJInit init = new CJInit();
        CJInit.InitConnectedTask task = init.new InitConnectedTask(cjGlobal, getBaseContext(), this);
        task.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // While offline the back key is consumed by returning true, so the user cannot leave this
        // screen; once online the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isNetworkAvailable()) {
                return true;
            } else {
                return super.onKeyDown(keyCode, msg);
            }
        }
        return super.onKeyDown(keyCode, msg);
    }

}
