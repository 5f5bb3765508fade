/*
 * Shows a tablet screen for a lost connection, with a message and a retry button. onCreate reads
 * the stored user preferences; if that fails, it opens the splash screen and leaves the
 * preferences null. Retry opens the login screen when there are no preferences. Otherwise it signs
 * in again in the background with the stored login and password. A successful sign-in publishes
 * the user and token on the global application object, saves the preferences, applies the user's
 * locale and then starts the connected init task.
 */
package com.ralrito.android.view.tablet;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.comobjects.ComSignIn;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.SignInFailException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.ralrito.android.R;
import com.ralrito.android.datamanager.IntegrityChecker;
import com.ralrito.android.global.CJGlobal;
import com.ralrito.android.init.CJInit;
import com.ralrito.android.view.SplashScreen;

import java.util.Locale;

public class ConnectionProblemTablet extends TabletActivity {
	// Global variable
    private static final String TAG = "ConnectionProblemTablet";
	private CJGlobal cjGlobal;
	
	// UI variables
	private TextView first_text; 
	private Button retry_button;
	
	private UserPreferences userPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set the initial layout
		super.onCreate(savedInstanceState, R.layout.connection_problem);
        // On this screen the custom action bar view shows the search header and hides the activity
        // title.
        getActionBar().getCustomView().findViewById(R.id.headerSearchLayout).setVisibility(View.VISIBLE);
        getActionBar().getCustomView().findViewById(R.id.activityTitle).setVisibility(View.GONE);

        TextView noConnectionIcon = (TextView) findViewById(R.id.noConnectionIcon);
        // iconFont is not declared here, so it is inherited; the no-connection icon text is drawn
        // with that typeface.
        noConnectionIcon.setTypeface(iconFont);

		
		// Initiate layout components
		first_text = (TextView) findViewById(R.id.first_text);
		retry_button = (Button) findViewById(R.id.retry_button);
		
		// Set listeners
		retry_button.setOnClickListener(retryButtonListener);
		
		// Set texts
		String title_text = getString(R.string.NO_INTERNET_CONNECTION_MESSAGE_TITLE).replace("%1$s","Ralrito");
		// The %1$s placeholder is filled by plain string replacement, so "... %1$s ..." becomes
		// "... Ralrito ...".
		first_text.setText(title_text);
		
		try{
	    	// Get the application
        	cjGlobal = (CJGlobal) getApplication();
        	// Any exception from the cast, from checkSystem or from loading the preferences ends
        	// up in the catch, with userPreferences still null.
        	IntegrityChecker.checkSystem(this, this);
        	
        	// Load the stored preferences
    		userPreferences = cjGlobal.getDataManager().getLocalStorageManager().getPreferences();
    	}catch(Exception e){
    		// Return to splashscreen because something went wrong
    		Intent intent = new Intent(this, SplashScreen.class);
			// This activity is not finished, so it stays in the back stack beneath the splash
			// screen.
			startActivity(intent);    
        }
	}
	
	// Listeners
	private View.OnClickListener retryButtonListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Null preferences mean there are no stored credentials to retry with, so the user
			// goes to the login screen.
			if(userPreferences == null){
				Intent secondIntent = new Intent(ConnectionProblemTablet.this, LoginNewTablet.class);
				ConnectionProblemTablet.this.startActivity(secondIntent);	
			}else{
				String email = userPreferences.getLogin();
				String password = userPreferences.getPassword();
				// Each click starts a new task; the stored login and password are passed in as
				// they are.
				new LoginAsyncTask(email, password).execute();
			}
		}
	};
	
	/**
	 * onPreExecute shows the loading dialog on the UI thread, doInBackground sends the request off
	 * the UI thread, and onPostExecute removes the dialog and reads the response back on the UI
	 * thread.
	 */
	private class LoginAsyncTask extends AsyncTask<Void, Void, ComSignIn> {
		String asyncEmail;
		String asyncPassword;
		
		LoginAsyncTask(String email, String password) {
			super();
			this.asyncEmail = email;
			this.asyncPassword = password;
		}
		
		protected void onPreExecute() {
			// The inherited onCreateDialog builds a cancelable "Loading" ProgressDialog for this
			// id.
			showDialog(CommonDialogActivityTablet.DIALOG_LOADING_ID);
		}
		
		@Override 
		protected ComSignIn doInBackground(Void... v) {
			String safePassword = Encryptor.encryptPasswordWithSHA(asyncPassword, cjGlobal.getUniverseCode());
			ComSignIn datas = new ComSignIn(cjGlobal);
			datas.getComBasicParameters().setEmail(asyncEmail);
			// The hash is lowercased with Locale.UK so that the result does not depend on the
			// device locale's case rules.
			datas.getComBasicParameters().setPassword(safePassword.toLowerCase(Locale.UK));
      	  
			// sendRequest only sends; the response is parsed in onPostExecute, where its
			// exceptions are caught.
			datas.sendRequest(ConnectionProblemTablet.this);
			return datas;
		}

		@Override 
		protected void onPostExecute(ComSignIn datas) {
			// removeDialog discards the dialog, so the next showDialog builds a new one through
			// onCreateDialog.
			removeDialog(CommonDialogActivityTablet.DIALOG_LOADING_ID);
			try {
				datas.readResponse();
				if(datas.isIs_upgrade_recommended())
					Log.w(TAG, "Upgrade is recommended");
				handleOKSignIn(datas);
			} catch (UpgradeMandatoryException e1) {
				// A mandatory upgrade leads to the store page; a network error leaves the user on
				// this screen with no message.
				Log.e(TAG, "Upgrade is mandatory");
				// Pressing OK runs goToAndroidMarket.
				displayDialogWithConfirm(ConnectionProblemTablet.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (NetworkErrorException e1) {
            } catch (SignInFailException | InvalidEmailException e1) {
				// Show the invalid credentials message
				ConnectionProblemTablet.this.displayDialog(ConnectionProblemTablet.this, R.string.INVALID_EMAIL_OR_PASSWORD, R.string.DONE);
			} catch (AndroidException e1) {
				// Any other AndroidException that reaches here goes to the inherited
				// showRequestError.
				showRequestError(e1);
			}
		}
	}

	/**
	 * Publishes the session on cjGlobal, saves the preferences, switches the default locale and
	 * the resources configuration to the user's locale, and only then starts the init task, so
	 * that task sees the new user, token and locale.
	 */
	private void handleOKSignIn(ComSignIn signInDatas) {
		// Publish
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
		// The numeric cjid is stored as its decimal string.
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
		
		// Online
		cjGlobal.setOnline(true);

		// Save preferences
		if(userPreferences == null){
			// When nothing is stored, a new preferences object with the device default locale is
			// saved at once, then filled in and saved again below.
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}
        
        userPreferences.setUid(clientUser.getCjid());
    	userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
    	userPreferences.setLogin(userPreferences.getLogin());
		userPreferences.setPassword(userPreferences.getPassword());
		// The locale code from the server response replaces the stored one.
		userPreferences.setLocale_code(clientUser.getLocale_code());
		cjGlobal.getDataManager().savePreferences(userPreferences);
        
        //Update locale_code
        String localeCode = clientUser.getLocale_code();
        
        final Locale locale;
  		// A null or empty code keeps the current default locale.
  		if(localeCode != null  && !localeCode.equals("")){
  			locale = new Locale(localeCode);
  		}else{
  			locale = Locale.getDefault();
  		}
  		Locale.setDefault(locale);

  		Configuration config = new Configuration();
  		config.locale = locale;
  		// Passing null display metrics keeps the current ones; resources looked up afterwards use
  		// the new locale.
  		getBaseContext().getResources().updateConfiguration(config, null);
        
        // Call sign in
		doSignIn();	
	}
	
	private void doSignIn(){
        CJInit cjInit = new CJInit();
        // InitConnectedTask is an inner class of CJInit, so it has to be created through a CJInit
        // instance.
        CJInit.InitConnectedTask initTask = cjInit.new InitConnectedTask(cjGlobal, this.getBaseContext(), this);
        initTask.execute();
	}
	
	// Opens the app's store page
	private DialogInterface.OnClickListener goToAndroidMarket = new DialogInterface.OnClickListener(){
    	@Override
    	public void onClick(DialogInterface arg0, int arg1) {					
    		Log.w(TAG, "GO TO ANDROID MARKET");
    		
    		// The market: scheme opens the store listing for this package.
    		Uri marketUri = Uri.parse("market://details?id=com.ralrito.android");
    		Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
    		startActivity(marketIntent);
    	}
    };

}
