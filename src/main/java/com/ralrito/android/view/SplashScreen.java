package com.ralrito.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.common.activities.CommonTransitionActivity;
import com.jalvelia.android.common.utils.CredentialsUtils;
import com.jalvelia.android.newproducts.common.comobjects.ComDeleteToken;
import com.jalvelia.android.newproducts.common.comobjects.ComGetGeolocationByIP;
import com.jalvelia.android.newproducts.common.comobjects.ComSignIn;
import com.jalvelia.android.newproducts.common.comobjects.ComSignInFacebook;
import com.jalvelia.android.newproducts.common.comobjects.ComSignInGooglePlus;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidTokenException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.SignInFailException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.crashlytics.android.Crashlytics;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ralrito.android.R;
import com.ralrito.android.global.CJGlobal;
import com.ralrito.android.init.CJInit;
import com.ralrito.android.view.tablet.ConnectionProblemTablet;
import com.ralrito.android.view.tablet.JobSearchTablet;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

/**
 * Entry activity. On every resume it picks one sign-in path from the saved preferences: Facebook
 * token first, then Google token, then stored email and password, otherwise no sign-in. Every path
 * ends by opening job search (phone or tablet variant) or by showing a dialog.
 */
public class SplashScreen extends CommonTransitionActivity {

	/*
	 * GLOBAL VARIABLES
	 */
	private Activity					activity;
	private CJGlobal 					cjGlobal;
	private UserPreferences 			userPreferences;
	private Intent 						intent;
	private static final String 		TAG = "SplashScreen";
	
	//following variables are used in order to display a spinner while sign in / job search is processing
	private ImageView					spinnerHeader;
	private Animation					spinnerAnimation;
	
	//Facebook
	private UiLifecycleHelper 			uiHelper;
	/**
	 * Set only just before FacebookSignInTask runs, from the active session.
	 */
	private String						access_token;
	
	/*
	 * PUBLIC CLASS METHODS
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*
		 * VIEW ASSOCIATION (XML)
		 */
		setContentView(R.layout.splash_screen);
		
		MultiDex.install(this);
		
		/*
		 * CRASHLYTICS INITIALIZATION
		 */		
		Fabric.with(this, new Crashlytics());
    	
    	/*
		 * GLOBAL INITIALIZATION
		 */    	        
    	CJInit init = new CJInit();
    	// Must run before any cjGlobal use below, including the data manager read of the
    	// preferences.
    	init.globalInit((CJGlobal)getApplication(), getApplicationContext());
    	cjGlobal = (CJGlobal)getApplication();
    	
    	/*
		 * SPECIFIC ACTIVITY INITIALIZATION
		 */
    	activity = this;
    	// The return value is discarded; the call is kept only for its side effect.
    	cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
    	
    	//Facebook
    	uiHelper = new UiLifecycleHelper(this, callback);
    	// Every lifecycle method of this activity forwards to uiHelper; the Facebook session
    	// depends on receiving all of them.
    	uiHelper.onCreate(savedInstanceState);
    	
    	//retrieve local storage saved data
    	userPreferences = cjGlobal.getDataManager().getPreferences();
    	//if no data exists (first init)
		if(userPreferences == null){
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			// The field is assigned above before this call on purpose. getUserCountryCode may
			// start GetGeolocationFromApiTask, whose onPostExecute later overwrites the country on
			// this same object and saves it again. The network ISO code is lowercase, e.g. "es" is
			// stored as "ES".
			userPreferences.setUser_country_code(getUserCountryCode().toUpperCase(Locale.US));
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}
		
		//Spinner
    	spinnerAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate_forever);
    	spinnerHeader =(ImageView)findViewById(R.id.spinner);
    	
    	// Tablet means a large or xlarge screen layout on API level Honeycomb or later. isTablet
    	// then selects the Tablet variant of every screen this class opens. The flag is only ever
    	// set to true here, never reset.
    	if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) 
				|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    				cjGlobal.setTablet(true);
    		}
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// An opened or closed session only produces a log line through onSessionStateChange.
		Session session = Session.getActiveSession();
        if (session != null &&
               (session.isOpened() || session.isClosed()) ) {
            onSessionStateChange(session, session.getState(), null);
        }
		uiHelper.onResume();
		
		//test if a sign in is necessary or not
		if(userPreferences == null){
			//FIRST INIT
			new WaitAsyncTask().execute();
		}
		else{
			//if the user has see the splash screen already
			
			//FACEBOOK LOGIN BEHAVIOR
			if(userPreferences.getAccess_token() != null && !userPreferences.getAccess_token().equals("")){
				// The saved token only selects this path. The token actually sent is read from the
				// active Facebook session, which must be opened or closed. Without such a session
				// this falls back to the unsigned wait.
				Log.d(TAG, "[LOGIN FACEBOOK] Access token found");
				Session exist_session = Session.getActiveSession();
				if (exist_session != null &&
			               (exist_session.isOpened() || exist_session.isClosed()) ) {
						access_token = exist_session.getAccessToken();
						new FacebookSignInTask().execute();
			     }
				else{
						new WaitAsyncTask().execute();
				}
			}
			//GOOGLE + LOGIN BEHAVIOR
			else if(userPreferences.getGoogle_oAuth_token() != null && !userPreferences.getGoogle_oAuth_token().equals("")){
				// Checked only when no Facebook token is saved. The Facebook and Google sign-in
				// handlers blank the password, so a social login never reaches the password branch
				// below.
				Log.d(TAG, "[LOGIN GOOGLE] OAuth token found");
				new GoogleSignInTask(userPreferences.getGoogle_oAuth_token()).execute();
			}
			
			//CJ LOGIN BEHAVIOR
			else if(userPreferences.getPassword().equals("")){
				//no need to sign in
				new WaitAsyncTask().execute();
			}
			else{
				//prepare in background
				doLogin();
			}
		}
	}
	
	@Override
	public void onStart() {
	     super.onStart();
	     GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

	@Override
	public void onStop() {
		super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	/*
	 * PRIVATE CLASS METHODS
	 */
	private class DeletePushTokenTask extends AsyncTask<ComDeleteToken, Void, ComDeleteToken>{
    	
		@Override
        protected ComDeleteToken doInBackground(ComDeleteToken... params) {
			
			//send request
			params[0].sendRequest(SplashScreen.this);	
			return params[0];
        }

        protected void onPostExecute(ComDeleteToken params) {
        	try {
        		//read server response
        		params.readResponse();
    			
        	}catch(NetworkErrorException e){
        		Intent intent = new Intent(SplashScreen.this, ConnectionProblem.class);
    			if(cjGlobal.isTablet()){
    				intent = new Intent(SplashScreen.this, ConnectionProblemTablet.class);
    			}
    			startActivity(intent);
    		}catch(UpgradeMandatoryException e){
				//UPGRADE IS MANDATORY
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(SplashScreen.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			}catch (DatabaseMaintenanceException e) {
				//DATABASE IN MAINTENANCE
				e.execute();
				displayDialog(SplashScreen.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			}catch (AndroidException e) {
				//OTHER FATAL ERRORS
				e.execute();
				displayDialog(SplashScreen.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
        }
    }
	
	private class LoginAsyncTask extends AsyncTask<Void, Void, ComSignIn>{
    	String asyncEmail;
    	String asyncPassword;
    	
    	LoginAsyncTask(String email, String password){
			asyncEmail = email;
			asyncPassword = password;
		}
		
		@Override
		protected void onPreExecute(){
			spinnerHeader.setVisibility(View.VISIBLE);
			spinnerHeader.startAnimation(spinnerAnimation);
		}
		
		@Override
        protected ComSignIn doInBackground(Void... v) {
			String safePassword = "";
			//1. Crypt the password to a secured one
			try{
				// If encryption throws, safePassword stays "" and the request is still sent
				// carrying that empty value.
				safePassword = Encryptor.encryptPasswordWithAES128(asyncPassword);
			}catch(Exception e){
				//ERROR ENCRYPTING PASSWORD
				Log.e(TAG, "ERROR ENCRYPTING PASSWORD WITH AES128");
				e.printStackTrace();
			}
			//2. Prepare signIn datas
        	ComSignIn params = new ComSignIn(cjGlobal);
        	params.getComBasicParameters().setEmail(asyncEmail);
        	// Locale.US keeps the lowercasing independent of the device locale. Under a Turkish
        	// locale, for example, "I" would otherwise become a dotless i.
        	params.getComBasicParameters().setPassword(safePassword.toLowerCase(Locale.US));
			
			//3. Send signIn request
			params.sendRequest(SplashScreen.this);
			
			return params;
        }

        /**
         * The spinner is stopped before parsing, so it is hidden whatever readResponse throws.
         */
        protected void onPostExecute(ComSignIn datas) {
			//4. Stop spinner
			spinnerHeader.setVisibility(View.INVISIBLE);
			spinnerHeader.clearAnimation();
			
        	// AndroidException must stay the last catch so the specific handlers above get their
        	// cases first. Invalid email and other failures log out with a push-token delete.
        	// Maintenance only shows a dialog and keeps the session.
        	try {
				//5. Read server response
				datas.readResponse();
				
				//6. Handle OK response (log currentUser)
				handleOKSignIn(datas);
        	}catch (UpgradeMandatoryException e) {
				//UPGRADE IS MANDATORY
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			}catch(NetworkErrorException e){
				//NETWORK PROBLEM : redirect to Connection Problem Screen
				Intent intent = new Intent(SplashScreen.this, ConnectionProblem.class);
				if(cjGlobal.isTablet()){
    				intent = new Intent(SplashScreen.this, ConnectionProblemTablet.class);
    			}
				startActivity(intent);
			}catch (InvalidEmailException e) {
				//INVALID EMAIL : logout
				logout(true);
				//go to Job search (unlogged)
				goToJobSearch();
			}catch (DatabaseMaintenanceException e) {
				//DATABASE IN MAINTENANCE
				e.execute();
				displayDialog(SplashScreen.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			}catch (AndroidException e) {
				//OTHER FATAL ERRORS
				//log out
				logout(true);
				//go to Job search (unlogged)
				goToJobSearch();
			}
        }
    }
	
	private class GoogleSignInTask extends AsyncTask<Void, Void, ComSignInGooglePlus>{
    	String accessToken;
    	
    	public GoogleSignInTask(String token){
			accessToken = token;
		}
		
		@Override
		protected void onPreExecute(){
			spinnerHeader.setVisibility(View.VISIBLE);
			spinnerHeader.startAnimation(spinnerAnimation);
		}
		
		@Override
        protected ComSignInGooglePlus doInBackground(Void... v) {
        	ComSignInGooglePlus datas = new ComSignInGooglePlus(cjGlobal);
        	datas.getComBasicParameters().setAccess_token(accessToken);
        	datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
        	datas.getComBasicParameters().setLanguage_code(Locale.getDefault().getLanguage());
    		datas.getComBasicParameters().setDevice_locale_code(Locale.getDefault().toString());
			datas.sendRequest(SplashScreen.this);
			
			return datas;
        }

        protected void onPostExecute(ComSignInGooglePlus datas) {
			//stop spinner
			spinnerHeader.setVisibility(View.INVISIBLE);
			spinnerHeader.clearAnimation();
			
        	try {
				datas.readResponse();
		
				handleOKSignIn(datas);
        	}catch (UpgradeMandatoryException e) {
				//UPGRADE IS MANDATORY
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			}catch(NetworkErrorException e){
				//NETWORK PROBLEM : redirect to Connection Problem Screen
				Intent intent = new Intent(SplashScreen.this, ConnectionProblem.class);
				if(cjGlobal.isTablet()){
    				intent = new Intent(SplashScreen.this, ConnectionProblemTablet.class);
    			}
				startActivity(intent);
			}catch (InvalidTokenException e) {
				//INVALID TOKEN : token seems to have expired
				CommonDialogActivity.displayDialogWithConfirm(SplashScreen.this, R.string.LOGIN_GOOGLE_INVALID_SESSION, R.string.OK, goToHome);	//redirect to Job Search after logout
			}catch (SignInFailException e) {
        		//SIGN IN FAIL
        		//log out
        		logout(true);
        		//go to Job search (unlogged)
        		goToJobSearch();
        	}catch (AndroidException e) {
        		//OTHER FATAL ERRORS
        		//log out
				logout(true);
				//go to Job search (unlogged)
				goToJobSearch();
			}
        }
    }
	
	private class FacebookSignInTask extends AsyncTask<Void, Void, ComSignInFacebook>{
		
		@Override
		protected void onPreExecute(){
			spinnerHeader.setVisibility(View.VISIBLE);
			spinnerHeader.startAnimation(spinnerAnimation);
		}
		
		@Override
        protected ComSignInFacebook doInBackground(Void... v) {
        	ComSignInFacebook datas = new ComSignInFacebook(cjGlobal);
        	datas.getComBasicParameters().setAccess_token(access_token);
			datas.sendRequest(SplashScreen.this);
			return datas;
        }

        protected void onPostExecute(ComSignInFacebook datas) {
			//Stop spinner
			spinnerHeader.setVisibility(View.INVISIBLE);
			spinnerHeader.clearAnimation();
			
        	try {
				datas.readResponse();
		
				handleOKSignIn(datas);
        	}catch (UpgradeMandatoryException e) {
				//UPGRADE IS MANDATORY
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			}catch(NetworkErrorException e){
				//NETWORK PROBLEM : redirect to Connection Problem Screen
				Intent intent = new Intent(SplashScreen.this, ConnectionProblem.class);
				if(cjGlobal.isTablet()){
    				intent = new Intent(SplashScreen.this, ConnectionProblemTablet.class);
    			}
				startActivity(intent);
			}catch (InvalidTokenException e) {
				//INVALID TOKEN : token seems to have expired
				Session mainSession = Session.getActiveSession();
				if (mainSession != null) {
					// The Facebook session is cleared before the dialog. After that, a later
					// resume cannot take the Facebook path with this token, and goToHome erases
					// the saved preferences.
					mainSession.closeAndClearTokenInformation();
				}
				CommonDialogActivity.displayDialogWithConfirm(SplashScreen.this, R.string.LOGIN_FACEBOOK_INVALID_SESSION, R.string.OK, goToHome);	//redirect to Job Search after logout
			}catch (InvalidEmailException e) {
				//INVALID EMAIL : redirect to Job Search after logout
				logout(true);
				
				//go to Job search (unlogged)
				goToJobSearch();
			}catch (AndroidException e) {
				//OTHER FATAL ERRORS
				//log out
				logout(true);
				//go to Job search (unlogged)
				goToJobSearch();
			}
        }
    }
	
	private class GetGeolocationFromApiTask extends AsyncTask<ComGetGeolocationByIP, Void, ComGetGeolocationByIP>{
		
		@Override
        protected ComGetGeolocationByIP doInBackground(ComGetGeolocationByIP... params) {
			//send request
			params[0].sendRequest(SplashScreen.this);	
			return params[0];
        }

        /**
         * Country fallback order: first the API answer, then the country of the configuration
         * locale, then a string resource named after the language. For example, language "es"
         * looks up the string resource named "es". Each branch saves the preferences itself; with
         * no such resource the country is left unchanged.
         */
        protected void onPostExecute(ComGetGeolocationByIP params) {
        	try {
        		//read server response
        		params.readResponse();
        		//1. Retrieve country code
    			String country_code = params.getComBasicResponse().getCountry_code();
    			if(country_code != null && !country_code.equals("")){
    				//CASE #1 : country_code is provided by the API
    				userPreferences.setUser_country_code(country_code);
    				cjGlobal.getDataManager().savePreferences(userPreferences);
    			}
    			else{
    				String country_code2 = getResources().getConfiguration().locale.getCountry();
    				if(country_code2 != null && !country_code2.equals("")){
    					//CASE #2 : country_code is provided by the phone configuration
    					userPreferences.setUser_country_code(country_code2);
    					cjGlobal.getDataManager().savePreferences(userPreferences);
    				}
    				else{
    					//CASE #3 : country_code is provided by the global phone language
    					String language_region_code = getResources().getConfiguration().locale.getLanguage();
    					String variant = getResources().getConfiguration().locale.getVariant();
    					//check variant
    					if(variant.equals("HANS") || variant.equals("HANT")){
    						// Only these two variants are appended, e.g. "zh" with variant "HANS"
    						// looks up "zh_HANS".
    						language_region_code = language_region_code + "_" + variant;
    					}
    					
    					//with language code, get the string that stores the country code
    					int stringId = getResources().getIdentifier( language_region_code , "string", getPackageName());
    					// Id 0: no string for this language, so the country stays as it was.
    					if(stringId != 0){
    						String country_code3 = getString(stringId);
    						
    						//and finally save country code to default search country
    						userPreferences.setUser_country_code(country_code3);
    						cjGlobal.getDataManager().savePreferences(userPreferences);
    					}
    				}
    			}
    			
    		}catch(NetworkErrorException e){
    			Intent intent = new Intent(SplashScreen.this, ConnectionProblem.class);
    			if(cjGlobal.isTablet()){
    				intent = new Intent(SplashScreen.this, ConnectionProblemTablet.class);
    			}
    			startActivity(intent);
    		}catch (DatabaseMaintenanceException e) {
				//DATABASE IN MAINTENANCE
				e.execute();
				displayDialog(SplashScreen.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			}catch (AndroidException e) {
    			//OTHER FATAL ERRORS
    			e.execute();
    			displayDialog(SplashScreen.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
    		}
        }
    }
	
	//shows the spinner for a moment, then goes to job search
	private class WaitAsyncTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute(){
			spinnerHeader.setVisibility(View.VISIBLE);
			spinnerHeader.startAnimation(spinnerAnimation);
		}
		
		@Override
        protected Void doInBackground(Void... v) {
			try{
				// Holds the spinner for about one second before navigating. An interrupted sleep
				// is only logged, and navigation still happens.
				Thread.sleep(1000);
			}catch(Exception e){
				Log.e(TAG, e.getMessage());
			}
			// The activity is finished here, before onPostExecute hides the spinner.
			goToJobSearch();
			return null;
        }

        protected void onPostExecute(Void datas) {
			//stop spinner
			spinnerHeader.setVisibility(View.INVISIBLE);
			spinnerHeader.clearAnimation();
        }
    }
	
	private void goToJobSearch(){
		if(cjGlobal.isTablet()){
			Log.d(TAG, "[DEVICE == TABLET]");
			intent = new Intent(SplashScreen.this, JobSearchTablet.class);
			// CLEAR_TOP together with finish() below keeps the splash out of the back stack, so
			// Back from job search does not return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
		}
		else{
			Log.d(TAG, "[DEVICE != TABLET]");
			intent = new Intent(SplashScreen.this, JobSearch.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
		}
        finish();
	}
	
	public void logout(boolean authenticated){
		Log.d(TAG, "[LOGOUT]");
		//1. Reset ClientUser in CJGlobal
		cjGlobal.setUser(new ClientUser());
		cjGlobal.setOnline(false);
		
		//2. Reset savedAdsManager/alertsManager in cjGlobal
		cjGlobal.getSavedAdsManager().reset();
		cjGlobal.getAlertsManager().reset();
		
		//If logout operation is made by the currentUser
		if(authenticated){
			//3. Send a request to delete notifications related to this device in the database
			ComDeleteToken datas = new ComDeleteToken(cjGlobal);
	    	datas.getComBasicParameters().setDevice_type("android");
	    	// The registration id must be read before eraseAll below, which is why the server
	    	// request is built first. Only authenticated logouts send it.
	    	datas.getComBasicParameters().setDevice_token(userPreferences.getRegistrationId());
	    	new DeletePushTokenTask().execute(datas);
		}
		
		//4. Erase user preferences
		userPreferences.eraseAll();
		cjGlobal.getDataManager().getLocalStorageManager().savePreferences(userPreferences);
	}
	
	/**
	 * Both stored values must pass validation; the placeholder string is handed to the password
	 * check. On failure only a dialog is shown and no navigation happens, so the splash stays
	 * open.
	 */
	public void doLogin(){
		//retrieve email and password from local datas
		String email = userPreferences.getLogin();
		String password = userPreferences.getPassword();
		
		//email and password are valid
		if(CredentialsUtils.validateEmail(email)
				&& CredentialsUtils.validatePassword(password, getString(R.string.PASSWORD_PLACEHOLDER))){
			//continue signIn
			new LoginAsyncTask(email, password).execute();
		}else{
			//else display message
			displayDialog(this, R.string.INVALID_EMAIL_OR_PASSWORD, R.string.OK);
		}
	}
	
	private DialogInterface.OnClickListener goToHome = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        	//go to Job search (unlogged)
        	logout(false);
			goToJobSearch();
        }
    };
    
    private DialogInterface.OnClickListener goToAndroidMarket = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
			// go to google play market
			Log.w(TAG, "GO TO ANDROID MARKET");
			// The market scheme opens this app's store listing, which is the only way out of the
			// mandatory-upgrade dialog.
			Uri uri = Uri.parse("market://details?id=com.ralrito.android");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(goToMarket);
        }
    };
	
	/*
	 * PRIVATE/PROTECTED CLASS METHODS
	 */
    private void handleOKSignIn(ComSignIn signInDatas){
    	
        //1. Store current user personal datas (uid, token)       
        ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
        // The three handleOKSignIn overloads differ only in which credential they keep. Here the
        // stored password stays, so the next launch signs in by password again.
        cjGlobal.setUser(clientUser);
        cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
        // The id is stored as a decimal string, e.g. cjid 12345 becomes "12345".
        cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
        cjGlobal.setOnline(true);

        // Same first-run setup as onCreate, repeated so a sign-in never writes into null
        // preferences.
        if(userPreferences == null){
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(getUserCountryCode().toUpperCase(Locale.US));
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}
        userPreferences.setUid(clientUser.getCjid());
        userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
        userPreferences.setLogin(clientUser.getEmail());
        // The server locale replaces the device locale only when the server returns one.
        if(clientUser.getLocale_code() != null){
        	userPreferences.setLocale_code(clientUser.getLocale_code());
        }
        //save locally user's preferences 
        cjGlobal.getDataManager().savePreferences(userPreferences);
        
        //2. Run the connected initialization
        doSignIn();
    }
    
    private void doSignIn(){
    	//Initialize everything
 		CJInit init = new CJInit();
 		// InitConnectedTask is an inner class, so it needs a CJInit instance as its outer object.
 		// It receives this activity as well as the base context.
 		CJInit.InitConnectedTask task = init.new InitConnectedTask(cjGlobal, getBaseContext(), SplashScreen.this);
 		task.execute();
    }
    
    private void handleOKSignIn(ComSignInFacebook signInDatas){
    	//1. Store current user personal datas (uid, token)       
        ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
        cjGlobal.setUser(clientUser);
        cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
        cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
        cjGlobal.setOnline(true);

        if(userPreferences == null){
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(getUserCountryCode().toUpperCase(Locale.US));
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}
        userPreferences.setUid(clientUser.getCjid());
        userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
        userPreferences.setLogin(clientUser.getEmail());
        // Blanking the password keeps the next launch off the password branch. The Facebook token
        // saved below is the one just sent, taken from the active session.
        userPreferences.setPassword("");	//Facebook : login behavior is specific
        userPreferences.setAccess_token(signInDatas.getComBasicParameters().getAccess_token());
        if(clientUser.getLocale_code() != null){
        	userPreferences.setLocale_code(clientUser.getLocale_code());
        }
        //save locally user's preferences 
        cjGlobal.getDataManager().savePreferences(userPreferences);
        
        //2. Run the connected initialization
        doSignIn();
    }
    
    private void handleOKSignIn(ComSignInGooglePlus signInDatas){
    	//1. Store current user personal datas (uid, token)       
        ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
        cjGlobal.setUser(clientUser);
        cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
        cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
        cjGlobal.setOnline(true);

        if(userPreferences == null){
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(getUserCountryCode().toUpperCase(Locale.US));
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}
        userPreferences.setUid(clientUser.getCjid());
        userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
        userPreferences.setLogin(clientUser.getEmail());
        // Same rule as for Facebook. The Google token saved is the one sent in this request.
        userPreferences.setPassword("");	//Google+ : login behavior is specific
        userPreferences.setGoogle_oAuth_token(signInDatas.getComBasicParameters().getAccess_token());
        if(clientUser.getLocale_code() != null){
        	userPreferences.setLocale_code(clientUser.getLocale_code());
        }
        //save locally user's preferences 
        cjGlobal.getDataManager().savePreferences(userPreferences);
        
        //2. Run the connected initialization
        doSignIn();
    }
    
    private String getUserCountryCode(){
    	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String country_code = telephonyManager.getNetworkCountryIso();
		
		// No network country (no SIM, airplane mode) starts the IP geolocation request. The value
		// is still returned at once, and the country from the API is saved later, when that task
		// finishes.
		if(country_code == null || country_code.equals("")){
			//failed : cannot retrieve country using SIM network info. Go to plan B
			// Send geolocationByIP request
			ComGetGeolocationByIP datas = new ComGetGeolocationByIP(cjGlobal);
	    	new GetGeolocationFromApiTask().execute(datas);
		}
		return country_code;
    }
    
    //Facebook session callback
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            Log.i(TAG, "Logged in...");
        } else if (state.isClosed()) {
            Log.i(TAG, "Logged out...");
        }
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwarding the result lets a Facebook login started from here complete its session.
	    uiHelper.onActivityResult(requestCode, resultCode, data);
	     
	}
    
    @Override
    public void onPause() {
        super.onPause();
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
        uiHelper.onSaveInstanceState(outState);
    }
	
}
