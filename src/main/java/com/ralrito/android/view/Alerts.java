/*
 * Shows the user's saved search alerts in a list, lets a tap on a row start a job search from that
 * alert, and lets the user delete alerts in an edit mode. Each resume while online starts
 * ListAlertsTask. It stores the server's alerts in the application's alerts manager, rebuilds the
 * manager's key-to-id map, and calls displayAlerts, which puts a new adapter over that list.
 * Tapping a row starts UpdateAlertTask to clear the alert's new flag and fills the shared current
 * search before opening the results screen. The editMode flag is shared by the edit button,
 * onBackPressed, getView and DeleteAlertTask, and each must keep the header buttons and the row
 * click listener in step with it.
 */
package com.ralrito.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.newproducts.common.comobjects.ComDeleteAlert;
import com.jalvelia.android.newproducts.common.comobjects.ComGetAlerts;
import com.jalvelia.android.newproducts.common.comobjects.ComUpdateAlert;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientUserAlert;
import com.facebook.FacebookException;
import com.facebook.widget.LoginButton;
import com.ralrito.android.R;
import com.ralrito.android.datamanager.IntegrityChecker;
import com.ralrito.android.global.CJGlobal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class Alerts extends LoginActivity {

	private static final String TAG = "Alerts";
	private ListView lv;
	private RelativeLayout noAlertsLayout;
	private AlertsListAdaptor adaptor;
	/**
	 * Starts empty and is replaced by the alerts manager's list in displayAlerts and
	 * DeleteAlertTask; launchSearch reads rows from it by position.
	 */
	private List<ClientUserAlert> alerts = new ArrayList<ClientUserAlert>();
	/**
	 * Holds this activity so the anonymous listeners and tasks can pass it to IntegrityChecker and
	 * to new adapters.
	 */
	private Activity currentActivity;

	/**
	 * True while rows show delete icons instead of arrows; getView reads it on each bind, so each
	 * change must be followed by notifyDataSetChanged for rows to redraw.
	 */
	private boolean editMode = false;
	private CJGlobal cjGlobal;
	private UserPreferences userPreferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.alerts);
		selectRowMenu(R.id.menuAlerts);

		cjGlobal = (CJGlobal) getApplication();
		currentActivity = this;

		// Preferences and views are set up only when IntegrityChecker.checkSystem returns true.
		if (IntegrityChecker.checkSystem(currentActivity, this)) {
			userPreferences = cjGlobal.getDataManager().getLocalStorageManager().getPreferences();
			// With no stored preferences, defaults come from the device locale, e.g. a default
			// locale en_GB gives locale code "en_GB". The country code is upper-cased with fixed
			// UK rules so the result does not depend on the device's own case mapping, and the
			// defaults are saved so later reads find them.
			if (userPreferences == null) {

				userPreferences = new UserPreferences();
				userPreferences.setLocale_code(Locale.getDefault().toString());
				userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.UK));
				cjGlobal.getDataManager().savePreferences(userPreferences);
			}
			getAndDisplayViews();
			initLoginViews();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		selectRowMenu(R.id.menuAlerts);
		cjGlobal.setFacebookLoginActivity(NPGlobal.FacebookLogin.LOGIN);
		if (IntegrityChecker.checkSystem(currentActivity, this)) {

			// The list is fetched again on every resume, so alerts changed on other screens appear
			// on return; when offline nothing is fetched.
			if (cjGlobal.isOnline()) {
				new ListAlertsTask().execute();
			}
		}
	}

	/**
	 * Sets up the header, the offline view, the edit button and the list; the edit button stays
	 * hidden until displayAlerts finds at least one alert.
	 */
	private void getAndDisplayViews() {

		((TextView) findViewById(android.R.id.title)).setText(R.string.SAVED_ALERTS);
		((TextView) findViewById(android.R.id.title)).setVisibility(View.GONE);

		((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.rightButton_edit_font)).setTypeface(iconfont);
		((TextView) findViewById(R.id.image_not_logged)).setTypeface(iconfont);
		noAlertsLayout = ((RelativeLayout) findViewById(R.id.noAlertsLayout));
		// When offline, the not-logged view holding the login buttons wired in initLoginViews is
		// shown with the title.
		if (!cjGlobal.isOnline()) {
			((ScrollView) findViewById(R.id.notLoggedView)).setVisibility(View.VISIBLE);
			((TextView) findViewById(android.R.id.title)).setVisibility(View.VISIBLE);
		}

		final RelativeLayout edit_button = ((RelativeLayout) findViewById(R.id.rightButton_edit));
		edit_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering edit mode hides the edit button and the new-alerts notification, swaps
				// the menu icon for a back icon and detaches the row click listener, so a tap
				// cannot start a search while rows show delete icons.
				if (!editMode) {
					editMode = true;

					((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.GONE);
					lv.setOnItemClickListener(null);
					((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);
					((RelativeLayout) findViewById(R.id.notif)).setVisibility(View.GONE);

					((RelativeLayout) findViewById(R.id.leftButton)).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							// Leaving edit mode through the back icon restores the same state that
							// onBackPressed restores, so the two blocks must be changed together.
							editMode = false;
							((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.VISIBLE);

							((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.leftButton)).setOnClickListener(new SlidingMenuButton());

							// The notification is shown again only while the application's
							// new-alert count is above zero.
							if (cjGlobal.getNbAlertsNew() > 0) {
								((RelativeLayout) findViewById(R.id.notif)).setVisibility(View.VISIBLE);
							}
							lv.setOnItemClickListener(launchSearch);
							adaptor.notifyDataSetChanged();
						}
					});
				
				}
				// Redraws the rows so getView swaps arrows for delete icons.
				adaptor.notifyDataSetChanged();
			}
		});
		// The edit listener above reads lv and adaptor only when clicked, which is after these
		// assignments.
		lv = (ListView) findViewById(android.R.id.list);
		// Until ListAlertsTask completes, the adapter is over the empty initial list.
		adaptor = new AlertsListAdaptor(this, R.layout.alert_content, alerts);
		lv.setOnItemClickListener(launchSearch);
		lv.setAdapter(adaptor);

	}

	public void initLoginViews() {
		Button register = (Button) findViewById(R.id.button_create_account);
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Alerts.this, Register.class);
				startActivity(i);
			}
		});

		RelativeLayout signin = (RelativeLayout) findViewById(R.id.signin_layout);
		signin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Alerts.this, SignIn.class);
				startActivity(i);
			}
		});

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
		// set permission list, email included
		authButton.setReadPermissions(Arrays.asList("public_profile", "email"));
		authButton.setSessionStatusCallback(callbackFacebook);
		
		
		// Button click listener
		RelativeLayout googleButton = (RelativeLayout) findViewById(R.id.google_signin);
		googleButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// The click is ignored while the Google client is already connecting, so repeated
				// taps do not start a second sign-in resolution.
				if (v.getId() == R.id.google_signin && !mGoogleApiClient.isConnecting()) {
					mSignInClicked = true;
					resolveSignInError();
				}
			}
		});
	}

	/**
	 * Called by ListAlertsTask after the manager has been filled. The activity's list is replaced
	 * by the manager's list and a new adapter is built over that same list, so the adapter and
	 * launchSearch read the same rows.
	 */
	public void displayAlerts() {
		((TextView) findViewById(android.R.id.title)).setVisibility(View.VISIBLE);

		alerts = cjGlobal.getAlertsManager().getAlerts();
		Log.d(TAG, "[ALERTS MANAGER] is logged? : " + cjGlobal.getAlertsManager().isLoaded());
		Log.d(TAG, "NUMBER OF ALERTS SAVED  " + cjGlobal.getAlertsManager().getAlerts().size());

		// With at least one alert, the empty-state layout is hidden and the edit button shown.
		if (alerts.size() > 0) {
			noAlertsLayout.setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.VISIBLE);
			adaptor = new AlertsListAdaptor(currentActivity, R.layout.alert_content, alerts);
			lv.setAdapter(adaptor);
		} else {
			noAlertsLayout.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.GONE);
			// The rows of an earlier list are dropped too, so no stale row can be tapped.
			adaptor = new AlertsListAdaptor(currentActivity, R.layout.alert_content, alerts);
			lv.setAdapter(adaptor);

		}
	}

	@Override
	public void onBackPressed() {
		// In edit mode, back only leaves edit mode and restores the header and the row click
		// listener; otherwise the activity finishes.
		if (editMode) {
			editMode = false;
			((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.leftButton)).setOnClickListener(new SlidingMenuButton());

			if (cjGlobal.getNbAlertsNew() > 0) {
				((RelativeLayout) findViewById(R.id.notif)).setVisibility(View.VISIBLE);
			}

			lv.setOnItemClickListener(launchSearch);
			adaptor.notifyDataSetChanged();

		} else {
			finish();
		}
	}

	/**
	 * A tap both marks the alert as read on the server and starts a search from it. The update
	 * task runs in the background and does not hold back the results screen.
	 */
	AdapterView.OnItemClickListener launchSearch = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

			ComUpdateAlert datas = new ComUpdateAlert(cjGlobal);
			datas.getComBasicParameters().setIs_new("0");
			datas.getComBasicParameters().setAlert_cjid(String.valueOf(alerts.get(position).getCjid()));
			// The row's old is_new value is passed so onPostExecute lowers the new-alert count
			// only for an alert that was new, e.g. is_new "1" with a count of 3 leaves 2.
			new UpdateAlertTask(alerts.get(position).getIs_new()).execute(datas);

			ClientUserAlert alert = adaptor.getItem(position);

			/** Set the keyword, and the localisation **/
			cjGlobal.getSearchManager().resetSearch();
			// The search is reset first, so for an alert without contract codes those filters keep
			// their reset values instead of ones from an earlier search.
			cjGlobal.getSearchManager().getCurrent_search().setKeywords(alert.getSearch());
			cjGlobal.getSearchManager().getCurrent_search().setLocation_string(alert.getLocation_search());

			if (alert.getContract_period_code() != null) {
				cjGlobal.getSearchManager().getCurrent_search().setContract_period_code(alert.getContract_period_code());
			}
			if (alert.getContract_type_code() != null) {
				cjGlobal.getSearchManager().getCurrent_search().setContract_type_code(alert.getContract_type_code());
			}

			// Same fallback as in onCreate, in case the preferences are missing when a row is
			// tapped.
			UserPreferences userPreferences = cjGlobal.getDataManager().getLocalStorageManager().getPreferences();
			if (userPreferences == null) {
				userPreferences = new UserPreferences();
				userPreferences.setLocale_code(Locale.getDefault().toString());
				userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.UK));
				cjGlobal.getDataManager().savePreferences(userPreferences);

			}

			cjGlobal.getSearchManager().getCurrent_search().setLocale_code(userPreferences.getLocale_code());
			cjGlobal.getSearchManager().getCurrent_search().setUser_country_code(userPreferences.getUser_country_code());
			// Country and language come from the device locale, apart from the user country code
			// kept in preferences.
			cjGlobal.getSearchManager().getCurrent_search().setCountry_code(Locale.getDefault().getCountry());
			cjGlobal.getSearchManager().getCurrent_search().setLanguage_code(Locale.getDefault().getLanguage());
			cjGlobal.getSearchManager().getCurrent_search().setLanguage_boost(Locale.getDefault().getLanguage());
			cjGlobal.getSearchManager().getCurrent_search().setDevice_locale_code(Locale.getDefault().toString());

			Intent i = new Intent(Alerts.this, JobResults.class);
			startActivity(i);
		}
	};

	/**
	 * Sends the read-flag update off the UI thread, then adjusts the new-alert count and badge.
	 */
	protected class UpdateAlertTask extends AsyncTask<ComUpdateAlert, Void, ComUpdateAlert> {
		private String isNew;

		public UpdateAlertTask(String isNew) {
			super();
			this.isNew = isNew;
		}

		@Override
		protected void onPreExecute() {
			// Any exception from showing the waiting dialog is ignored so the request still runs.
			try {
				waitingDialog.show();
			} catch (Exception e) {

			}
		}

		@Override
		protected ComUpdateAlert doInBackground(ComUpdateAlert... params) {
			// sendRequest runs on the background thread; readResponse runs later on the UI thread,
			// where the exception it throws chooses the error screen or dialog.
			params[0].sendRequest(Alerts.this);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComUpdateAlert params) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {

			}

			try {
				params.readResponse();
				Log.d(TAG, "[UPDATE_ALERT] " + "Ok! ");

				// Only an alert that was new before the tap lowers the count.
				if (isNew.equals("1")) {
					int nbAlertsNew = cjGlobal.getNbAlertsNew();
					cjGlobal.setNbAlertsNew(nbAlertsNew - 1);
				}
				updateAlertsBadge();

			} catch (NetworkErrorException e) {
				// A network error opens the connection-problem screen instead of a dialog.
				Intent i = new Intent(Alerts.this, ConnectionProblem.class);
				startActivity(i);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				// The confirm action goToAndroidMarket sends the user to the store to upgrade.
				CommonDialogActivity.displayDialogWithConfirm(Alerts.this, R.string.UPGRADE_MANDATORY,
						R.string.OK, goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				// execute the method to handle the exceptions
				e.execute();
				// displays a popup with an OK confirmation
				displayDialog(Alerts.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				// execute the method to handle the exceptions
				e.execute();
				// displays a popup with an OK confirmation
				displayDialog(Alerts.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	/**
	 * Deletes an alert on the server, then removes it from the alerts manager and the list.
	 */
	protected class DeleteAlertTask extends AsyncTask<ComDeleteAlert, Void, ComDeleteAlert> {
		int position = -1;
		/**
		 * The key the alerts manager uses for this alert, built in getView in the same form as in
		 * ListAlertsTask.
		 */
		String search = "";
		/**
		 * The row object that is removed from the adapter once the server confirms the delete.
		 */
		ClientUserAlert alert;

		DeleteAlertTask(int position, String search, ClientUserAlert alert) {
			this.position = position;
			this.search = search;
			this.alert = alert;
		}

		@Override
		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {

			}
		}

		@Override
		protected ComDeleteAlert doInBackground(ComDeleteAlert... params) {
			params[0].sendRequest(Alerts.this);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComDeleteAlert params) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {

			}

			try {
				params.readResponse();
				Log.d(TAG, "[DELETE_ALERT] " + "Ok! ");
				// The manager entry is removed by key, the activity list is read again, and the
				// row object is removed from the adapter's list.
				cjGlobal.getAlertsManager().removeAlert(search);
				alerts = cjGlobal.getAlertsManager().getAlerts();
				adaptor.remove(alert);

				// When the last alert is gone, edit mode is left and the empty-state layout is
				// shown, because no row remains to be edited.
				if (alerts.size() == 0) {
					noAlertsLayout.setVisibility(View.VISIBLE);

					((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.GONE);
					editMode = false;
					((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.GONE);
					((RelativeLayout) findViewById(R.id.leftButton)).setOnClickListener(new SlidingMenuButton());
					adaptor.notifyDataSetChanged();
				}
				adaptor.notifyDataSetChanged();
				// The new-alert count is recomputed after the delete, and the notification is
				// hidden.
				countNewAlerts();
				((RelativeLayout) findViewById(R.id.notif)).setVisibility(View.GONE);

			} catch (NetworkErrorException e) {
				Intent i = new Intent(Alerts.this, ConnectionProblem.class);
				startActivity(i);
			} catch (DatabaseMaintenanceException e) {
				// execute the method to handle the exceptions
				e.execute();
				// displays a popup with an OK confirmation
				displayDialog(Alerts.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				// execute the method to handle the exceptions
				e.execute();
				// displays a popup with an OK confirmation
				displayDialog(Alerts.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	/**
	 * Row child views cached as the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView alert_display;
		TextView alert_display_location;
		TextView is_new;
		TextView delete;
		TextView arrow;
	}

	/**
	 * Its add, addAll, remove and clear change the given list directly and do not call the
	 * ArrayAdapter versions, so callers call notifyDataSetChanged themselves; add and remove
	 * ignore null.
	 */
	private class AlertsListAdaptor extends ArrayAdapter<ClientUserAlert> {

		private LayoutInflater mInflater;
		private List<ClientUserAlert> alerts;

		public AlertsListAdaptor(Context context, int textViewResourceId, List<ClientUserAlert> items) {
			super(context, textViewResourceId, items);
			this.mInflater = LayoutInflater.from(context);
			this.alerts = items;
		}

		@Override
		public void add(ClientUserAlert object) {
			if (object != null) {
				alerts.add(object);
			}
		}

		@Override
		public void addAll(Collection<? extends ClientUserAlert> objects) {
			Log.d(TAG, "addAll before : " + alerts.size());
			if (objects != null) {
				alerts.addAll(objects);
			}
			Log.d(TAG, "addAll after : " + alerts.size());
		}

		@Override
		public void remove(ClientUserAlert object) {
			if (object != null) {
				alerts.remove(object);
			}
		}

		@Override
		public void clear() {
			alerts.clear();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls to findViewById() on each row

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.alert_content, null);

				holder = new ViewHolder();
				holder.alert_display = (TextView) convertView.findViewById(R.id.alert_display);
				holder.alert_display_location = (TextView) convertView.findViewById(R.id.alert_display_location);
				holder.is_new = (TextView) convertView.findViewById(R.id.alert_new);
				holder.delete = (TextView) convertView.findViewById(R.id.delete_icon);
				holder.arrow = (TextView) convertView.findViewById(R.id.arrow_right);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon font is applied on every bind, for new and recycled rows alike.
			holder.delete.setTypeface(iconfont);
			holder.arrow.setTypeface(iconfont);

			if (editMode) {
				holder.arrow.setVisibility(View.GONE);
				holder.delete.setVisibility(View.VISIBLE);

				// A new listener is attached on each bind and captures this bind's position, so a
				// recycled row view deletes the alert it now shows.
				holder.delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Alerts.this);

						alertDialogBuilder.setMessage(getString(R.string.DELETE_THIS_ALERT)).setCancelable(false)
								.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {

										// Builds the same key ListAlertsTask stores: search,
										// location id, period and type joined by "__", with "null"
										// for a missing code. E.g. search "nurse", location id 12,
										// period "FT" and no type give "nurse__12__FT__null".
										int alert_cjid = alerts.get(position).getCjid();

										String hash = alerts.get(position).getSearch() + "__" + alerts.get(position).getLocation_cjid();

										if (alerts.get(position).getContract_period_code() != null) {
											hash = hash + "__" + alerts.get(position).getContract_period_code();
										} else {
											hash = hash + "__null";
										}
										if (alerts.get(position).getContract_type_code() != null) {
											hash = hash + "__" + alerts.get(position).getContract_type_code();
										} else {
											hash = hash + "__null";
										}
										ComDeleteAlert datas = new ComDeleteAlert(cjGlobal);
										datas.getComBasicParameters().setAlert_cjid(String.valueOf(alert_cjid));
										
										// The position, key and row object are passed so
										// onPostExecute can update the manager and the adapter.
										new DeleteAlertTask(position, hash, alerts.get(position)).execute(datas);

										dialog.cancel();
									}
								}).setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});

						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();

						// show it
						alertDialog.show();
					}

				});
			} else {
				holder.arrow.setVisibility(View.VISIBLE);
				holder.delete.setVisibility(View.GONE);
			}

			ClientUserAlert alert = alerts.get(position);

			// Each non-empty contract code adds ", " and its label from the global code maps, e.g.
			// location "Paris" with period label "Full time" shows "Paris, Full time".
			String filters = "";

			/** Display filters under the location **/

			// if the period is not empty, we add its label to the filters
			if (alert.getContract_period_code() != null && !alert.getContract_period_code().equals("")) {
				filters = filters + ", " + cjGlobal.getCodeToContractPeriod().get(alert.getContract_period_code());
			}
			// if the type is not empty, we add its label to the filters
			if (alert.getContract_type_code() != null && !alert.getContract_type_code().equals("")) {
				filters = filters + ", " + cjGlobal.getCodeToContractType().get(alert.getContract_type_code());
			}

			String search = alert.getSearch();
			String location = alert.getLocation_search();

			// Search and location filled: both lines are shown. Search only: the location line is
			// hidden so the search text sits centred.
			if ((search != null && !search.equals("")) && (location != null && !location.equals(""))) {
				holder.alert_display.setText(search);
				holder.alert_display_location.setVisibility(View.VISIBLE);
				holder.alert_display_location.setText(location + filters);
			} else if ((search != null && !search.equals(""))) {
				holder.alert_display.setText(search);

				// if no location we hide the location field to have a center
				// display
				holder.alert_display_location.setVisibility(View.GONE);

			} else {
				// With no search text, a generic label is shown and the location line stays
				// visible, even when the location is empty or missing.
				holder.alert_display.setText(R.string.RECENT_SEARCHES_ANY_JOBS);
				holder.alert_display_location.setVisibility(View.VISIBLE);
				holder.alert_display_location.setText((location == null ? "" : location) + filters);
			}

			// The new marker is hidden in edit mode, so only the delete icon shows beside the
			// text.
			if (alert.getIs_new().equals("1") && !editMode) {
				holder.is_new.setVisibility(View.VISIBLE);

			} else {
				holder.is_new.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Fetches all the user's alerts, then replaces the manager's list and rebuilds its key map
	 * before the list is displayed.
	 */
	private class ListAlertsTask extends AsyncTask<Void, Void, ComGetAlerts> {

		@Override
		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {

			}
		}

		@Override
		protected ComGetAlerts doInBackground(Void... v) {

			ComGetAlerts datas = new ComGetAlerts(cjGlobal);
			datas.sendRequest(Alerts.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComGetAlerts datas) {
			// dismiss the wait dialog
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {

			}
			// read the response from the API
			try {
				datas.readResponse();

				// This list becomes the manager's list, which displayAlerts then reads back and
				// shows.
				List<ClientUserAlert> alerts = datas.getComBasicResponse().getResponse().getResults();

				cjGlobal.getAlertsManager().setAlerts(alerts);

				/*
				 * hash for avoid duplicate alerts already save note that the
				 * hash value will be hash_value = alert_search + "__"+
				 * alert_location_cjid + "__" + contract_period +"__" +
				 * contract_type
				 */
				cjGlobal.getAlertsManager().getHashAlerts().clear();

				// Each alert's key maps to its cjid; if two alerts share a key, the map keeps the
				// cjid of the later one.
				for ( int i = 0 ; i < alerts.size() ; i++) {
					String hash = alerts.get(i).getSearch() + "__" + alerts.get(i).getLocation_cjid();

					if (alerts.get(i).getContract_period_code() != null) {
						hash = hash + "__" + alerts.get(i).getContract_period_code();
					} else {
						hash = hash + "__null";
					}
					if (alerts.get(i).getContract_type_code() != null) {
						hash = hash + "__" + alerts.get(i).getContract_type_code();
					} else {
						hash = hash + "__null";
					}
					cjGlobal.getAlertsManager().getHashAlerts().put(hash, alerts.get(i).getCjid());
				}

				// display the saved alerts
				displayAlerts();

			} catch (NetworkErrorException e) {
				// A network error opens the connection-problem screen, and the list keeps the rows
				// it showed before.
				Intent i = new Intent(Alerts.this, ConnectionProblem.class);
				startActivity(i);
			} catch (DatabaseMaintenanceException e) {
				// execute the method to handle the exceptions
				e.execute();
				// displays a popup with an OK confirmation
				displayDialog(Alerts.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				// displays a popup with an OK confirmation
				displayDialog(Alerts.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}

		}
	}

}
