/*
 * Prepares the app's shared global state, loads saved data, optionally registers the device for
 * push messages, and then opens the right first screen. globalInit fills the CJGlobal with its
 * managers, user agent and device flags; it must run before InitConnectedTask, which reads those
 * managers. InitConnectedTask loads alerts and saved ads off the UI thread, counts new alerts, and
 * starts GCM registration when no usable registration ID is stored. It then picks a screen from
 * the tablet flag and the launching intent's extras. On devices older than Ice Cream Sandwich that
 * are registering, that screen is opened later by SendPushTokenTask, which reads the activity and
 * context that InitConnectedTask saved in this object's fields.
 */
package com.ralrito.android.init;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.jalvelia.android.common.utils.DeviceUtils;
import com.jalvelia.android.newproducts.common.comobjects.ComPushToken;
import com.jalvelia.android.newproducts.common.configs.GeneralConfig;
import com.jalvelia.android.newproducts.common.datamanagers.AlertsManager;
import com.jalvelia.android.newproducts.common.datamanagers.DataManager;
import com.jalvelia.android.newproducts.common.datamanagers.SavedAdsManager;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.global.ProductCode;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralrito.android.global.CJGlobal;
import com.ralrito.android.view.Alerts;
import com.ralrito.android.view.ConnectionProblem;
import com.ralrito.android.view.JobDetailPager;
import com.ralrito.android.view.JobResults;
import com.ralrito.android.view.JobSearch;
import com.ralrito.android.view.SplashScreen;
import com.ralrito.android.view.tablet.AlertsTablet;
import com.ralrito.android.view.tablet.JobResultsTablet;
import com.ralrito.android.view.tablet.JobSearchTablet;

import java.io.IOException;
import java.util.Locale;

/**
 * One instance holds the push state and saved activity and context that the inner tasks and the
 * market listener share, so the tasks must be created from the same instance.
 */
public class CJInit {

	private static final String TAG = "CJInit";
  
	/**
	 * Created in InitConnectedTask.onPostExecute once Play Services checks out, or lazily inside
	 * registerInBackground if still null.
	 */
	GoogleCloudMessaging gcm;
	/**
	 * Passed as the sender argument to gcm.register.
	 */
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Set only when READ_PHONE_STATE is granted; otherwise it keeps its previous value, null on a
	 * fresh instance.
	 */
	private String deviceId;
	/**
	 * Holds the stored ID from getRegistrationId, then the new ID from gcm.register;
	 * sendRegistrationIdToBackend reads this field, not a parameter.
	 */
	String regid;

	/**
	 * Null until InitConnectedTask succeeds; SendPushTokenTask uses it both to send the request
	 * and to build intents.
	 */
	private Context contextInit;
	/**
	 * Also null until that point, so goToAndroidMarket and SendPushTokenTask depend on
	 * InitConnectedTask having reached its success path.
	 */
	private Activity activityInit;

	public CJInit() {
	}

	/**
	 * Fills the global's managers only if none exist yet, but always refreshes the tablet and
	 * first-launch flags.
	 */
	public void globalInit(CJGlobal cjGlobal, Context context) {

		Log.d(TAG, "[INIT] Global init");

		//Getting device id
		int permissions = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
		// Without the permission, neither the telephony ID nor the Wi-Fi fallback is read.
		if(permissions== PackageManager.PERMISSION_GRANTED)
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// When telephony gives no ID, the Wi-Fi connection's MAC address is used instead.
			if(tm.getDeviceId()!=null)
				deviceId = tm.getDeviceId();
			else {
				WifiManager wifiMan = (WifiManager) context.getSystemService(
						Context.WIFI_SERVICE);
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				String macAddr = wifiInf.getMacAddress();
				deviceId = macAddr;
			}
		}

		//*** INIT FOR MANAGERS ***//
		if (cjGlobal.getDataManager() == null) {
			Log.d(TAG, "[init] Data manager null");
			cjGlobal.setUniverseCode("1");
			cjGlobal.setApi_url("https://mobile.api.jobsite.example:10032/");
			// The user must be set before the DataManager is built, because the next lines read it
			// back through getClientUser.
			cjGlobal.setUser(new ClientUser());
			String user_agent = constructUserAgent(context);
			cjGlobal.setUserAgent(user_agent);
			cjGlobal.setDataManager(new DataManager(context, cjGlobal.getClientUser(), "https://mobile.api.jobsite.example:10032/", "user_preferences", 19));
			// The search manager gets the same user agent string stored on the global just above.
			cjGlobal.setSearchManager(new SearchManager(cjGlobal, user_agent, null));
			cjGlobal.setSavedAdsManager(new SavedAdsManager(cjGlobal));
			cjGlobal.setAlertsManager(new AlertsManager(cjGlobal, ProductCode.JOBS));
			cjGlobal.initFiltersMaps();
			// A failure in createGson is only printed, and setup continues without stopping.
			try {
				cjGlobal.createGson();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Routing in InitConnectedTask and SendPushTokenTask branches on this flag.
		cjGlobal.setTablet(DeviceUtils.isTabletDevice(context));
		cjGlobal.setFirstLaunch(true);



	}

	/**
	 * Builds the agent from config values, the default locale and the display size; with locale
	 * en_US and a 1080 by 1920 display it ends in "-Android-<os>-en_US-1080x1920".
	 */
	private String constructUserAgent(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return "ralrito-v5.0.17-api-v3.0-" + GeneralConfig.NP_DEVICE_NAME + "-Android-"
				+ GeneralConfig.NP_OS_VERSION + "-" + Locale.getDefault() + "-"
				+ display.getWidth() + "x" + display.getHeight();
	}

	/**
	 * Runs in order: onPreExecute reads preferences on the UI thread, doInBackground loads data,
	 * and onPostExecute handles push and navigation on the UI thread.
	 */
	public class InitConnectedTask extends AsyncTask<Void, Void, Void> {

		private NPGlobal cjGlobal;
		private Context context;
		private Activity act;
		private UserPreferences userPreferences;
		/**
		 * Set only by onPreExecute; onPostExecute reads it to pick between the splash screen and
		 * normal routing.
		 */
		private boolean problemOccured = false;


		public InitConnectedTask(NPGlobal cjGlobal, Context context,
				Activity act) {
			this.cjGlobal = cjGlobal;
			this.context = context;
			this.act = act;
		}

		@Override
		protected void onPreExecute() {
			try {
				// Any exception here, including one from a global whose data manager was never set
				// by globalInit, marks the run as failed.
				this.userPreferences = cjGlobal.getDataManager()
						.getPreferences();
			} catch (Exception e) {
				// We really cannot proceed
				Log.e(TAG,
						"Fatal error in MMHome couldn't load NPGlobals");
				problemOccured = true;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Renames the worker thread, for example to
			// "com.ralrito.android.init.CJInit$InitConnectedTask-CJInit", so it can be found in
			// logs and thread dumps.
			Thread.currentThread().setName(
					getClass().getName() + "-" + TAG);

			// Both loads finish before onPostExecute runs, so the alert count below sees the
			// loaded list.
			cjGlobal.getAlertsManager().loadSynch();
			cjGlobal.getSavedAdsManager().loadSynch();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			if (problemOccured == true) {
				// On failure the splash screen is started, but the current activity is not
				// finished.
				Intent intent = new Intent(context, SplashScreen.class);
				act.startActivity(intent);
			} else {
				// Saved here so SendPushTokenTask and goToAndroidMarket can reach them after this
				// task ends.
				contextInit=context;
				activityInit=act;
				boolean isRegisteringPush = false;

				// Push setup is tried only when the global reports being online; offline,
				// isRegisteringPush stays false and navigation happens at once.
				if(cjGlobal.isOnline()) {

					if(checkPlayServices(act))
					{	
						gcm = GoogleCloudMessaging.getInstance(act);
						
						regid = getRegistrationId(act.getApplicationContext(), cjGlobal);
						
						// An empty result covers no preferences, no stored ID, or a changed app
						// version, and each starts a new registration.
						if (regid == null || regid.equals("")) {
							isRegisteringPush = true;
							registerInBackground(act, cjGlobal);
						}
					}
					else
						Log.i(TAG, "No valid Google Play Services APK found.");
				}
				// Counts alerts whose is_new is "1"; for three alerts flagged "1", "0", "1" the
				// count is 2.
				int newAlerts = 0;
				for (int i = 0; i < cjGlobal.getAlertsManager().getAlerts().size(); ++i)
					if (cjGlobal.getAlertsManager().getAlerts().get(i)
							.getIs_new().equals("1"))
						++newAlerts;
				cjGlobal.setNbAlertsNew(newAlerts);

				//We don't start an intent if we expect a push result unless the old Android version doesn't send a push result
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH || isRegisteringPush == false) {

					Intent intent;
					// Checked in order: a notification opens alerts, "save-ad" and "save-alert"
					// open results or detail screens, and anything else opens search.
					if (cjGlobal.isTablet()) {
						if (act.getIntent().getBooleanExtra("fromNotification", false)) {
							intent = new Intent(this.context, AlertsTablet.class);
							intent.putExtras(act.getIntent().getExtras());
						} else if (act.getIntent().getStringExtra("action") != null && act.getIntent().getStringExtra("action").equals("save-ad")) {
							intent = new Intent(this.context, JobResultsTablet.class);
						} else if (act.getIntent().getStringExtra("action") != null && act.getIntent().getStringExtra("action").equals("save-alert")) {
							intent = new Intent(this.context, JobResultsTablet.class);
						} else {
							intent = new Intent(this.context, JobSearchTablet.class);
						}
					} else {
						if (act.getIntent().getBooleanExtra("fromNotification", false)) {
							intent = new Intent(this.context, Alerts.class);
							intent.putExtras(act.getIntent().getExtras());
						} else if (act.getIntent().getStringExtra("action") != null && act.getIntent().getStringExtra("action").equals("save-ad")) {
							intent = new Intent(this.context, JobDetailPager.class);
						} else if (act.getIntent().getStringExtra("action") != null && act.getIntent().getStringExtra("action").equals("save-alert")) {
							intent = new Intent(this.context, JobResults.class);
						} else {
							intent = new Intent(this.context, JobSearch.class);
						}
					}

					// All of the launching intent's extras are copied over, so the target sees the
					// same action and notification values.
					Bundle bundle = act.getIntent().getExtras();
					if (bundle != null) {
						intent.putExtras(bundle);
					}
					// CLEAR_TOP together with finish below keeps this launch activity off the back
					// stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Tells the target screen that it was opened from this init flow.
					intent.putExtra("from_init", true);
					act.startActivity(intent);
					act.finish();
				}
			}
		}
	}

    /**
     * Check the device to make sure it has the Google Play Services APK.
     * Logs when the device is not supported.
     */
    private boolean checkPlayServices(Activity act) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
        // Any non-success code returns false, so push is skipped; only codes the user cannot fix
        // are logged.
        if (resultCode != ConnectionResult.SUCCESS) {

            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }
    
	/* PUSH */
	/**
	 * Gets the current registration ID for application on GCM service.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context, NPGlobal cjGlobal) {
		// Returns "" when there are no preferences, no stored ID, or the stored version differs;
		// for example a stored version 17 against a current 18 gives "".
		UserPreferences up = cjGlobal.getDataManager().getPreferences();
		String registrationId="";

		if(up!=null)
		{
			registrationId=  up.getRegistrationId();
				if (registrationId==null || registrationId.equals("")) {
					Log.i(TAG, "Registration not found.");
					return "";
				}
		}
		else
			return "";

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = up.getApp_version();
        // Throws RuntimeException if the package lookup fails, which would stop onPostExecute.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
	
	/**
	 * Does nothing without preferences, so a later start will try registering again.
	 */
	private void storeRegistrationId(Context context, String regId, NPGlobal cjGlobal) {
		Log.i(TAG, "Saving regId on app");
		UserPreferences up = cjGlobal.getDataManager().getPreferences();
		if (up == null)
			return;
		up.setRegistrationId(regId);
		
		// Storing the current versionCode with the ID lets getRegistrationId reject the ID after
		// the next version change.
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		up.setApp_version(appVersion);
		
		// Writes both fields in one save through the data manager.
		cjGlobal.getDataManager().savePreferences(up);

    }
	
	/**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            // Flag 0 asks only for basic package info, which includes versionCode.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and app versionCode in the user preferences, when there are any.
     */
    private void registerInBackground(final Activity act,final NPGlobal cjGlobal) {
        // Runs register, send and store one after another on a background thread; if register
        // throws IOException, nothing is sent or stored.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(act.getApplicationContext());
                    }
                    // The field must be assigned before sendRegistrationIdToBackend, which reads
                    // regid rather than taking it as an argument.
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    // Starts a separate SendPushTokenTask, which does its own request off the UI
                    // thread.
                    sendRegistrationIdToBackend(cjGlobal);

                    // Persist the regID - no need to register again.
                    storeRegistrationId(act.getApplicationContext(), regid, cjGlobal);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }
    /**
     * Packs the current regid with device type "android" into a ComPushToken request.
     */
    private void sendRegistrationIdToBackend(NPGlobal cjGlobal) {

		ComPushToken datas = new ComPushToken(cjGlobal);
		datas.getComBasicParameters().setDevice_type("android");
		datas.getComBasicParameters().setDevice_token(regid);

		new SendPushTokenTask().execute(datas);
    }
    
    /**
     * Sends the request in the background using contextInit, then reads the reply on the UI
     * thread. On old Android versions it also does the navigation that InitConnectedTask held
     * back.
     */
    private class SendPushTokenTask extends AsyncTask<ComPushToken, Void, ComPushToken> {

		@Override
		protected ComPushToken doInBackground(ComPushToken... params) {
			params[0].sendRequest(contextInit);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComPushToken params) {
			try {
				// readResponse reports failure through the checked exceptions caught below.
				params.readResponse();
				
				//We execute this here for compatibility to old Android phones
	            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	
	                // Needs activityInit's application to be a CJGlobal for this cast to work.
	                CJGlobal cjGlobal = (CJGlobal) activityInit.getApplication();
	
	                Intent intent;
	                if (cjGlobal.isTablet()) {
	                    if (activityInit.getIntent().getBooleanExtra("fromNotification", false)) {
	                        intent = new Intent(contextInit, AlertsTablet.class);
	                        intent.putExtras(activityInit.getIntent().getExtras());
	                    } else if (activityInit.getIntent().getStringExtra("action") != null && activityInit.getIntent().getStringExtra("action").equals("save-ad")) {
	                        intent = new Intent(contextInit, JobResultsTablet.class);
	                    } else if (activityInit.getIntent().getStringExtra("action") != null && activityInit.getIntent().getStringExtra("action").equals("save-alert")) {
	                        intent = new Intent(contextInit, JobResultsTablet.class);
	                    } else {
	                        intent = new Intent(contextInit, JobSearchTablet.class);
	                    }
	                } else {
	                    if (activityInit.getIntent().getBooleanExtra("fromNotification", false)) {
	                        intent = new Intent(contextInit, Alerts.class);
	                        intent.putExtras(activityInit.getIntent().getExtras());
	                    } else if (activityInit.getIntent().getStringExtra("action") != null && activityInit.getIntent().getStringExtra("action").equals("save-ad")) {
	                        intent = new Intent(contextInit, JobDetailPager.class);
	                    } else if (activityInit.getIntent().getStringExtra("action") != null && activityInit.getIntent().getStringExtra("action").equals("save-alert")) {
	                        intent = new Intent(contextInit, JobResults.class);
	                    } else {
	                        intent = new Intent(contextInit, JobSearch.class);
	                    }
	                }
	
	                Bundle bundle = activityInit.getIntent().getExtras();
	                if (bundle != null) {
	                    intent.putExtras(bundle);
	                }
	                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                intent.putExtra("from_init", true);
	                activityInit.startActivity(intent);
	                activityInit.finish();
	            }
			} catch (NetworkErrorException e) {
				// A network error opens the connection problem screen; activityInit is not
				// finished, and the pre-ICS navigation above does not run.
				Intent i = new Intent(contextInit, ConnectionProblem.class);
				activityInit.startActivity(i);
				
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
			} catch (DatabaseMaintenanceException e) {
				
			} catch (AndroidException e) {
				
			}

		}
		
	}

	/**
	 * Opens the market page for this package with ACTION_VIEW, so activityInit must already be set
	 * by InitConnectedTask.
	 */
	protected DialogInterface.OnClickListener goToAndroidMarket = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.w(TAG, "GO TO ANDROID MARKET");

            Uri marketUri;
            marketUri = Uri.parse("market://details?id=com.ralrito.android");

            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            activityInit.startActivity(marketIntent);
        }
    };

}
