/*
 * Shows the signed-in user's saved job ads in a list, lets the user delete them one at a time or
 * in batches, and offers sign-up, sign-in, Facebook and Google login when the app is offline. On
 * resume, ListSavedAdsTask fetches the ads and handleGetAdsOK sorts them, moves expired ads (no
 * title) to the end and loads them into SavedJobsListAdaptor. Deletions go through DeleteAdTask,
 * which chains one server request per ad and refreshes the adaptor after each reply. The fields
 * savedAds, the adaptor's backing list, checkboxesState and the saved-ads manager must stay in the
 * same order, because rows, checkboxes and clicks are matched to ads by index. The Facebook
 * UiLifecycleHelper is fed every lifecycle call so its session callback keeps working.
 */
package com.ralrito.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.newproducts.common.comobjects.ComDeleteSavedAd;
import com.jalvelia.android.newproducts.common.comobjects.ComGetSavedAds;
import com.jalvelia.android.newproducts.common.comobjects.ComSignInFacebook;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.models.ClientUserSavedAd;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.ralrito.android.R;
import com.ralrito.android.datamanager.IntegrityChecker;
import com.ralrito.android.global.CJGlobal;
import com.ralrito.android.init.CJInit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SavedJobsView extends LoginActivity {

	private static final String TAG = "SavedJobsView";

	private UserPreferences userPreferences;

	/**
	 * Current ads in display order; it is reassigned to each server reply or to the manager's
	 * list, while the adaptor keeps its own backing list, so index i here must match adaptor row
	 * i.
	 */
	List<ClientUserSavedAd> savedAds = new ArrayList<ClientUserSavedAd>();
	private SavedJobsListAdaptor adaptor;
	ListView lv;

	private Activity currentActivity;

	private RelativeLayout savedAdsLayout;
	private RelativeLayout noAdsLayout;

	private ToggleButton button_edit;
	/**
	 * Read by getView on every redraw to choose between the favourite icon and the delete control,
	 * so changing it needs a notifyDataSetChanged to take effect.
	 */
	private boolean editMode = false;
	/**
	 * Set when a row opens the detail screen so that the next onResume skips one reload of the
	 * list.
	 */
	private boolean backFromAds = false;

	/**
	 * Queue of ads for the next DeleteAdTask chain; each DeleteAdTask copies this reference when
	 * it is built, so a later reassignment starts a fresh queue without touching a running chain.
	 */
	private List<ClientUserSavedAd> adsToDelete;

	private RelativeLayout editButtonsLayout;
	private UiLifecycleHelper uiHelper;
	/**
	 * Sent as the access token parameter by FacebookSignInTask.
	 */
	private String access_token;

	private CJGlobal cjGlobal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.saved_ads);
		selectRowMenu(R.id.menuSavedAds);
		cjGlobal = (CJGlobal) getApplication();

		currentActivity = this;
		// The helper is built before the integrity check because onResume, onPause and the other
		// lifecycle methods call it unconditionally.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		// Views, listeners and preferences are set up only when the check passes; otherwise lv and
		// adaptor stay null.
		if (IntegrityChecker.checkSystem(currentActivity, SavedJobsView.this)) {
			// PREFERENCES
			userPreferences = cjGlobal.getDataManager()
					.getLocalStorageManager().getPreferences();

			// With no stored preferences, defaults come from the device locale and the derived
			// country code (upper-cased), and are saved at once so later reads find them.
			if (userPreferences == null) {
				userPreferences = new UserPreferences();
				userPreferences.setLocale_code(Locale.getDefault().toString());
				userPreferences.setUser_country_code(getUserCountryCode(
						userPreferences).toUpperCase());
				cjGlobal.getDataManager().savePreferences(userPreferences);
			}

			// INITIALISATION DES VUES !!
			getAndDisplayViews();

			// Runs after getAndDisplayViews, so the login buttons are wired whether or not the
			// not-logged view is visible.
			initLoginViews();
		}

	}

	// ///////////////////////
	// INITIALISATION VUES //
	// ///////////////////////
	private void getAndDisplayViews() {
		((TextView) findViewById(android.R.id.title))
				.setText(getString(R.string.SAVED_OFFERS));

		((TextView) findViewById(android.R.id.title)).setVisibility(View.GONE);

		((RelativeLayout) findViewById(R.id.rightButton_edit))
				.setVisibility(View.GONE);

		((TextView) findViewById(R.id.rightButton_edit_font))
				.setTypeface(iconfont);
		((TextView) findViewById(R.id.image_not_logged)).setTypeface(iconfont);

		savedAdsLayout = (RelativeLayout) findViewById(R.id.savedAdsLayout);
		noAdsLayout = (RelativeLayout) findViewById(R.id.noAdsLayout);

		// Offline, the not-logged view replaces both list layouts; the adaptor is still built
		// below so later callbacks find it.
		if (!cjGlobal.isOnline()) {
			((ScrollView) findViewById(R.id.notLoggedView))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(android.R.id.title))
					.setVisibility(View.VISIBLE);
			savedAdsLayout.setVisibility(View.GONE);
			noAdsLayout.setVisibility(View.GONE);
		}

		editButtonsLayout = (RelativeLayout) findViewById(R.id.edit_buttons_layout);
		RelativeLayout edit_button = (RelativeLayout) findViewById(R.id.rightButton_edit);

		// Toggles edit mode; both branches end with a redraw so each row's delete control appears
		// or disappears.
		edit_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (editMode) {
					// QUIT EDITMODE (RETURN NORMAL)
					editMode = false;

					((RelativeLayout) findViewById(R.id.rightButton_edit))
							.setVisibility(View.VISIBLE);

					editButtonsLayout.setVisibility(View.GONE);
				} else {
					// GO TO EDITMODE
					editMode = true;

					((RelativeLayout) findViewById(R.id.rightButton_edit))
							.setVisibility(View.GONE);

					editButtonsLayout.setVisibility(View.GONE);

					// Row taps are disabled while editing so tapping a row to delete it does not
					// open the detail screen.
					lv.setOnItemClickListener(null);

					((TextView) findViewById(R.id.leftButton_menu))
							.setVisibility(View.GONE);
					((TextView) findViewById(R.id.leftButton_back))
							.setVisibility(View.VISIBLE);

					RelativeLayout left_button = (RelativeLayout) findViewById(R.id.leftButton);
					// In edit mode the left button acts as back, and its handler restores the menu
					// button, the sliding-menu listener and the item click listener.
					left_button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// *************************************************************************************************
							// *********** QUIT EDITMODE BECAUSE (RETURN NORMAL) ***********
							// *************************************************************************************************
							editMode = false;

							((RelativeLayout) findViewById(R.id.rightButton_edit))
									.setVisibility(View.VISIBLE);

							editButtonsLayout.setVisibility(View.GONE);

							((TextView) findViewById(R.id.leftButton_menu))
									.setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.leftButton_back))
									.setVisibility(View.GONE);

							RelativeLayout left_button = (RelativeLayout) findViewById(R.id.leftButton);
							left_button
									.setOnClickListener(new SlidingMenuButton());

							lv.setOnItemClickListener(itemClickListener);
							adaptor.notifyDataSetChanged();
						}
					});
				}
				// Redraws rows so getView picks up the new editMode.
				adaptor.notifyDataSetChanged();
			}
		});

		RelativeLayout cancel_button = (RelativeLayout) findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				editMode = false;
				((RelativeLayout) findViewById(R.id.rightButton_edit))
						.setVisibility(View.VISIBLE);

				editButtonsLayout.setVisibility(View.GONE);

				// Each getView call with a null convertView inflates a fresh row whose checkbox
				// starts from checkboxesState[i]; setChecked(false) then fires checkboxListener,
				// which writes false back into checkboxesState[i], and that is what actually
				// clears the choice.
				for (int i = 0; i < adaptor.getCount(); i++) {
					View item = adaptor.getView(i, null, null);
					CheckBox checkbox = (CheckBox) item
							.findViewById(R.id.checkbox);
					checkbox.setChecked(false);
				}
				adaptor.notifyDataSetChanged();
			}
		});

		RelativeLayout delete_button = (RelativeLayout) findViewById(R.id.delete_button);
		delete_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Deletion reads the checkbox choices first, then edit mode is left and the rows
				// are redrawn.
				deleteSelectedAds();
				editMode = false;
				((RelativeLayout) findViewById(R.id.rightButton_edit))
						.setVisibility(View.VISIBLE);

				editButtonsLayout.setVisibility(View.GONE);
				adaptor.notifyDataSetChanged();
			}
		});

		// The adaptor is built over the initial empty savedAds list; that ArrayList stays the
		// adaptor's backing list, filled later through clear() and addAll().
		lv = (ListView) findViewById(android.R.id.list);
		adaptor = new SavedJobsListAdaptor(SavedJobsView.this,
				R.layout.saved_ads_content, savedAds);

		lv.setOnItemClickListener(itemClickListener);
		lv.setAdapter(adaptor);

	}

	/**
	 * Each entry point leads to a separate login route: register and sign-in open their own
	 * screens, the Facebook button reports through callbackFacebook, and the Google button starts
	 * error resolution.
	 */
	public void initLoginViews() {
		Button register = (Button) findViewById(R.id.button_create_account);
		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// START SIGN UP ACTIVITY
				Intent i = new Intent(SavedJobsView.this, Register.class);
				startActivity(i);
			}
		});

		RelativeLayout signin = (RelativeLayout) findViewById(R.id.signin_layout);
		signin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// START SIGN IN ACTIVITY
				Intent i = new Intent(SavedJobsView.this, SignIn.class);
				startActivity(i);
			}
		});

		// FACEBOOK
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

		// Facebook login asks only for the public profile and the email address.
		authButton.setReadPermissions(Arrays.asList("public_profile", "email"));
		authButton.setSessionStatusCallback(callbackFacebook);

		// GOOGLE
		RelativeLayout googleButton = (RelativeLayout) findViewById(R.id.google_signin);
		googleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.google_signin) {
					// A click while the Google client is already connecting is ignored, so
					// resolution is not started twice.
					if (!mGoogleApiClient.isConnecting()) {
						mSignInClicked = true;
						resolveSignInError();
					}
				}
			}
		});

	}

	// ////////////////////////////////
	// ACTIVITY STATES : onResume //
	// ////////////////////////////////

	@Override
	public void onResume() {
		super.onResume();
		selectRowMenu(R.id.menuSavedAds);
		// Marks this screen as the one handling Facebook login replies.
		cjGlobal.setFacebookLoginActivity(NPGlobal.FacebookLogin.LOGIN);

		Session session = Session.getActiveSession();
		// Replays the current Facebook session state, open or closed, into onSessionStateChange,
		// because it may have changed while the screen was hidden.
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		uiHelper.onResume();

		if (IntegrityChecker.checkSystem(currentActivity, SavedJobsView.this)) {
			// The list is reloaded only when online, and not right after coming back from an ad's
			// detail screen.
			if (cjGlobal.isOnline() && !backFromAds) {
				new SavedJobsView.ListSavedAdsTask().execute();
			}
			// The list is only skipped once, right after returning from an ad
			backFromAds = false;
		}
	}

	/**
	 * On leaving the screen, every expired ad (null title) is queued for server deletion through
	 * a DeleteAdTask chain of its own, as the edit mode uses.
	 */
	@Override
	public void onStop() {
		super.onStop();
		adsToDelete = new ArrayList<ClientUserSavedAd>();
		for (int i = 0; i < savedAds.size(); i++) {
			if (savedAds.get(i).getAd_solr_info().getTitle() == null) {
				adsToDelete.add(savedAds.get(i));
			}
		}
		if (adsToDelete.size() > 0) {
			// Only the first ad starts a task; the chain in DeleteAdTask.onPostExecute handles the
			// rest of the queue.
			new SavedJobsView.DeleteAdTask(0, adsToDelete.get(0)).execute();
		}
	}

	// //////////////////////////////
	// TASK //
	// //////////////////////////////
	private class ListSavedAdsTask extends
			AsyncTask<Void, Void, ComGetSavedAds> {
		@Override
		protected ComGetSavedAds doInBackground(Void... v) {
			// The country code comes from the stored preferences when present, otherwise from the
			// device locale's country; language and full locale always come from the device.
			ComGetSavedAds ds = new ComGetSavedAds(cjGlobal);
			if (cjGlobal.getDataManager().getPreferences() != null) {
				ds.getComBasicParameters().setCountry_code(
						cjGlobal.getDataManager().getPreferences()
								.getUser_country_code());
			} else {
				ds.getComBasicParameters().setCountry_code(
						Locale.getDefault().getCountry());
			}
			// Language
			ds.getComBasicParameters().setDevice_language_code(
					Locale.getDefault().getLanguage());

			// Locale
			ds.getComBasicParameters().setDevice_locale_code(
					Locale.getDefault().toString());

			// Send request
			ds.sendRequest(cjGlobal);

			return ds;
		}

		@Override
		protected void onPostExecute(ComGetSavedAds ds) {
			// readResponse throws on failure: a network error opens the connection-problem screen,
			// and any other AndroidException runs its own handling and then shows a
			// service-unavailable dialog.
			try {
				ds.readResponse();

				handleGetAdsOK(ds);
			} catch (NetworkErrorException e) {
				Intent i = new Intent(SavedJobsView.this, ConnectionProblem.class);
				startActivity(i);
			} catch (AndroidException e) {
				e.execute();
				displayDialog(SavedJobsView.this, R.string.APP_SERVICE_UNAVAILABLE,
						R.string.OK);
			}
		}
	}

	// //////////////////////////////
	// ListView Listener ON CLICK //
	// //////////////////////////////
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Set even when the detail screen is not opened, so the next onResume also skips the
			// reload.
			backFromAds = true;
			Intent i = new Intent(SavedJobsView.this, JobDetailPager.class);
			i.putExtra("fromSavedAds", true);
			// Looks the ad up in the saved-ads manager by row position, which works because
			// handleGetAdsOK stores the list in the same order the adaptor shows; ads with no
			// highlight text do not open the detail screen.
			if (cjGlobal.getSavedAdsManager().getSavedAds().get(position)
					.getAd_solr_info().getAd_text_highlight() != null) {
				cjGlobal.setCurrentDetailAd(cjGlobal.getSavedAdsManager()
						.getSavedAds().get(position).getAd_solr_info());
				startActivity(i);
			}

		}
	};

	// //////////////////////////////
	// Checkbox Listener ON CHANGE //
	// //////////////////////////////
	CheckBox.OnCheckedChangeListener checkboxListener = new CheckBox.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The row index is stored in the checkbox tag by getView, so each change lands in the
			// flag of the ad it belongs to.
			checkboxesState[(Integer) buttonView.getTag()] = isChecked;
		}
	};

	// //////////////////////////////////
	// Handling and displaying RESULTS //
	// USE this method to store data //
	// //////////////////////////////////
	private boolean[] checkboxesState;

	/**
	 * Shows the title, then either fills the list or shows the no-ads layout; it also sizes
	 * checkboxesState to the number of ads returned, so every row index has a flag before getView
	 * reads it.
	 */
	private void handleGetAdsOK(ComGetSavedAds datas) {
		((TextView) findViewById(android.R.id.title))
				.setVisibility(View.VISIBLE);

		if (datas.getComBasicResponse().getResponse().getAds() != null) {
			Log.d(TAG, "[SAVED_ADS_DISPLAY] Saved ads retreived Ok! count : "
					+ datas.getComBasicResponse().getResponse().getAds().size());

			savedAds = datas.getComBasicResponse().getResponse().getAds();

			// Sorts newest first: compare returns d2.compareTo(d1), so if m2 was created after m1
			// the result is positive and m2 comes first.
			Collections.sort(savedAds, new Comparator<ClientUserSavedAd>() {

				public int compare(ClientUserSavedAd m1, ClientUserSavedAd m2) {
					// The six creation fields feed the Date constructor in the same way for both
					// ads, so only their relative order affects the sort.
					int[] a1 = m1.getCreation_datetime();
					Date d1 = new Date(a1[0], a1[1], a1[2], a1[3], a1[4], a1[5]);
					int[] a2 = m2.getCreation_datetime();
					Date d2 = new Date(a2[0], a2[1], a2[2], a2[3], a2[4], a2[5]);
					return d2.compareTo(d1);
				}
			});

			checkboxesState = new boolean[savedAds.size()];

			List<ClientUserSavedAd> tempSavedAds = new ArrayList<ClientUserSavedAd>();
			List<ClientUserSavedAd> tempExpiredAds = new ArrayList<ClientUserSavedAd>();

			// A stable split keeps the date order inside each group: live ads first, then ads with
			// a null title, which the row view draws as expired.
			for (int i = 0; i < savedAds.size(); i++) {
				if (savedAds.get(i).getAd_solr_info().getTitle() == null) {
					tempExpiredAds.add(savedAds.get(i));
				} else {
					tempSavedAds.add(savedAds.get(i));
				}
			}

			tempSavedAds.addAll(tempExpiredAds);
			savedAds = tempSavedAds;
			// The manager gets the same ordered list, which keeps the positions used by
			// itemClickListener matching the rows.
			cjGlobal.getSavedAdsManager().setSavedAds(savedAds);

			if (savedAds.size() > 0) {
				Log.d(TAG, "[GET_ADS_DISPLAY] Ok! count: " + savedAds.size());
				// savedAds is now a list separate from the adaptor's backing list, so clearing the
				// adaptor does not empty it before addAll copies it in.
				adaptor.clear();
				adaptor.addAll(savedAds);
				((RelativeLayout) findViewById(R.id.rightButton_edit))
						.setVisibility(View.VISIBLE);
				// Shown again in case an earlier reply or delete left the no-ads layout up.
				savedAdsLayout.setVisibility(View.VISIBLE);
				noAdsLayout.setVisibility(View.GONE);
				// The overridden add, addAll and clear do not notify, so the explicit
				// notifyDataSetChanged is what refreshes the list.
				lv.setAdapter(adaptor);
				adaptor.notifyDataSetChanged();

			} else {
				Log.d(TAG, "NO SAVED ADS");
				savedAdsLayout.setVisibility(View.GONE);
				noAdsLayout.setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.rightButton_edit))
						.setVisibility(View.GONE);
			}
		} else {
			Log.d(TAG, "[SAVED_ADS_DISPLAY] NO Saved ads!");
			noAdsLayout.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.rightButton_edit))
					.setVisibility(View.GONE);
		}
	}

	// ///////////////////////////
	// METHODS FOR UPDATE AND //
	// DELETE DATA. //
	// ///////////////////////////
	public void deleteSelectedAds() {
		// Builds the delete queue from the rows whose checkbox is ticked; row i maps to
		// savedAds.get(i), so with ticks on rows 0 and 2 of three, the queue holds the first and
		// third ads.
		adsToDelete = new ArrayList<ClientUserSavedAd>();
		for (int i = 0; i < adaptor.getCount(); i++) {
			View item = adaptor.getView(i, null, null);
			CheckBox checkbox = (CheckBox) item.findViewById(R.id.checkbox);
			if (checkbox.isChecked()) {
				adsToDelete.add(savedAds.get(i));
			}
		}
		if (adsToDelete.size() > 0) {
			// Only the head starts a task; later ads are sent one at a time as each reply comes
			// back.
			new SavedJobsView.DeleteAdTask(0, adsToDelete.get(0)).execute();
		}
		// Clears every flag straight away, through the same listener write-back as the cancel
		// button; the queue already holds the chosen ads.
		for (int i = 0; i < adaptor.getCount(); i++) {
			View item = adaptor.getView(i, null, null);
			CheckBox checkbox = (CheckBox) item.findViewById(R.id.checkbox);
			checkbox.setChecked(false);
		}
		adaptor.notifyDataSetChanged();
	}

	/**
	 * Deletes one saved ad on the server per task. Tasks chain: each one, on success, drops the
	 * head of its queue (adsToDelete when the chain started) and starts the next with index 0, so
	 * the list is used as a queue and position is always 0 here.
	 */
	private class DeleteAdTask extends
			AsyncTask<Void, Void, ComDeleteSavedAd> {
		Exception ex = null;
		int position;
		ClientUserSavedAd ad;
		// Kept by the chain, so a new adsToDelete made meanwhile (onStop) is not read or cut by it.
		List<ClientUserSavedAd> queue = adsToDelete;

		public DeleteAdTask(int position, ClientUserSavedAd ad) {
			this.position = position;
			this.ad = ad;
		}

		/**
		 * Showing the dialog may throw, for example while the window is going away; the task still
		 * runs.
		 */
		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComDeleteSavedAd doInBackground(Void... v) {
			ComDeleteSavedAd ds = new ComDeleteSavedAd(cjGlobal);

			// The ad id is read from the head of the chain's queue; because each finished ad is
			// removed from the queue, index 0 is always the next one to send.
			ds.getComBasicParameters()
					.setAd_cjid(
							String.valueOf(queue.get(position).getCjid()));

			// Send request
			ds.sendRequest(SavedJobsView.this);
			return ds;
		}

		@Override
		protected void onPostExecute(ComDeleteSavedAd datas) {

			// The waiting dialog is shown by every task in the chain but dismissed only when the
			// last queued ad is being handled, or when an error ends the chain. With three ads
			// selected it stays up until the third reply.
			if (queue.size() == 1) {
				try {
					waitingDialog.dismiss();
				} catch (Exception e) {

				}
			}
			try {

				// Throws on failure, which ends the chain: the remaining queued ads are not sent
				// and the exception handlers below dismiss the dialog.
				datas.readResponse();

				Log.d(TAG, "[DELETE_SAVED_ADS_DISPLAY] Ok! ");

				// The manager drops the deleted ad first, and the adaptor is then refilled from
				// the manager's list so rows and savedAds stay in step.
				cjGlobal.getSavedAdsManager().removeAd(ad);

				savedAds = cjGlobal.getSavedAdsManager().getSavedAds();
				// When the last ad is gone, edit mode ends and the header is reset to the menu
				// state, as the back button in edit mode does.
				if (savedAds.size() == 0) {
					savedAdsLayout.setVisibility(View.GONE);
					noAdsLayout.setVisibility(View.VISIBLE);
					((RelativeLayout) findViewById(R.id.rightButton_edit))
							.setVisibility(View.GONE);

					editMode = false;

					((TextView) findViewById(R.id.leftButton_menu))
							.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.leftButton_back))
							.setVisibility(View.GONE);

					RelativeLayout left_button = (RelativeLayout) findViewById(R.id.leftButton);
					left_button.setOnClickListener(new SlidingMenuButton());

					lv.setOnItemClickListener(itemClickListener);
					adaptor.notifyDataSetChanged();
				}
				adaptor.clear();
				adaptor.addAll(savedAds);
				adaptor.notifyDataSetChanged();
				// The finished ad leaves the queue only after a successful reply; for a queue of
				// three, sizes go 3, 2, 1 and the third reply ends the chain.
				queue.remove(0);

				if (queue.size() > 0) {
					DeleteAdTask next = new SavedJobsView.DeleteAdTask(0, queue.get(0));
					// The next task shares this queue rather than whatever adsToDelete points to
					// now.
					next.queue = queue;
					next.execute();
				} else {
					// After the final reply every flag is cleared through the listener write-back,
					// and the rows are redrawn.
					for (int i = 0; i < adaptor.getCount(); i++) {
						View item = adaptor.getView(i, null, null);
						CheckBox checkbox = (CheckBox) item
								.findViewById(R.id.checkbox);
						checkbox.setChecked(false);
					}
					adaptor.notifyDataSetChanged();
				}
			} catch (NetworkErrorException e) {
				waitingDialog.dismiss();
				Intent i = new Intent(SavedJobsView.this, ConnectionProblem.class);
				startActivity(i);
			} catch (DatabaseMaintenanceException e) {
				waitingDialog.dismiss();
				e.execute();
				displayDialog(SavedJobsView.this,
						R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				waitingDialog.dismiss();
				e.execute();
				displayDialog(SavedJobsView.this,
						R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	/* ViewHolder pattern. */
	static class ViewHolder {
		TextView title;
		TextView location;
		TextView company;
		TextView salary;
		TextView description;
		TextView date;
		TextView site;
		TextView favorite;
		TextView arrow;
		RelativeLayout delete;
	}

	private class SavedJobsListAdaptor extends ArrayAdapter<ClientUserSavedAd> {

		/**
		 * Backing list given at construction; every override below works on it directly.
		 */
		private List<ClientUserSavedAd> list;
		private LayoutInflater mInflater;

		/**
		 * Constructeur
		 * 
		 * @param context
		 * @param textViewResourceId
		 * @param items
		 */
		public SavedJobsListAdaptor(final Context context,
				int textViewResourceId, List<ClientUserSavedAd> items) {

			super(context, textViewResourceId, items);
			this.mInflater = LayoutInflater.from(context);
			this.list = items;
		}

		/**
		 * Null items are skipped; like addAll and clear, it does not notify, so callers must call
		 * notifyDataSetChanged.
		 */
		@Override
		public void add(ClientUserSavedAd object) {
			Log.d(TAG, "add before : " + list.size());
			if (object != null) {
				list.add(object);
			}
			Log.d(TAG, "add after : " + list.size());
		}

		@Override
		public void addAll(Collection<? extends ClientUserSavedAd> objects) {
			Log.d(TAG, "addAll before : " + list.size());
			if (objects != null) {
				list.addAll(objects);
			}
			Log.d(TAG, "addAll after : " + list.size());
		}

		@Override
		public ClientUserSavedAd getItem(int position) {
			return list.get(position);
		}

		/**
		 * Extra overload by index; an out-of-range index is caught and printed instead of thrown,
		 * so the size logged afterwards is unchanged.
		 */
		public void remove(int position) {
			Log.d(TAG, "SIZE BEFORE " + list.size());
			try {
				list.remove(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d(TAG, "SIZE AFTER " + list.size());
		}

		@Override
		public void clear() {
			list.clear();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new row is inflated only when there is no view to reuse, and its child lookups are
			// cached in a ViewHolder kept in the tag; reused rows read the holder back.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.saved_ads_content,
						null);

				holder = new ViewHolder();

				holder.title = (TextView) convertView
						.findViewById(R.id.list_title);
				holder.location = (TextView) convertView
						.findViewById(R.id.list_location);
				holder.company = (TextView) convertView
						.findViewById(R.id.list_company);
				holder.salary = (TextView) convertView
						.findViewById(R.id.list_salary);
				holder.description = (TextView) convertView
						.findViewById(R.id.list_description);
				holder.date = (TextView) convertView
						.findViewById(R.id.list_date);
				holder.site = (TextView) convertView
						.findViewById(R.id.list_site);
				holder.favorite = (TextView) convertView
						.findViewById(R.id.list_favorite);
				holder.delete = (RelativeLayout) convertView
						.findViewById(R.id.delete_layout);
				holder.arrow = (TextView) convertView
						.findViewById(R.id.arrow_right);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.favorite.setTypeface(iconfont);
			holder.arrow.setTypeface(iconfont);
			((TextView) convertView.findViewById(R.id.delete_icon))
					.setTypeface(iconfont);
			// The checkbox shows and records its ad's flag in checkboxesState, so the fresh rows
			// that deleteSelectedAds and the clearing loops build carry the user's choice.
			CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			checkbox.setTag(position);
			// Set before the listener is attached, so restoring the stored flag does not write
			// back into checkboxesState.
			checkbox.setChecked(checkboxesState[position]);
			checkbox.setOnCheckedChangeListener(checkboxListener);

			ClientAdOnline o = null;
			o = list.get(position).getAd_solr_info();
			// A non-null title means a live ad and shows the full details; a null title shows the
			// expired-ad block instead.
			if (o.title != null) {
				convertView.findViewById(R.id.infos_expired_ad).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.infos_ad).setVisibility(
						View.VISIBLE);
				holder.arrow.setVisibility(View.GONE);
				holder.title.setText(o.title);

				// Company name and location basenames are joined so that company C with locations
				// A and B gives "C - A | B", and with no company just "A | B"; an empty result
				// hides the location line.
				String company_locations = "";
				if (o.company != null && o.company.name != null)
					company_locations += o.company.name;

				String locations = "";
				for (int i = 0; i < o.locations.length; ++i) {
					locations += o.locations[i].getBasename();
					if (i < o.locations.length - 1)
						locations += " | ";
				}

				if (!locations.equals("")) {
					if (!company_locations.equals("")) {
						company_locations += " - " + locations;
					} else {
						company_locations += locations;
					}
				}
				if (!company_locations.equals("")) {
					holder.location.setText(company_locations);
					holder.location.setVisibility(View.VISIBLE);
				} else {
					holder.location.setVisibility(View.GONE);
				}

				// The company line stays hidden because the company name is already shown in the
				// location line.
				holder.company.setVisibility(View.GONE);

				holder.salary.setText(o.display_salary);
				if (o.display_salary == null) {
					holder.salary.setVisibility(View.GONE);
				} else {
					holder.salary.setVisibility(View.VISIBLE);
				}

				holder.description.setText(Html
						.fromHtml(o.getAd_text_highlight()));

				// The seconds value is widened to long before multiplying, so 1,500,000,000
				// seconds becomes 1,500,000,000,000 ms instead of overflowing an int.
				Integer timestamp = o.creationtime;
				Date time = new Date((long) timestamp * 1000);

				SimpleDateFormat dateFormatter;

				// For the "ar" language the month name is formatted with the UK locale; other
				// languages use the default locale.
				if (Locale.getDefault().getLanguage().equals("ar")) {
					dateFormatter = new SimpleDateFormat("dd MMM yyyy",
							Locale.UK);
				} else {
					dateFormatter = new SimpleDateFormat("dd MMM yyyy");
				}

				// For "ja", the long date style of the Japanese locale replaces the fixed pattern.
				if (Locale.getDefault().getLanguage().equals("ja")) {
					holder.date.setText((SimpleDateFormat.getDateInstance(
							SimpleDateFormat.LONG, Locale.JAPAN).format(time))
							.toUpperCase());
				} else {
					holder.date.setText(dateFormatter.format(time));
				}

				holder.site.setText(o.site.getHostname());

				// In edit mode each row shows a delete control whose confirmation dialog deletes
				// just this row's ad.
				if (editMode) {
					holder.arrow.setVisibility(View.GONE);
					holder.favorite.setVisibility(View.GONE);
					holder.delete.setVisibility(View.VISIBLE);

					holder.delete
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
											SavedJobsView.this);
									alertDialogBuilder
											.setMessage(
													getString(R.string.DELETE_AD))
											.setCancelable(false)
											.setPositiveButton(
													getString(R.string.DONE),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															// A fresh one-ad queue is built, so a confirmed
															// single delete never reuses the batch queue;
															// position is the index captured when the row was
															// drawn.
															adsToDelete = new ArrayList<ClientUserSavedAd>();
															adsToDelete
																	.add(savedAds
																			.get(position));

															if (adsToDelete
																	.size() > 0) {
																new SavedJobsView.DeleteAdTask(
																		0,
																		adsToDelete
																				.get(0))
																		.execute();
															}
															adaptor.notifyDataSetChanged();
															dialog.cancel();
														}
													})
											.setNegativeButton(
													getString(R.string.CANCEL),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.cancel();
														}
													});

									AlertDialog alertDialog = alertDialogBuilder
											.create();

									alertDialog.show();
								}
							});

				} else {
					holder.arrow.setVisibility(View.GONE);
					holder.favorite.setVisibility(View.VISIBLE);
					holder.delete.setVisibility(View.GONE);
				}
			} else {
				// Expired rows show the saved title from the saved-ad record, since the ad info
				// has no title.
				convertView.findViewById(R.id.infos_expired_ad).setVisibility(
						View.VISIBLE);
				holder.arrow.setVisibility(View.GONE);
				convertView.findViewById(R.id.infos_ad).setVisibility(
						View.GONE);

				((TextView) convertView.findViewById(R.id.expired_ad_title))
						.setText(list.get(position).getAd_title());

				((TextView) convertView.findViewById(R.id.expired_ad_date))
						.setText(list.get(position).getCreation_datetime()[1]
								+ "/"
								+ list.get(position).getCreation_datetime()[0]);

				// The date field is first set to "month/year"-style text from creation fields 1
				// and 0 (fields {12, 3, ...} give "3/12"), then overwritten with the formatted
				// display time and finally hidden.
				Integer timestamp = o.creation_unixtime_display;
				Date time = new Date((long) timestamp * 1000);

				SimpleDateFormat dateFormatter;

				if (Locale.getDefault().getLanguage().equals("ar")) {
					dateFormatter = new SimpleDateFormat("dd MMM yyyy",
							Locale.UK);
				} else {
					dateFormatter = new SimpleDateFormat("dd MMM yyyy");
				}
				if (Locale.getDefault().getLanguage().equals("ja")) {
					((TextView) convertView.findViewById(R.id.expired_ad_date)).setText((SimpleDateFormat.getDateInstance(
							SimpleDateFormat.LONG, Locale.JAPAN).format(time))
							.toUpperCase());
				} else {
					((TextView) convertView.findViewById(R.id.expired_ad_date))
							.setText(dateFormatter.format(time));
				}

				((TextView) convertView.findViewById(R.id.expired_ad_date)).setVisibility(View.GONE);

				// Edit mode offers the same confirm-and-delete control as live rows.
				if (editMode) {
					holder.arrow.setVisibility(View.GONE);
					holder.favorite.setVisibility(View.GONE);
					holder.delete.setVisibility(View.VISIBLE);
					holder.delete
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
											SavedJobsView.this);
									alertDialogBuilder
											.setMessage(
													getString(R.string.DELETE_AD))
											.setCancelable(false)
											.setPositiveButton(
													getString(R.string.DONE),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															adsToDelete = new ArrayList<ClientUserSavedAd>();
															adsToDelete
																	.add(savedAds
																			.get(position));
															if (adsToDelete
																	.size() > 0) {
																new SavedJobsView.DeleteAdTask(
																		0,
																		adsToDelete
																				.get(0))
																		.execute();
															}
															adaptor.notifyDataSetChanged();
															dialog.cancel();
														}
													})
											.setNegativeButton(
													getString(R.string.CANCEL),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.cancel();
														}
													});
									AlertDialog alertDialog = alertDialogBuilder
											.create();
									alertDialog.show();
								}
							});
				} else {
					holder.arrow.setVisibility(View.GONE);
					holder.favorite.setVisibility(View.VISIBLE);
					holder.delete.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	// //////////////////////
	// Connexion SUPPORT //
	// //////////////////////
	private class FacebookSignInTask extends
			AsyncTask<Void, Void, ComSignInFacebook> {
		/**
		 * This task builds its own loading dialog, separate from the one the delete chain shows.
		 */
		AlertDialog waitingDialog;

		@Override
		protected void onPreExecute() {

			LayoutInflater inflater = LayoutInflater
					.from(getApplicationContext());
			View loadDialog = inflater.inflate(R.layout.loading, null);
			waitingDialog = new AlertDialog.Builder(SavedJobsView.this).setView(
					loadDialog).create();
			try {
				waitingDialog.show();
			} catch (Exception e) {

			}
		}

		@Override
		protected ComSignInFacebook doInBackground(Void... v) {
			// Sends the stored access token; the reply carries the user and the session token.
			ComSignInFacebook ds = new ComSignInFacebook(cjGlobal);
			ds.getComBasicParameters().setAccess_token(access_token);

			ds.sendRequest(SavedJobsView.this);
			return ds;
		}

		@Override
		protected void onPostExecute(ComSignInFacebook datas) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {

			}
			// The dialog is dismissed before the reply is read, so it closes on errors too; an
			// upgrade-mandatory reply leads to a confirm dialog, the others to the connection
			// screen or a message dialog.
			try {
				datas.readResponse();
				handleOKSignIn(datas);

			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(activity,
						R.string.UPGRADE_MANDATORY, R.string.OK,
						goToAndroidMarket);
			} catch (NetworkErrorException e) {
				Intent i = new Intent(SavedJobsView.this, ConnectionProblem.class);
				startActivity(i);
			} catch (DatabaseMaintenanceException e) {
				displayDialog(activity, R.string.APP_DATABASE_IN_MAINTENANCE,
						R.string.OK);
			} catch (AndroidException e) {
				displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE,
						R.string.OK);
			}
		}
	}

	/**
	 * Records the signed-in user and token globally, then copies them into the stored preferences
	 * and starts the connected initialisation; the preferences are saved before that step begins.
	 */
	private void handleOKSignIn(ComSignInFacebook datas) {

		// ////////////////
		// USER //
		// ////////////////
		ClientUser clientUser = datas.getComBasicResponse().getUser();
		cjGlobal.setUser(clientUser);

		// ////////////////
		// SESSION TOKEN //
		// ////////////////
		cjGlobal.setAuthenticationToken(datas.getComBasicResponse().getToken());

		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser
				.getCjid()));

		cjGlobal.setOnline(true);

		// The same defaults as in onCreate are used when no preferences exist yet, so the fields
		// set below always have an object to go into.
		if (userPreferences == null) {
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(getUserCountryCode(
					userPreferences).toUpperCase());
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}

		// //////////////////////
		// USER preferences //
		// //////////////////////
		userPreferences.setUid(clientUser.getCjid());
		userPreferences.setApi_access_token(datas.getComBasicResponse()
				.getToken());
		userPreferences.setLogin(clientUser.getEmail());
		// Facebook sign-in stores no password; the email becomes the login.
		userPreferences.setPassword("");
		userPreferences
				.setAccess_token(datas.getComBasicParameters().getAccess_token());
		// The user's own locale replaces the device default only when the server sends one.
		if (clientUser.getLocale_code() != null) {
			userPreferences.setLocale_code(clientUser.getLocale_code());
		}

		cjGlobal.getDataManager().savePreferences(userPreferences);

		this.doSignIn();
	}

	private void doSignIn() {
		// InitConnectedTask is an inner class of CJInit, so it needs an outer instance.
		CJInit init = new CJInit();
		CJInit.InitConnectedTask task = init.new InitConnectedTask(cjGlobal,
				this.getBaseContext(), this);
		task.execute();
	}

	// ------------------------------//
	// *** FACEBOOK CONNECTION *** //
	// ------------------------------//
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Only logs the state; login itself is handled by callbackFacebook and the sign-in task.
		if (state.isOpened()) {
			Log.i(TAG, "Logged in...");

		} else if (state.isClosed()) {
			Log.i(TAG, "Logged out...");
		}
	}

	/**
	 * Given to UiLifecycleHelper in onCreate, so session changes reported through the helper reach
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * The result is passed to the helper as well, which it needs to finish a Facebook login
	 * started from this screen.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each lifecycle call here and below is forwarded to the helper after the superclass, keeping
	 * its session tracking in step with the activity.
	 */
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
