package com.ralrito.android.view.tablet;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;
import com.ralrito.android.R;
import com.ralrito.android.view.UserCountry;

/**
 * Base of the tablet screens: the screen's layout under the native action bar, whose custom view
 * holds the search fields (headerSearchLayout: what, where, search button) and the screen title
 * (activityTitle); the action-bar menu opens the alerts, saved jobs and about screens. A search from
 * the action bar fills the search manager's current search, then opens JobResultsTablet, which runs it.
 */
public class TabletActivity extends CommonDialogActivityTablet {

	private static final String TAG = "TabletActivity";

	/**
	 * The icon font (glyphs of the ic_* strings).
	 */
	public Typeface iconFont;

	/**
	 * Opens this app's store listing (the way out of the mandatory-upgrade dialog).
	 */
	public DialogInterface.OnClickListener goToAndroidMarket = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			Log.w(TAG, "GO TO ANDROID MARKET");
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	};

	/**
	 * Hides the keyboard; the listener of the screens' background views.
	 */
	public View.OnClickListener hideKeyboard = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideKeyboard();
		}
	};

	private final UserCountry userCountry = new UserCountry(this, TAG);
	private EditText headerWhat;
	private EditText headerWhere;

	/**
	 * Builds the screen: the given layout, the action bar with its custom view, and the loading dialog.
	 */
	public void onCreate(Bundle savedInstanceState, int layoutRes) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		iconFont = FontsLoader.getTypeface(this, 0);

		View loadDialog = LayoutInflater.from(this).inflate(R.layout.loading, null);
		waitingDialog = new AlertDialog.Builder(this).setView(loadDialog).setCancelable(false).create();

		resetActionBar();
	}

	/**
	 * Sets the action bar's custom view again (after a rotation the bar is laid out anew), keeping what
	 * the search fields hold; at first they hold the current search.
	 */
	public void resetActionBar() {
		String what = null, where = null;
		if (headerWhat != null) {
			what = headerWhat.getText().toString();
			where = headerWhere.getText().toString();
		} else {
			SearchManager searchManager = ((NPGlobal) getApplication()).getSearchManager();
			if (searchManager != null && searchManager.getCurrent_search() != null) {
				what = searchManager.getCurrent_search().getKeywords();
				where = searchManager.getCurrent_search().getLocation_string();
			}
		}

		View customView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar, null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		headerWhat = (EditText) customView.findViewById(R.id.header_what);
		headerWhere = (EditText) customView.findViewById(R.id.header_where);
		headerWhat.setText(what);
		headerWhere.setText(where);

		((TextView) customView.findViewById(R.id.header_remove_what_font)).setTypeface(iconFont);
		((TextView) customView.findViewById(R.id.header_remove_where_font)).setTypeface(iconFont);
		customView.findViewById(R.id.header_remove_what).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				headerWhat.setText("");
			}
		});
		customView.findViewById(R.id.header_remove_where).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				headerWhere.setText("");
			}
		});

		customView.findViewById(R.id.header_button_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String location = headerWhere.getText().toString().trim();
				if (location.equals("")) {
					displayDialog(TabletActivity.this, R.string.PLEASE_SPECIFY_LOCATION, R.string.OK);
					return;
				}
				// No keywords searches all the jobs of the location.
				launchSearch(headerWhat.getText().toString().trim(), location, null, null);
			}
		});
	}

	/**
	 * Makes the given search the current one, with the user's locale and country, and opens the
	 * results (in place of the results already open).
	 */
	protected void launchSearch(String keywords, String location, String contractPeriod, String contractType) {
		Log.d(TAG, "[SEARCH] " + keywords + " in " + location);
		hideKeyboard();
		fillSearch(keywords, location, contractPeriod, contractType);

		Intent intent = new Intent(this, JobResultsTablet.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Makes the given search the current one, with the user's locale and country.
	 */
	protected void fillSearch(String keywords, String location, String contractPeriod, String contractType) {
		userCountry.fillSearch(keywords, location, contractPeriod, contractType);
	}

	/**
	 * Hides the keyboard from the field that has the focus.
	 */
	public void hideKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboard.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.menuAlerts, Menu.NONE, R.string.SAVED_ALERTS)
				.setIcon(R.drawable.jobs_alerts_tablet_android)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(Menu.NONE, R.id.menuSavedAds, Menu.NONE, R.string.SAVED_OFFERS)
				.setIcon(R.drawable.jobs_favourites_tablet_android)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(Menu.NONE, R.id.menuAbout, Menu.NONE, R.string.ABOUT_APP)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		if (item.getItemId() == R.id.menuAlerts) {
			intent = new Intent(this, AlertsTablet.class);
		} else if (item.getItemId() == R.id.menuSavedAds) {
			intent = new Intent(this, SavedJobsTablet.class);
		} else if (item.getItemId() == R.id.menuAbout) {
			intent = new Intent(this, AboutTablet.class);
		} else {
			return super.onOptionsItemSelected(item);
		}
		hideKeyboard();
		startActivity(intent);
		return true;
	}

	/**
	 * Tells the user why a request failed: a mandatory upgrade leads to the store listing, no answer to
	 * ConnectionProblemTablet; otherwise the database is in maintenance or the service is unavailable.
	 */
	protected void showRequestError(AndroidException e) {
		e.execute();
		if (e instanceof UpgradeMandatoryException) {
			displayDialogWithConfirm(this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
		} else if (e instanceof NetworkErrorException) {
			startActivity(new Intent(this, ConnectionProblemTablet.class));
		} else if (e instanceof DatabaseMaintenanceException) {
			displayDialog(this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
		} else {
			displayDialog(this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
		}
	}

	/**
	 * The country of the mobile network. Without one, the country of the device's IP address is
	 * asked of the server, and saved into the given preferences (or the stored ones) when it comes.
	 */
	public String getUserCountryCode(UserPreferences userPreferences) {
		return userCountry.getUserCountryCode(userPreferences);
	}

}
