/*
 * Shows the user's saved job ads on a tablet, with a list pane, a detail pane for the first live
 * ad, and login buttons when cjGlobal reports not online. Each resume fetches the ads through
 * ListSavedAdsTask, and handleGetAdsOK sorts them newest first, moves ads without a title (shown
 * as expired) to the end, hands them to the saved-ads manager and copies them into the adapter.
 * Deletions from a row, and the purge of expired ads on stop, go through DeleteAdTask, which
 * deletes a batch one ad at a time and refills the adapter from the manager after each.
 * Orientation changes resize the list pane and the empty-state padding.
 */
package com.ralrito.android.view.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.comobjects.ComDeleteSavedAd;
import com.jalvelia.android.newproducts.common.comobjects.ComGetSavedAds;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.ClientUserSavedAd;
import com.facebook.FacebookException;
import com.facebook.widget.LoginButton;
import com.ralrito.android.R;
import com.ralrito.android.datamanager.IntegrityChecker;
import com.ralrito.android.global.CJGlobal;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Uses iconFont, waitingDialog, displayDialog, callbackFacebook, mGoogleApiClient, mSignInClicked
 * and resolveSignInError from LoginActivityTablet.
 */
public class SavedJobsTablet extends LoginActivityTablet {

	private static final String TAG = "SavedJobsTablet";

	private CJGlobal cjGlobal;
	private Activity currentActivity;
	private SavedJobsListAdapter adapter;
	/**
	 * Current saved ads in display order; delete positions taken from row tags index into it, and
	 * loads and deletes reassign it rather than edit it.
	 */
	private List<ClientUserSavedAd> savedAds = new ArrayList<ClientUserSavedAd>();
	/**
	 * The latest deletion batch; a new batch replaces it with a fresh list, while a running
	 * DeleteAdTask chain keeps its own reference.
	 */
	private List<ClientUserSavedAd> adsToDelete = new ArrayList<ClientUserSavedAd>();
	private ListSavedAdsFragment fragment;
	private RelativeLayout noSavedAdsLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.saved_ads);

		cjGlobal = (CJGlobal) getApplication();
		currentActivity = this;

		// Setup runs only when the integrity check passes; otherwise adapter and fragment stay
		// null, and onResume repeats the same check before loading.
		if (IntegrityChecker.checkSystem(currentActivity, this)) {

			getActionBar().getCustomView()
					.findViewById(R.id.headerSearchLayout).setVisibility(View.VISIBLE);
			getActionBar().getCustomView().findViewById(R.id.activityTitle)
					.setVisibility(View.GONE);

			((TextView) findViewById(R.id.image_no_favorites))
					.setTypeface(iconFont);
			((TextView) findViewById(R.id.image_not_logged))
					.setTypeface(iconFont);

			// When isOnline() is false, the not-logged panel with the sign-in buttons is made
			// visible.
			if (!cjGlobal.isOnline())
				((RelativeLayout) findViewById(R.id.notLoggedLayout))
						.setVisibility(View.VISIBLE);

			initLoginViews();
			fragment = ((ListSavedAdsFragment) getFragmentManager()
					.findFragmentById(R.id.frag_list_jobs));

			// The adapter wraps the initial savedAds list; later loads refill it with clear and
			// addAll because savedAds itself gets reassigned.
			adapter = new SavedJobsListAdapter(SavedJobsTablet.this,
					R.layout.results_content, savedAds);

			((TextView) findViewById(R.id.show_results_font))
					.setTypeface(iconFont);

			((RelativeLayout) findViewById(R.id.show_results_layout))
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showResults();
						}
					});

			noSavedAdsLayout = (RelativeLayout) findViewById(R.id.noFavoritesLayout);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Marks the Facebook flow as a login each time the screen comes to the front.
		cjGlobal.setFacebookLoginActivity(NPGlobal.FacebookLogin.LOGIN);
		if (IntegrityChecker.checkSystem(currentActivity, this)) {
			if (cjGlobal.isOnline()) {
				// Runs on every resume, so handleGetAdsOK can run many times; its header-count
				// check keeps the header from being added twice.
				new ListSavedAdsTask().execute();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Ads whose search info has no title are the expired ones; they are deleted on the server
		// when the screen stops, as one chained batch starting at index 0.
		adsToDelete = new ArrayList<ClientUserSavedAd>();
		for (int i=0;i<savedAds.size();i++){
			if(savedAds.get(i).getAd_solr_info().getTitle()== null){
				adsToDelete.add(savedAds.get(i));
			}
		}
		if (adsToDelete.size() > 0) {
			new DeleteAdTask(0, adsToDelete).execute();
		}
	}

	public void initLoginViews() {

		Button register = (Button) findViewById(R.id.button_create_account);
		register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(SavedJobsTablet.this,
						LoginNewTablet.class);
				SavedJobsTablet.this.startActivity(i);
			}
		});

		RelativeLayout signin = (RelativeLayout) findViewById(R.id.signin_layout);
		signin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same intent as the register button except for the toSignin extra set to true.
				Intent i = new Intent(SavedJobsTablet.this,
						LoginNewTablet.class);
				i.putExtra("toSignin", true);
				SavedJobsTablet.this.startActivity(i);
			}
		}); 

		// FACEBOOK LOGIN
		((TextView) findViewById(R.id.facebookIcon)).setTypeface(iconFont);
		LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
		authButton
				.setBackgroundResource(R.drawable.button_pressed_selector);
		// Clears the stock icon and padding so the button shows only the custom selector
		// background.
		authButton.setCompoundDrawables(null, null, null, null);
		authButton.setPadding(0, 0, 0, 0);

		authButton.setOnErrorListener(new LoginButton.OnErrorListener() {
			@Override
			public void onError(FacebookException error) {
				Log.i(TAG, "Error " + error.getMessage());
			}
		});
		// set permission list, including email
		authButton.setReadPermissions(Arrays.asList("public_profile", "email"));

		// session state call back event
		authButton.setSessionStatusCallback(callbackFacebook);

		// GOOGLE LOGIN
		((TextView) findViewById(R.id.googleIcon)).setTypeface(iconFont);
		RelativeLayout googleButton = (RelativeLayout) findViewById(R.id.google_signin);
		googleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.google_signin) {
					// Clicks while the Google client is still connecting are ignored; otherwise
					// mSignInClicked is set before resolveSignInError runs.
					if (!mGoogleApiClient.isConnecting()) {
						mSignInClicked = true;
						resolveSignInError();
					}
				}
			}
		});
	}

	/**
	 * hideResults and showResults are inverses: after either, exactly one of the results column
	 * and the show-results button is visible.
	 */
	public void hideResults() {
		((LinearLayout) findViewById(R.id.results_layout))
				.setVisibility(View.GONE);
		((RelativeLayout) findViewById(R.id.show_results_layout))
				.setVisibility(View.VISIBLE);
	}

	public void showResults() {
		((LinearLayout) findViewById(R.id.results_layout))
				.setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.show_results_layout))
				.setVisibility(View.GONE);
	}

	/**
	 * Handles a parsed saved-ads response: orders it, publishes it to the manager and adapter, and
	 * fills or hides the detail pane based on the first ad.
	 */
	private void handleGetAdsOK(ComGetSavedAds datas) {

		// A null ad list and an empty one both end on the no-saved-ads panel.
		if (datas.getComBasicResponse().getResponse().getAds() != null) {
			Log.d(TAG,
					"[SAVED_ADS_DISPLAY] Saved ads retreived Ok! count : "
							+ datas.getComBasicResponse().getResponse()
									.getAds().size());

			savedAds = datas.getComBasicResponse().getResponse().getAds();

			// Newest first, since d2 is compared to d1. Both Dates are built from the arrays the
			// same way, so their order follows the array fields even though this constructor reads
			// the year as an offset from 1900 and the month from zero.
			Collections.sort(savedAds, new Comparator<ClientUserSavedAd>() {

				@Override
				public int compare(ClientUserSavedAd m1, ClientUserSavedAd m2) {

					int a1[] = m1.getCreation_datetime();
					Date d1 = new Date(a1[0], a1[1], a1[2], a1[3], a1[4],
							a1[5]);

					int a2[] = m2.getCreation_datetime();
					Date d2 = new Date(a2[0], a2[1], a2[2], a2[3], a2[4],
							a2[5]);

					return d2.compareTo(d1);
				}
			});

			List<ClientUserSavedAd> tempSavedAds = new ArrayList<ClientUserSavedAd>();
			List<ClientUserSavedAd> tempExpiredAds = new ArrayList<ClientUserSavedAd>();

			// Stable split: titled ads keep their date order at the front and untitled ones
			// follow. Example: sorted [A untitled, B, C untitled, D] becomes [B, D, A, C].
			for (int i = 0; i < savedAds.size(); i++) {

				if (savedAds.get(i).getAd_solr_info().getTitle() == null) {
					tempExpiredAds.add(savedAds.get(i));
				} else {
					tempSavedAds.add(savedAds.get(i));
				}

			}
			tempSavedAds.addAll(tempExpiredAds);
			savedAds = tempSavedAds;
			// The manager gets the display-ordered list; DeleteAdTask reads the list back from it
			// after each removal.
			cjGlobal.getSavedAdsManager().setSavedAds(savedAds);

			if (savedAds.size() > 0) {

				Log.d(TAG, "[GET_ADS_DISPLAY] Ok! count: " + savedAds.size());

				LayoutInflater inflat = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View headerView = inflat.inflate(R.layout.results_list_header,
						null);

				((TextView) headerView.findViewById(R.id.results_value))
						.setText(R.string.SAVED_OFFERS);

				((TextView) headerView.findViewById(R.id.results_value))
						.setTextSize(17);

				// The header is added only once across repeated loads, and it shifts each adapter
				// position p to list position p+1.
				if (fragment.getListView().getHeaderViewsCount() < 1)
					fragment.getListView()
							.addHeaderView(headerView, null, false);

				// The adapter's overridden mutators change its list without notifying, so the
				// change is announced explicitly below.
				adapter.clear();
				adapter.addAll(savedAds);

				fragment.getListView().setAdapter(adapter);
				adapter.notifyDataSetChanged();

				// Titled ads come first after the split, so a null title at index 0 means every
				// saved ad is expired; the detail pane is then hidden and the expired panel shown.
				if (savedAds.get(0).getAd_solr_info().getTitle() != null) {
					DetailJobFragment detailFragment = ((DetailJobFragment) getFragmentManager()
							.findFragmentById(R.id.frag_detail_job));

					if (detailFragment != null && detailFragment.isInLayout()) {
						detailFragment.displayAd(savedAds.get(0).getAd_solr_info());
					}
				} else {
					((DetailJobFragment) getFragmentManager()
							.findFragmentById(R.id.frag_detail_job)).getView()
							.setVisibility(View.GONE);

					((RelativeLayout) findViewById(R.id.ad_expired))
							.setVisibility(View.VISIBLE);

				}

			} else {
				Log.d(TAG, "NO SAVED ADS");
				noSavedAdsLayout.setVisibility(View.VISIBLE);
			}

		} else {
			Log.d(TAG, "[SAVED_ADS_DISPLAY] NO Saved ads!");
			noSavedAdsLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches saved ads off the main thread and hands the parsed result to handleGetAdsOK on the
	 * main thread.
	 */
	private class ListSavedAdsTask extends AsyncTask<Void, Void, ComGetSavedAds> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ComGetSavedAds doInBackground(Void... v) {
			// The request is sent here in the background; its response is read later in
			// onPostExecute.
			ComGetSavedAds datas = new ComGetSavedAds(cjGlobal);

			// Country comes from stored preferences when they exist, else from the device locale;
			// language and locale always come from the device.
			if (cjGlobal.getDataManager().getPreferences() != null) {

				datas.getComBasicParameters().setCountry_code(
						cjGlobal.getDataManager().getPreferences()
								.getUser_country_code());
			} else {

				datas.getComBasicParameters().setCountry_code(
						Locale.getDefault().getCountry());
			}
			datas.getComBasicParameters().setDevice_language_code(
					Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setDevice_locale_code(
					Locale.getDefault().toString());

			datas.sendRequest(cjGlobal);

			return datas;
		}

		@Override
		protected void onPostExecute(ComGetSavedAds datas) {

			try {
				// readResponse throws on failure, so handleGetAdsOK runs only for a readable
				// response.
				datas.readResponse();
				handleGetAdsOK(datas);

			} catch (NetworkErrorException e) {
				// A network failure opens the connection-problem screen; other AndroidException
				// failures run their own execute() and then show the service-unavailable dialog.
				Intent i = new Intent(SavedJobsTablet.this, ConnectionProblemTablet.class);
				SavedJobsTablet.this.startActivity(i);
			} catch (AndroidException e) {
				e.execute();
				displayDialog(SavedJobsTablet.this,
						R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	/**
	 * Rows with a null title render as expired. add, addAll and remove skip null arguments, and
	 * none of the mutators notify, so callers call notifyDataSetChanged.
	 */
	private class SavedJobsListAdapter extends ArrayAdapter<ClientUserSavedAd> {

		private LayoutInflater mInflater;
		/**
		 * The list given at construction; every mutator and getItem work on it directly.
		 */
		List<ClientUserSavedAd> list;

		public SavedJobsListAdapter(Context pContext, int pTextViewResourceId,
				List<ClientUserSavedAd> pItems) {
			super(pContext, pTextViewResourceId, pItems);
			this.mInflater = LayoutInflater.from(pContext);
			this.list = pItems;
		}

		@Override
		public void add(ClientUserSavedAd object) {

			if (object != null)
				list.add(object);

		}

		@Override
		public void addAll(
				Collection<? extends ClientUserSavedAd> pCollection) {
			if (pCollection != null)
				list.addAll(pCollection);
		}

		@Override
		public void remove(ClientUserSavedAd pObject) {
			if (pObject != null)
				list.remove(pObject);
		}

		@Override
		public void clear() {
			list.clear();
		}

		@Override
		public ClientUserSavedAd getItem(int position) {
			return list.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Rows are inflated once and recycled; the ViewHolder kept in the tag avoids repeated
			// view lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.saved_ads_content,
						null);

				holder = new ViewHolder();

				holder.title = (TextView) convertView
						.findViewById(R.id.list_title);
				holder.location = (TextView) convertView
						.findViewById(R.id.list_location);
				holder.company_salary = (TextView) convertView
						.findViewById(R.id.list_company_salary);
				holder.description = (TextView) convertView
						.findViewById(R.id.list_description);
				holder.date = (TextView) convertView
						.findViewById(R.id.list_date);
				holder.site = (TextView) convertView
						.findViewById(R.id.list_site);
				holder.share = (TextView) convertView
						.findViewById(R.id.list_share);
				holder.delete = (TextView) convertView
						.findViewById(R.id.list_delete);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ClientAdOnline adOnline = list.get(position).getAd_solr_info();
			// A recycled row may have shown the other kind of ad, so both branches set the
			// visibility of both the live and expired layouts.
			if (adOnline.title != null) {

				convertView.findViewById(R.id.infos_expired_ad).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.infos_ad).setVisibility(
						View.VISIBLE);

				holder.title.setText(adOnline.title);
				// Only the first location is shown.
				holder.location.setText(adOnline.locations[0].name);

				// Example: company name N with salary S gives "N, S"; salary alone gives "S"; name
				// alone gives "N"; with neither, the line is hidden.
				String companySalary = (adOnline.company == null) ? ""
						: ((adOnline.company.name == null) ? ""
								: adOnline.company.name);

				if (adOnline.display_salary != null) {
					holder.company_salary.setVisibility(View.VISIBLE);
					companySalary += ((adOnline.company == null) ? adOnline.display_salary
							: ((adOnline.company.name == null) ? adOnline.display_salary
									: ", " + adOnline.display_salary));
				} else if (adOnline.company != null
						&& adOnline.company.name != null) {
					holder.company_salary.setVisibility(View.VISIBLE);
				} else {
					holder.company_salary.setVisibility(View.GONE);
				}

				holder.company_salary.setText(companySalary);

				holder.description.setText(Html.fromHtml(adOnline
						.getAd_text_highlight()));
				Integer timestamp = adOnline.getCreationtime();

				// The creation time is in seconds; multiplying by 1000 gives the milliseconds Date
				// expects, so 1,000 becomes 1,000,000.
				Date time = new Date(timestamp.longValue() * 1000);

				SimpleDateFormat dateFormatter;

				// For Arabic the UK locale gives English month abbreviations; other languages use
				// the device locale, and Japanese then switches to its long date style below.
				if (Locale.getDefault().getLanguage().equals("ar")) {
					dateFormatter = new SimpleDateFormat("dd MMM yyyy",
							Locale.UK);
				} else {
					dateFormatter = new SimpleDateFormat("dd MMM yyyy");
				}

				if (Locale.getDefault().getLanguage().equals("ja")) {
					holder.date.setText(
							SimpleDateFormat.getDateInstance(
									DateFormat.LONG, Locale.JAPAN).format(time)
									.toUpperCase());
				} else {
					holder.date.setText(dateFormatter.format(time));
				}

				holder.site.setText(adOnline.site.getHostname());

				// The row position goes into the tags so the shared deleteAd and shareAd listeners
				// know which item was clicked.
				holder.delete.setTag(Integer.valueOf(position));
				holder.delete.setOnClickListener(deleteAd);

				holder.share.setTag(Integer.valueOf(position));
				holder.share.setOnClickListener(shareAd);
				// The share icon is reset to gray on each bind; shareAd turns it orange when
				// clicked.
				holder.share.setTextColor(getResources().getColor(
						R.color.COLOR_GRAY_BORDER));

				((TextView) convertView.findViewById(R.id.list_share))
						.setTypeface(iconFont);
				((TextView) convertView.findViewById(R.id.list_delete))
						.setTypeface(iconFont);

			} else {

				convertView.findViewById(R.id.infos_expired_ad).setVisibility(
						View.VISIBLE);
				convertView.findViewById(R.id.infos_ad).setVisibility(
						View.GONE);
				
				((TextView) convertView.findViewById(R.id.expired_ad_title))
						.setText(list.get(position).getAd_title());

				// Expired ads carry no search info, so title and date come from the saved-ad
				// record itself.
				// The record holds the full year and a month counted from 1.
				int a1[] = list.get(position).getCreation_datetime();
				Date d1 = new GregorianCalendar(a1[0], a1[1] - 1, a1[2], a1[3], a1[4], a1[5]).getTime();

				SimpleDateFormat dateFormatter;

				if (Locale.getDefault().getLanguage().equals("ar")) {
					dateFormatter = new SimpleDateFormat("dd MMM yyyy",
							Locale.UK);
				} else {
					dateFormatter = new SimpleDateFormat("dd MMM yyyy");
				}

				((TextView) convertView.findViewById(R.id.expired_ad_date))
						.setText(dateFormatter.format(d1));

			}

			// The +1 accounts for the single header row. The selected row gets the app background
			// and the others the white item drawable, which also resets recycled rows.
			if (fragment.getCurrentIndex() == position + 1) {
				((LinearLayout) convertView.findViewById(R.id.layout_result))
						.setSelected(true);
				((LinearLayout) convertView.findViewById(R.id.layout_result))
						.setBackgroundColor(getResources().getColor(
								R.color.COLOR_BACKGROUND_APP));
			} else {
				((LinearLayout) convertView.findViewById(R.id.layout_result))
						.setBackground(getResources().getDrawable(
								R.drawable.background_listitem_white));

			}

			return convertView;
		}
	}

	/**
	 * Holds one row's child views, looked up once when the row is inflated.
	 */
	static class ViewHolder {
		TextView title;
		TextView location;
		TextView company_salary;
		TextView description;
		TextView date;
		TextView site;
		TextView share;
		TextView delete;
	}

	View.OnClickListener shareAd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The tag is the adapter position from getView; v is the list_share view, so the
			// lookup below finds v itself and turns it orange.
			int index = (Integer) v.getTag();

			((TextView) v.findViewById(R.id.list_share)).setTextColor(

			getResources().getColor(R.color.COLOR_ORANGE));

			String url = adapter.getItem(index).getAd_solr_info()
					.getPreview_url();

			// Share Intent
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// Fills the string resource's positional placeholders with the fixed site name, the ad's
			// title and its preview URL.
			String title = (getResources()
					.getString(R.string.SHARING_ADS_MESSAGE_TITLE)).replace(
					"%1$1$@", "Jalvelia");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			// A null title or preview URL becomes an empty string in the message.
			String message = (getResources()
					.getString(R.string.SHARING_ADS_MESSAGE_CONTENT)).replace(
					"%1$1$@", "Jalvelia").replace("%2$2$@", adapter.getItem(index)
					.getAd_solr_info().getTitle() == null ? "" : adapter.getItem(index)
					.getAd_solr_info().getTitle()).replace("%3$3$@", url == null ? "" : url);
			sendIntent.putExtra(Intent.EXTRA_TEXT, message);
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}
	};

	View.OnClickListener deleteAd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The position comes from the row tag and indexes savedAds, which matches the
			// adapter's order because the adapter is filled from that list.
			final int position = (Integer) v.getTag();

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					SavedJobsTablet.this);

			alertDialogBuilder
					.setMessage(getString(R.string.DELETE_AD))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.DONE),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// Confirming builds a one-ad batch and starts its deletion;
									// the row leaves the list when DeleteAdTask refills the
									// adapter.
									adsToDelete = new ArrayList<ClientUserSavedAd>();
									adsToDelete.add(savedAds.get(position));

									if (adsToDelete.size() > 0)
										new DeleteAdTask(0, adsToDelete)
												.execute();

									adapter.notifyDataSetChanged();

									dialog.cancel();
								}
							})
					.setNegativeButton(getString(R.string.CANCEL),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
		}
	};

	/**
	 * Deletes one saved ad on the server. Deletions of a batch run one at a time: each finished task
	 * drops the head of its batch and starts the next, so a batch has at most one request in flight.
	 * A later batch replaces adsToDelete, not the list a running chain works on.
	 */
	private class DeleteAdTask extends
			AsyncTask<Void, Void, ComDeleteSavedAd> {

		/**
		 * Index into the batch; both calls shown pass 0, the head.
		 */
		int position;
		ClientUserSavedAd ad;
		List<ClientUserSavedAd> batch;

		public DeleteAdTask(int pPosition, List<ClientUserSavedAd> pBatch) {
			this.position = pPosition;
			// The ad is fixed at construction, before any later change to the batch.
			this.ad = pBatch.get(pPosition);
			this.batch = pBatch;
		}

		@Override
		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComDeleteSavedAd doInBackground(Void... v) {

			ComDeleteSavedAd datas = new ComDeleteSavedAd(cjGlobal);
			// The ad taken from the batch when the task was made, whatever adsToDelete holds now.
			datas.getComBasicParameters().setAd_cjid(
					String.valueOf(ad.getCjid()));

			datas.sendRequest(SavedJobsTablet.this);

			return datas;
		}

		@Override
		protected void onPostExecute(ComDeleteSavedAd datas) {

			// Only the last pending deletion of the batch closes the waiting dialog here (a failed
			// one, which ends the chain, closes it below), so it stays up across a chained batch.
			// Example: three expired ads give three tasks, and only the third dismisses it.
			if (batch.size() == 1) {

				try {
					waitingDialog.dismiss();
				} catch (Exception e) {
				}
			}

			try {

				datas.readResponse();

				Log.d(TAG, "[DELETE_SAVED_ADS_DISPLAY] Ok! ");

				// On success the manager drops the ad and savedAds is reloaded from it, so the
				// list matches the server after each step.
				cjGlobal.getSavedAdsManager().removeAd(ad);
				savedAds = cjGlobal.getSavedAdsManager().getSavedAds();

				// An emptied list shows the no-saved-ads panel.
				if (savedAds.size() == 0) {
					
					noSavedAdsLayout.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}

				adapter.clear();
				adapter.addAll(savedAds);
				adapter.notifyDataSetChanged();

				// Removing the head makes the next pending ad index 0 for the chained task. A
				// failure stops the chain, since the catches below start no further task.
				batch.remove(0);

				if (batch.size() > 0)
					new DeleteAdTask(0, batch).execute();
				else
					adapter.notifyDataSetChanged();

			} catch (NetworkErrorException e) {
				try {
					waitingDialog.dismiss();
				} catch (Exception ex) {
				}
				Intent i = new Intent(SavedJobsTablet.this, ConnectionProblemTablet.class);
				SavedJobsTablet.this.startActivity(i);
			} catch (AndroidException e) {
				try {
					waitingDialog.dismiss();
				} catch (Exception ex) {
				}
				e.execute();
				displayDialog(SavedJobsTablet.this,
						R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}

	}

	// CONFIGURATION
	public void notifyList() {

		adapter.notifyDataSetChanged();

		// In portrait the results column is hidden after each refresh, behind the show-list button.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			hideResults();

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape shows the results column with the list fixed at 350 pixels wide; portrait lets
		// the list fill the width.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			((LinearLayout) findViewById(R.id.results_layout))
					.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.action_hide_layout))
					.setVisibility(View.VISIBLE);
			resizeFragment(fragment, 350, ViewGroup.LayoutParams.MATCH_PARENT);

			// The scroll is posted so it runs after the resized list is laid out, keeping the
			// current item in view.
			fragment.getListView().post(new Runnable() {
				@Override
				public void run() {

					fragment.getListView().smoothScrollToPosition(
							fragment.getCurrentIndex());
				}
			});

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			((RelativeLayout) findViewById(R.id.action_hide_layout))
					.setVisibility(View.GONE);

			resizeFragment(fragment, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			fragment.getListView().post(new Runnable() {
				@Override
				public void run() {
					fragment.getListView().smoothScrollToPosition(
							fragment.getCurrentIndex());
				}
			});

		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			float scale = getResources().getDisplayMetrics().density;
			// Converts dp to pixels with rounding: at density 2.0, 300 dp gives 600.5, cast to
			// 600; at 1.5, 100 dp gives 150.5, cast to 150.
			int dpAsPixels = (int) (300 * scale + 0.5f);
			((LinearLayout) findViewById(R.id.noFavoritesLayoutContainer))
					.setPadding(dpAsPixels, 0, dpAsPixels, 0);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			float scale = getResources().getDisplayMetrics().density;
			int dpAsPixels = (int) (100 * scale + 0.5f);
			((LinearLayout) findViewById(R.id.noFavoritesLayoutContainer))
					.setPadding(dpAsPixels, 0, dpAsPixels, 0);
		}
	}

	/**
	 * Sets the list fragment view's width to a pixel count or MATCH_PARENT, with the height
	 * filling the parent in both cases; does nothing when the fragment is null.
	 */
	private void resizeFragment(ListSavedAdsFragment f, int newWidth,
			int newHeight) {

		if (f != null) {
			View view = f.getView();
			LinearLayout.LayoutParams p;
			if (newWidth == ViewGroup.LayoutParams.MATCH_PARENT)
				p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

			else
				p = new LinearLayout.LayoutParams(newWidth,
						ViewGroup.LayoutParams.MATCH_PARENT);

			view.setLayoutParams(p);
			view.requestLayout();
		}
	}
}
