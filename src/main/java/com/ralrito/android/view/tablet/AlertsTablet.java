/*
 * Lists the signed-in user's alerts, fetched again from the server on each resume, and lets the
 * user open or delete them. ListAlertsTask stores the fetched alerts in the application's alerts
 * manager together with a hash from hashOf keys to cjids, and displayAlerts rebinds the list to
 * the manager's alerts. A tap sends UpdateAlertTask to mark the alert read and launches its search
 * at once, without waiting for the reply. A confirmed delete runs DeleteAlertTask, which drops the
 * alert from the manager's hash and the adaptor, then recounts new alerts. The new-alert count in
 * cjGlobal is decremented when a new alert is opened and recomputed after a delete.
 */
package com.ralrito.android.view.tablet;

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
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.comobjects.ComDeleteAlert;
import com.jalvelia.android.newproducts.common.comobjects.ComGetAlerts;
import com.jalvelia.android.newproducts.common.comobjects.ComUpdateAlert;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientUserAlert;
import com.ralrito.android.R;
import com.ralrito.android.datamanager.IntegrityChecker;
import com.ralrito.android.global.CJGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * The tablet twin of Alerts (CJInit opens it after a notification, the action-bar menu otherwise): the user's
 * alerts, new ones marked; a tap marks the alert read and opens its results, the delete icon of a row deletes
 * the alert after a confirmation. Signed out, the sign-in choices (LoginNewTablet, Facebook, Google).
 */
public class AlertsTablet extends LoginActivityTablet {

	private static final String TAG = "AlertsTablet";

	private CJGlobal cjGlobal;
	private ListView lv;
	private RelativeLayout noAlertsLayout;
	private AlertsListAdaptor adaptor;
	/**
	 * Starts empty so the adaptor built in onCreate has a list before the first fetch.
	 * displayAlerts later points it at the manager's list.
	 */
	private List<ClientUserAlert> alerts = new ArrayList<ClientUserAlert>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.alerts);

		cjGlobal = (CJGlobal) getApplication();

		// The views, list and listeners are wired only when the integrity check passes. onResume
		// repeats the check before fetching.
		if (IntegrityChecker.checkSystem(this, this)) {
			((TextView) findViewById(R.id.image_no_alerts)).setTypeface(iconFont);
			((TextView) findViewById(R.id.image_not_logged)).setTypeface(iconFont);
			noAlertsLayout = (RelativeLayout) findViewById(R.id.noAlertsLayout);

			// When isOnline is false, the sign-in layout is shown over the list. onResume then
			// skips the fetch, so the list stays empty.
			if (!cjGlobal.isOnline()) {
				findViewById(R.id.notLoggedLayout).setVisibility(View.VISIBLE);
			}
			initLoginViews();

			lv = (ListView) findViewById(R.id.listAlerts);
			adaptor = new AlertsListAdaptor(this, alerts);
			lv.setAdapter(adaptor);
			lv.setOnItemClickListener(openAlert);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		cjGlobal.setFacebookLoginActivity(NPGlobal.FacebookLogin.LOGIN);
		// The alerts are read again on every return (a tap marks one read on the server).
		if (IntegrityChecker.checkSystem(this, this)) {
			if (cjGlobal.isOnline()) {
				new ListAlertsTask().execute();
			}
		}
	}

	private void initLoginViews() {
		((Button) findViewById(R.id.button_create_account)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AlertsTablet.this, LoginNewTablet.class));
			}
		});

		findViewById(R.id.signin_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AlertsTablet.this, LoginNewTablet.class);
				// The toSignin extra is what separates this entry from the create-account button,
				// which opens LoginNewTablet with no extras.
				i.putExtra("toSignin", true);
				startActivity(i);
			}
		});

		initFacebookLogin();
		initGoogleLogin();
	}

	/**
	 * Lists the alerts the alerts manager holds, or says there are none.
	 */
	private void displayAlerts() {
		alerts = cjGlobal.getAlertsManager().getAlerts();
		// The adaptor works on the manager's list, so a delete removes the alert from both.
		adaptor = new AlertsListAdaptor(this, alerts);
		lv.setAdapter(adaptor);
		noAlertsLayout.setVisibility(alerts.size() > 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * The key of an alert in the alerts manager's hash: search__location_cjid__period__type, a missing code
	 * written "null" (as the phone's Alerts builds it).
	 */
	private static String hashOf(ClientUserAlert alert) {
		// Example: search "nurse", location_cjid 42, no period code and type code "FT" give
		// "nurse__42__null__FT". String concatenation also writes a null search or location as
		// "null".
		return alert.getSearch() + "__" + alert.getLocation_cjid()
				+ "__" + (alert.getContract_period_code() != null ? alert.getContract_period_code() : "null")
				+ "__" + (alert.getContract_type_code() != null ? alert.getContract_type_code() : "null");
	}

	private void countNewAlerts() {
		int newAlerts = 0;
		for (int i = 0; i < alerts.size(); i++) {
			// The constant-first equals treats a null is_new as not new instead of throwing.
			if ("1".equals(alerts.get(i).getIs_new())) {
				newAlerts++;
			}
		}
		// Overwrites the global count instead of adjusting it, so it always matches the current
		// list.
		cjGlobal.setNbAlertsNew(newAlerts);
	}

	/**
	 * Marks the alert read on the server and opens the results of its search.
	 */
	private AdapterView.OnItemClickListener openAlert = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ClientUserAlert alert = adaptor.getItem(position);

			ComUpdateAlert datas = new ComUpdateAlert(cjGlobal);
			datas.getComBasicParameters().setIs_new("0");
			datas.getComBasicParameters().setAlert_cjid(String.valueOf(alert.getCjid()));
			// Passes the alert's is_new as it is at tap time, so the count drops only when a new
			// alert is opened. Example: a count of 3 becomes 2 after a new alert is opened, and
			// stays 3 after a read one.
			new UpdateAlertTask(alert.getIs_new()).execute(datas);

			// The search is launched right away. The read mark is confirmed later by
			// UpdateAlertTask, and the list shows it after the fetch on the next resume.
			launchSearch(alert.getSearch(), alert.getLocation_search(), alert.getContract_period_code(),
					alert.getContract_type_code());
		}
	};

	private View.OnClickListener deleteAlert = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row position comes from the tag that getView sets on the delete icon on each
			// bind.
			final ClientUserAlert alert = adaptor.getItem((Integer) v.getTag());

			new AlertDialog.Builder(AlertsTablet.this)
					.setMessage(getString(R.string.DELETE_THIS_ALERT))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							ComDeleteAlert datas = new ComDeleteAlert(cjGlobal);
							datas.getComBasicParameters().setAlert_cjid(String.valueOf(alert.getCjid()));
							// The alert is captured when the icon is tapped, so the task deletes
							// that object whatever happens to the list meanwhile.
							new DeleteAlertTask(alert).execute(datas);
							dialog.cancel();
						}
					})
					.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.create().show();
		}
	};

	private class UpdateAlertTask extends AsyncTask<ComUpdateAlert, Void, ComUpdateAlert> {
		private String isNew;

		UpdateAlertTask(String isNew) {
			this.isNew = isNew;
		}

		@Override
		protected ComUpdateAlert doInBackground(ComUpdateAlert... params) {
			params[0].sendRequest(AlertsTablet.this);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComUpdateAlert params) {
			try {
				params.readResponse();
				Log.d(TAG, "[UPDATE_ALERT] Ok! ");
				if ("1".equals(isNew)) {
					// The count is decremented only after the server confirms the update. A failed
					// request leaves the count unchanged and shows the request error.
					cjGlobal.setNbAlertsNew(cjGlobal.getNbAlertsNew() - 1);
				}
			} catch (AndroidException e) {
				showRequestError(e);
			}
		}
	}

	/**
	 * Deletes an alert on the server, then from the alerts manager and the list.
	 */
	private class DeleteAlertTask extends AsyncTask<ComDeleteAlert, Void, ComDeleteAlert> {
		private ClientUserAlert alert;

		DeleteAlertTask(ClientUserAlert alert) {
			this.alert = alert;
		}

		@Override
		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {}
		}

		@Override
		protected ComDeleteAlert doInBackground(ComDeleteAlert... params) {
			params[0].sendRequest(AlertsTablet.this);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComDeleteAlert params) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {}

			try {
				params.readResponse();
				Log.d(TAG, "[DELETE_ALERT] Ok! ");
				// The key must be built exactly as in ListAlertsTask, or this removal misses the
				// entry stored there.
				cjGlobal.getAlertsManager().removeAlert(hashOf(alert));
				// ArrayAdapter removes from the list it was built on, which is the one alerts
				// refers to. That is why the size check below sees the deletion.
				adaptor.remove(alert);
				if (alerts.size() == 0) {
					noAlertsLayout.setVisibility(View.VISIBLE);
				}
				// Recounts from scratch rather than decrementing, since the deleted alert may or
				// may not have been new.
				countNewAlerts();
			} catch (AndroidException e) {
				showRequestError(e);
			}
		}
	}

	private class ListAlertsTask extends AsyncTask<Void, Void, ComGetAlerts> {

		@Override
		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {}
		}

		@Override
		protected ComGetAlerts doInBackground(Void... v) {
			ComGetAlerts datas = new ComGetAlerts(cjGlobal);
			datas.sendRequest(AlertsTablet.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComGetAlerts datas) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {}

			try {
				datas.readResponse();

				List<ClientUserAlert> results = datas.getComBasicResponse().getResponse().getResults();
				// The manager's list is replaced, and its hash is cleared and refilled. Both then
				// mirror exactly the fetched results, with no keys left over from earlier fetches.
				cjGlobal.getAlertsManager().setAlerts(results);
				cjGlobal.getAlertsManager().getHashAlerts().clear();
				for (int i = 0; i < results.size(); i++) {
					cjGlobal.getAlertsManager().getHashAlerts().put(hashOf(results.get(i)), results.get(i).getCjid());
				}

				displayAlerts();
			} catch (AndroidException e) {
				showRequestError(e);
			}
		}
	}

	static class ViewHolder {
		TextView alert_display;
		TextView alert_display_location;
		TextView is_new;
		TextView delete;
		TextView arrow;
	}

	/**
	 * The rows (alert_content): the search, the location with the contract filters, the new mark, and the delete
	 * icon.
	 */
	private class AlertsListAdaptor extends ArrayAdapter<ClientUserAlert> {

		private LayoutInflater mInflater;

		AlertsListAdaptor(Context context, List<ClientUserAlert> items) {
			super(context, R.layout.alert_content, items);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. Child lookups happen once per inflated view, and a recycled view
			// gets its holder back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.alert_content, parent, false);
				holder = new ViewHolder();
				holder.alert_display = (TextView) convertView.findViewById(R.id.alert_display);
				holder.alert_display_location = (TextView) convertView.findViewById(R.id.alert_display_location);
				holder.is_new = (TextView) convertView.findViewById(R.id.alert_new);
				holder.delete = (TextView) convertView.findViewById(R.id.delete_icon);
				holder.arrow = (TextView) convertView.findViewById(R.id.arrow_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.delete.setTypeface(iconFont);
			holder.arrow.setTypeface(iconFont);
			holder.delete.setVisibility(View.VISIBLE);
			// The position tag is reset on every bind because a recycled icon may previously have
			// belonged to another row.
			holder.delete.setTag(Integer.valueOf(position));
			holder.delete.setOnClickListener(deleteAlert);

			ClientUserAlert alert = getItem(position);

			String filters = "";
			if (alert.getContract_period_code() != null && !alert.getContract_period_code().equals("")) {
				// Each present contract code is turned into its display name and appended after a
				// comma. Example: a location with both codes set shows as "location, periodName,
				// typeName".
				filters = filters + ", " + cjGlobal.getCodeToContractPeriod().get(alert.getContract_period_code());
			}
			if (alert.getContract_type_code() != null && !alert.getContract_type_code().equals("")) {
				filters = filters + ", " + cjGlobal.getCodeToContractType().get(alert.getContract_type_code());
			}

			String search = alert.getSearch();
			String location = alert.getLocation_search();
			if (search != null && !search.equals("")) {
				holder.alert_display.setText(search);
			} else {
				// An alert with no search text is shown with the any-jobs label.
				holder.alert_display.setText(R.string.RECENT_SEARCHES_ANY_JOBS);
			}
			if (location != null && !location.equals("")) {
				holder.alert_display_location.setVisibility(View.VISIBLE);
				holder.alert_display_location.setText(location + filters);
			} else {
				// Without a location the whole second line is hidden, including the contract
				// filters built above.
				holder.alert_display_location.setVisibility(View.GONE);
			}

			holder.is_new.setVisibility("1".equals(alert.getIs_new()) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
