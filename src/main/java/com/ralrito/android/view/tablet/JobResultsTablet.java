package com.ralrito.android.view.tablet;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.common.utils.StringUtils;
import com.jalvelia.android.newproducts.common.comobjects.ComDeleteAlert;
import com.jalvelia.android.newproducts.common.comobjects.ComSaveAd;
import com.jalvelia.android.newproducts.common.comobjects.ComSaveAlert;
import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AlertAlreadyExistsException;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.Location;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.ralrito.android.R;
import com.ralrito.android.adapter.ListViewWithAdsAdapter;
import com.ralrito.android.datamanager.IntegrityChecker;
import com.ralrito.android.global.CJGlobal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Results on a tablet: the list of jobs (ListJobsFragment, with the search ads rows) beside the detail
 * pane (DetailJobWebviewFragment), which shows the first job, then the one tapped. Scrolling near the
 * end of the list loads the next page; the sort panel runs the search again in another order. Saving
 * the search as an alert, or the job shown as a saved job, needs a session: signed out, the
 * FastLoginFragment dialog signs the user in first, then onComplete does the saving. CJInit opens this
 * screen with action "save-alert" or "save-ad" after a sign-in elsewhere.
 */
public class JobResultsTablet extends TabletActivity implements FastLoginFragment.OnCompleteListener {

	private static final String TAG = "JobResultsTablet";

	private CJGlobal cjGlobal;
	private SearchManager searchManager;

	private ListJobsFragment listFragment;
	private DetailJobWebviewFragment detailFragment;
	private JobsListAdaptor adaptorJobs;
	private ListViewWithAdsAdapter adaptor;
	private View headerView;

	private Animation spinnerAnimation;
	private ImageView spinner;
	private RelativeLayout loadingView, noResultsLayout;
	private LinearLayout resultsLayout, orderByLayout;
	private TextView actionSaveIcon, actionSaveText, actionSortIcon, actionSortText;

	private boolean doingUpdate = false, is_more_search = false;
	/**
	 * alert_cjid is the id of the alert the search is saved as (the button deletes it), or -1 when it
	 * is not saved or not known, signed out (the button saves it). page counts the pages loaded, 1
	 * after a fresh search.
	 */
	private int page = 0, max_page = 0, numResults = 0, alert_cjid = -1;
	/**
	 * One of "best", "newest" or "salary", matching order_by null, "date" and "salary".
	 */
	private String sortByType = "best";
	/**
	 * True while the save that CJInit asked for (action "save-alert" or "save-ad") runs; the search
	 * starts when it ends.
	 */
	private boolean isSavingAfterInit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.job_results);

		cjGlobal = (CJGlobal) getApplication();

		if (IntegrityChecker.checkSystem(this, this)) {
			searchManager = cjGlobal.getSearchManager();

			// With no current search, the most recent stored search is run again.
			if (searchManager.getCurrent_search() == null || searchManager.getCurrent_search().getLocation_string() == null) {
				RecentSearch recent = cjGlobal.getDataManager().getLocalStorageManager().getRecentSearches().get(0);
				fillSearch(recent.getSearch_text(), recent.getLocation_text(), recent.contract_period, recent.contract_type);
			}

			UserPreferences userPreferences = cjGlobal.getDataManager().getPreferences();
			if (userPreferences == null) {
				userPreferences = new UserPreferences();
				userPreferences.setLocale_code(Locale.getDefault().toString());
				userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
				cjGlobal.getDataManager().savePreferences(userPreferences);
			}

			getAndDisplayViews();

			String action = getIntent().getStringExtra("action");
			if ("save-alert".equals(action) && searchManager.getCurrent_results() != null) {
				Log.d(TAG, "[BUTTON] Save alert after login");
				isSavingAfterInit = true;
				new SaveAlertTask().execute(newSaveAlert());
			} else if ("save-ad".equals(action) && cjGlobal.getCurrentDetailAd() != null) {
				Log.d(TAG, "[BUTTON] Save ad after login");
				isSavingAfterInit = true;
				new SaveAdTask().execute((ClientAdOnline) cjGlobal.getCurrentDetailAd());
			} else {
				new SearchTask().execute();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		cjGlobal.setFacebookLoginActivity(NPGlobal.FacebookLogin.RESULTS);
		// Rows are rebound so saved-job markers reflect changes made on other screens.
		if (adaptor != null) {
			adaptor.notifyDataSetChanged();
		}
	}

	private void getAndDisplayViews() {
		listFragment = (ListJobsFragment) getFragmentManager().findFragmentById(R.id.frag_list_jobs);
		detailFragment = (DetailJobWebviewFragment) getFragmentManager().findFragmentById(R.id.frag_detail_job);

		spinnerAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
		loadingView = (RelativeLayout) findViewById(R.id.loadingView);
		// The detail pane has a spinner of the same id.
		spinner = (ImageView) loadingView.findViewById(R.id.loadingSpinner);
		resultsLayout = (LinearLayout) findViewById(R.id.resultsLayout);
		noResultsLayout = (RelativeLayout) findViewById(R.id.noJobsLayout);
		orderByLayout = (LinearLayout) findViewById(R.id.order_by_layout);

		((TextView) findViewById(R.id.action_share_font)).setTypeface(iconFont);
		actionSaveIcon = (TextView) findViewById(R.id.action_alert_font);
		actionSaveIcon.setTypeface(iconFont);
		actionSaveText = (TextView) findViewById(R.id.alert_text);
		actionSortIcon = (TextView) findViewById(R.id.action_sort_font);
		actionSortIcon.setTypeface(iconFont);
		actionSortText = (TextView) findViewById(R.id.sort_text);
		((TextView) findViewById(R.id.action_favorite_font)).setTypeface(iconFont);

		findViewById(R.id.action_share_layout).setOnClickListener(shareSearch);
		findViewById(R.id.action_alert_layout).setOnClickListener(manageAlert);
		findViewById(R.id.action_favorite_layout).setOnClickListener(saveJob);
		findViewById(R.id.action_sort_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean open = orderByLayout.getVisibility() == View.GONE;
				orderByLayout.setVisibility(open ? View.VISIBLE : View.GONE);
				showSortState(open);
			}
		});
		findViewById(R.id.order_by_relevance).setOnClickListener(new SortListener("best", null));
		findViewById(R.id.order_by_date).setOnClickListener(new SortListener("newest", "date"));
		findViewById(R.id.order_by_salary).setOnClickListener(new SortListener("salary", "salary"));

		adaptorJobs = new JobsListAdaptor(this, new ArrayList<ClientAdOnline>());
		adaptor = new ListViewWithAdsAdapter(this, adaptorJobs);
		headerView = LayoutInflater.from(this).inflate(R.layout.results_list_header, null);

		ListView listView = listFragment.getListView();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Close to the bottom of the list, the next page is asked for, once at a time.
				boolean needsMoreItems = adaptorJobs.getCount() < numResults
						&& firstVisibleItem + 4 + visibleItemCount >= totalItemCount;
				if (!doingUpdate && needsMoreItems && page < max_page) {
					doingUpdate = true;
					is_more_search = true;
					searchManager.setIs_more_search(true);
					new SearchTask().execute();
				}
			}
		});
	}

	/**
	 * Highlights the sort in use in the open sort panel and on its button; a closed panel leaves the
	 * button gray.
	 */
	private void showSortState(boolean open) {
		int[] rows = { R.id.order_by_relevance, R.id.order_by_date, R.id.order_by_salary };
		int[] texts = { R.id.best_matches_text, R.id.newest_text, R.id.salary_text };
		String[] types = { "best", "newest", "salary" };
		int[] icons = { R.string.ic_sorting_matches, R.string.ic_sorting_recent, R.string.ic_sorting_salary };
		for (int i = 0; i < rows.length; i++) {
			boolean active = types[i].equals(sortByType);
			findViewById(rows[i]).setBackgroundResource(active ? R.color.COLOR_ORANGE : R.color.BACKGROUND_ACTION_BAR);
			((TextView) findViewById(texts[i])).setTextColor(getResources().getColor(active ? R.color.COLOR_WHITE : R.color.COLOR_BLACK_TEXT));
			if (active) {
				actionSortIcon.setText(icons[i]);
			}
		}
		int color = getResources().getColor(open ? R.color.COLOR_ORANGE : R.color.COLOR_GRAY_BORDER);
		actionSortIcon.setTextColor(color);
		actionSortText.setTextColor(color);
	}

	/**
	 * Runs the search again in the given order (null: relevance), from its first page.
	 */
	private class SortListener implements View.OnClickListener {
		private final String type;
		private final String orderBy;

		SortListener(String type, String orderBy) {
			this.type = type;
			this.orderBy = orderBy;
		}

		@Override
		public void onClick(View v) {
			orderByLayout.setVisibility(View.GONE);
			resultsLayout.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			adaptorJobs.clear();
			is_more_search = false;
			searchManager.getCurrent_search().setOrder_by(orderBy);
			sortByType = type;
			showSortState(false);
			new SearchTask().execute();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open sort panel.
		if (orderByLayout != null && orderByLayout.getVisibility() == View.VISIBLE) {
			orderByLayout.setVisibility(View.GONE);
			showSortState(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The ad rows are built again for the new width.
		if (adaptor != null) {
			adaptor.setConfigChanged(true);
			adaptor.notifyDataSetChanged();
		}
		resetActionBar();
	}

	/**
	 * The list fragment's own handling of a tap (the job in the detail pane), set again on the list after
	 * the places of an ambiguous location took its place.
	 */
	private AdapterView.OnItemClickListener jobClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			listFragment.onListItemClick((ListView) parent, view, position, id);
		}
	};

	private void displayResults() {
		ListView listView = listFragment.getListView();

		// The number of jobs heads the list; the row above it names the location found.
		String numberResults;
		if (searchManager.getCurrent_results().getFound_total() == 1) {
			numberResults = getString(R.string.SEARCH_RESULTS_RESULT_NUMBER_SINGULAR).toLowerCase();
		} else {
			numberResults = String.format(getString(R.string.SEARCH_RESULTS_RESULTS_NUMBER), searchManager.getCurrent_results().getFound_total()).toLowerCase();
		}
		((TextView) headerView.findViewById(R.id.results_value)).setText(numberResults);
		((TextView) findViewById(R.id.results_number)).setText(searchManager.getCurrent_results().getMeta().getResolved_query_location().getBasename());

		adaptorJobs.addAll(searchManager.getNew_results().getClientAds());
		numResults = searchManager.getCurrent_results().getFound_total();
		if (is_more_search) {
			page++;
			adaptor.notifyDataSetChanged();
		} else {
			page = 1;
			if (listView.getHeaderViewsCount() < 1) {
				listView.addHeaderView(headerView, null, false);
			}
			listFragment.setListAdapter(adaptor);
			listView.setOnItemClickListener(jobClickListener);

			// The first job is shown in the detail pane.
			if (adaptorJobs.getCount() > 0 && detailFragment != null && detailFragment.isInLayout()) {
				listFragment.setCurrentIndex(0);
				detailFragment.setAd(adaptorJobs.getItem(0));
				detailFragment.displayAdWebview();
			}
		}

		max_page = numResults / searchManager.getLookup_limit();
		if ((numResults % searchManager.getLookup_limit()) != 0) max_page++;
		doingUpdate = false;

		// Is the search already saved as an alert? (SearchTask has read the alerts.)
		if (cjGlobal.isOnline()) {
			String search = searchManager.getCurrent_search().getKeywords().trim().replaceAll("\\s+", " ");
			String location = searchManager.getCurrent_results().getMeta().getResolved_query_location().getCjid().trim().replaceAll("\\s+", " ");
			alert_cjid = cjGlobal.getAlertsManager().isSavedAlertJobs(search, location,
					searchManager.getCurrent_search().getContract_period_code(), searchManager.getCurrent_search().getContract_type_code());
		}
		showAlertState();
	}

	/**
	 * The alert button: orange with "alert saved" when the search is saved as an alert, gray with
	 * "save as alert" otherwise (always when signed out).
	 */
	private void showAlertState() {
		if (cjGlobal.isOnline() && alert_cjid >= 0) {
			actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
			actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
			actionSaveText.setText(StringUtils.ucFirst(getString(R.string.SEARCH_RESULTS_ALERT_SAVED_CONFIRMATION).toLowerCase()));
		} else {
			actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
			actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
			actionSaveText.setText(R.string.SEARCH_RESULTS_ALERT_SAVE_AS_ALERT);
		}
	}

	/**
	 * Shows a tip (alert or job saved, or already saved) for a moment.
	 */
	private void showTip(int layoutId) {
		final View tip = findViewById(layoutId);
		tip.setVisibility(View.VISIBLE);
		tip.postDelayed(new Runnable() {
			public void run() {
				tip.setVisibility(View.GONE);
			}
		}, 1500);
	}

	private void showFastLogin(boolean isSavingAlert) {
		FastLoginFragment fastLogin = new FastLoginFragment();
		Bundle args = new Bundle();
		args.putBoolean("isSavingAlert", isSavingAlert);
		fastLogin.setArguments(args);
		fastLogin.show(getSupportFragmentManager(), "fastLogin");
	}

	/**
	 * Signed in from the FastLoginFragment dialog: the save that asked for it is done now.
	 */
	@Override
	public void onComplete(boolean isSavingAlert) {
		if (isSavingAlert) {
			new SaveAlertTask().execute(newSaveAlert());
		} else {
			new SaveAdTask().execute((ClientAdOnline) cjGlobal.getCurrentDetailAd());
		}
	}

	private ComSaveAlert newSaveAlert() {
		ComSaveAlert datas = new ComSaveAlert(cjGlobal);
		datas.getComBasicParameters().setSearch(searchManager.getCurrent_search().getKeywords());
		datas.getComBasicParameters().setLocation_input(searchManager.getCurrent_search().getLocation_string());
		datas.getComBasicParameters().setLocation_cjid(searchManager.getCurrent_results().getMeta().getResolved_query_location().getCjid());
		datas.getComBasicParameters().setLocation_name_full(searchManager.getCurrent_results().getMeta().getResolved_query_location().getBasename());
		if (searchManager.getCurrent_search().getContract_period_code() != null) datas.getComBasicParameters().setContract_period_code(searchManager.getCurrent_search().getContract_period_code());
		if (searchManager.getCurrent_search().getContract_type_code() != null) datas.getComBasicParameters().setContract_type_code(searchManager.getCurrent_search().getContract_type_code());
		return datas;
	}

	private View.OnClickListener shareSearch = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Keywords and location are percent-encoded, a space as %20, as on the phone.
			String url = "www.jobsearch.example/search/jobs?s=" + Uri.encode(searchManager.getCurrent_search().getKeywords())
					+ "&l=" + Uri.encode(searchManager.getCurrent_search().getLocation_string());
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Look at my search : " + url);
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}
	};

	private View.OnClickListener manageAlert = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (searchManager.getCurrent_results() == null || searchManager.getCurrent_results().getMeta().getResolved_query_location() == null) {
				return;
			}
			if (!cjGlobal.isOnline()) {
				showFastLogin(true);
			} else if (alert_cjid == -1) {
				Log.d(TAG, "[BUTTON] Save alert");
				new SaveAlertTask().execute(newSaveAlert());
			} else {
				Log.d(TAG, "[BUTTON] Delete alert");
				ComDeleteAlert datas = new ComDeleteAlert(cjGlobal);
				datas.getComBasicParameters().setAlert_cjid(String.valueOf(alert_cjid));
				// The alerts manager's key: keywords, location id, period and type codes ("null" when none).
				String hash = searchManager.getCurrent_search().getKeywords() + "__" + searchManager.getCurrent_results().getMeta().getResolved_query_location().getCjid()
						+ "__" + searchManager.getCurrent_search().getContract_period_code()
						+ "__" + searchManager.getCurrent_search().getContract_type_code();
				new DeleteAlertTask(hash).execute(datas);
			}
		}
	};

	private View.OnClickListener saveJob = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClientAdOnline ad = detailFragment.getAd();
			if (ad == null) {
				return;
			}
			// The job shown is the one saved, now or after the sign-in.
			cjGlobal.setCurrentDetailAd(ad);
			if (cjGlobal.isOnline()) {
				new SaveAdTask().execute(ad);
			} else {
				showFastLogin(false);
			}
		}
	};

	// ASYNCTASKS

	private class SearchTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			spinner.startAnimation(spinnerAnimation);
			if (!is_more_search) {
				noResultsLayout.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			searchManager.startSearch();
			while (searchManager.isIs_loading()) { try { Thread.sleep(150); } catch (Exception e) {} }
			// The alerts, to tell whether the search is saved as one, are read here, off the UI thread.
			if (cjGlobal.isOnline() && !cjGlobal.getAlertsManager().isLoaded()) {
				cjGlobal.getAlertsManager().loadSynch();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void ret) {
			// The screen was left (back, or a new search from the action bar) or built anew meanwhile:
			// its list is gone.
			if (listFragment.getView() == null) {
				return;
			}
			resultsLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			spinner.clearAnimation();

			if (searchManager.isErrorOccurred()) {
				Log.e(TAG, "[SEARCH] error occured : " + searchManager.getErrorField());
				if (searchManager.getErrorField().equals("SEARCH_MANAGER_ERROR_NO_INTERNET")) {
					startActivity(new Intent(JobResultsTablet.this, ConnectionProblemTablet.class));
				} else {
					displayDialog(JobResultsTablet.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
				}
				return;
			}

			String status = searchManager.getResult_status();
			// Recent searches are stored for empty and successful results.
			if (!is_more_search && (status.equals("NO_RESULTS_FOUND") || status.equals("OK"))) {
				RecentSearch recentSearch = new RecentSearch();
				recentSearch.setSearch_text(searchManager.getCurrent_search().getKeywords());
				recentSearch.setLocation_text(searchManager.getCurrent_results().getMeta().getResolved_query_location().getName());
				if (searchManager.getCurrent_search().getContract_period_code() != null) recentSearch.setContract_period(searchManager.getCurrent_search().getContract_period_code());
				if (searchManager.getCurrent_search().getContract_type_code() != null) recentSearch.setContract_type(searchManager.getCurrent_search().getContract_type_code());
				cjGlobal.getDataManager().getLocalStorageManager().saveRecentSearch(recentSearch);
			}

			if (status.equals("OK")) {
				displayResults();
			} else if (status.equals("NO_RESULTS_FOUND")) {
				noResultsLayout.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.first_text)).setText(R.string.NO_JOB_FOUND);
				((TextView) findViewById(R.id.second_text)).setText(R.string.NO_JOB_FOUND_TIPS);
			} else if (status.equals("AMBIGUOUS_LOCATION")) {
				// The list shows the suggested places; a tap searches again with the one chosen.
				List<String> names = new ArrayList<String>();
				for (Location location : searchManager.getCurrent_results().getSuggested_locations()) {
					names.add("" + location.getName());
				}
				listFragment.setListAdapter(new ArrayAdapter<String>(JobResultsTablet.this, R.layout.recents_content, R.id.recent_location_display, names));
				listFragment.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						searchManager.getCurrent_search().setLocation_string((String) parent.getItemAtPosition(position));
						((TextView) findViewById(R.id.header_where)).setText((String) parent.getItemAtPosition(position));
						is_more_search = false;
						new SearchTask().execute();
					}
				});
			} else if (status.equals("LOCATION_NOT_FOUND")) {
				noResultsLayout.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.first_text)).setText(String.format(getString(R.string.NO_LOCATION_FOUND), searchManager.getCurrent_search().getLocation_string()));
				((TextView) findViewById(R.id.second_text)).setText(R.string.NO_LOCATION_FOUND_TIPS);
			}
		}
	}

	public class SaveAlertTask extends AsyncTask<ComSaveAlert, Void, ComSaveAlert> {

		@Override
		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {}
		}

		@Override
		protected ComSaveAlert doInBackground(ComSaveAlert... params) {
			params[0].sendRequest(JobResultsTablet.this);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComSaveAlert datas) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {}
			try {
				datas.readResponse();
				// Alerts are reloaded (load alone does nothing once they are loaded) so later lookups
				// include this alert.
				cjGlobal.getAlertsManager().setLoaded(false);
				cjGlobal.getAlertsManager().load();
				alert_cjid = datas.getComBasicResponse().getCjid();
				showTip(R.id.alert_saved_layout);
				showAlertState();
			} catch (AlertAlreadyExistsException e) {
				showTip(R.id.alert_already_saved_layout);
			} catch (AndroidException e) {
				showRequestError(e);
			}
			// In the save after CJInit's sign-in, the search starts now.
			if (isSavingAfterInit) {
				isSavingAfterInit = false;
				new SearchTask().execute();
			}
		}
	}

	protected class DeleteAlertTask extends AsyncTask<ComDeleteAlert, Void, ComDeleteAlert> {

		private String hash;

		public DeleteAlertTask(String hash) {
			this.hash = hash;
		}

		@Override
		protected ComDeleteAlert doInBackground(ComDeleteAlert... params) {
			params[0].sendRequest(JobResultsTablet.this);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComDeleteAlert datas) {
			try {
				datas.readResponse();
				// Back to -1, so the next tap saves again.
				alert_cjid = -1;
				cjGlobal.getAlertsManager().removeAlert(hash);
				showAlertState();
			} catch (AndroidException e) {
				showRequestError(e);
			}
		}
	}

	/**
	 * Saves a job (the one in the detail pane) in the user's saved jobs.
	 */
	protected class SaveAdTask extends AsyncTask<ClientAdOnline, Void, ComSaveAd> {

		private ClientAdOnline ad;

		@Override
		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {}
		}

		@Override
		protected ComSaveAd doInBackground(ClientAdOnline... params) {
			ad = params[0];
			ComSaveAd datas = new ComSaveAd(cjGlobal);
			datas.getComBasicParameters().setAd_md5(ad.getMd5());
			datas.getComBasicParameters().setAd_title(ad.getTitle());
			datas.sendRequest(JobResultsTablet.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComSaveAd datas) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {}
			try {
				datas.readResponse();
				cjGlobal.getSavedAdsManager().addAd(ad, datas.getComBasicResponse().getCjid());
				showTip(R.id.ad_saved_layout);
				adaptor.notifyDataSetChanged();
			} catch (AlertAlreadyExistsException e) {
				showTip(R.id.ad_already_saved_layout);
			} catch (AndroidException e) {
				showRequestError(e);
			}
			if (isSavingAfterInit) {
				isSavingAfterInit = false;
				new SearchTask().execute();
			}
		}
	}

	// ADAPTER

	/**
	 * The rows of the jobs (results_content), as on the phone; the ads adapter wraps it.
	 */
	private class JobsListAdaptor extends ArrayAdapter<ClientAdOnline> {

		private LayoutInflater mInflater;

		public JobsListAdaptor(Context context, List<ClientAdOnline> items) {
			super(context, R.layout.results_content, items);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.results_content, parent, false);
			}
			ClientAdOnline o = getItem(position);
			((TextView) convertView.findViewById(R.id.list_title)).setText(o.title);

			// "company - loc1 | loc2", or just the part that exists.
			String company_locations = (o.company != null && o.company.name != null) ? o.company.name : "";
			String locations = "";
			for (int i = 0; i < o.locations.length; i++) {
				locations += o.locations[i].getBasename();
				if (i < (o.locations.length - 1)) locations += " | ";
			}
			if (!locations.equals("")) {
				company_locations += company_locations.equals("") ? locations : " - " + locations;
			}
			TextView location = (TextView) convertView.findViewById(R.id.list_location);
			location.setText(company_locations);
			location.setVisibility(company_locations.equals("") ? View.GONE : View.VISIBLE);
			convertView.findViewById(R.id.list_company).setVisibility(View.GONE);

			TextView salary = (TextView) convertView.findViewById(R.id.list_salary);
			salary.setText(o.display_salary);
			salary.setVisibility(o.display_salary == null ? View.GONE : View.VISIBLE);

			TextView contractType = (TextView) convertView.findViewById(R.id.list_contract_type);
			if (o.contract.type != null) {
				contractType.setText(cjGlobal.getCodeToContractType().get(o.contract.type));
				contractType.setVisibility(View.VISIBLE);
			} else {
				contractType.setVisibility(View.GONE);
			}

			((TextView) convertView.findViewById(R.id.list_description)).setText(Html.fromHtml(o.getAd_text_highlight()));

			// creationtime is in seconds.
			Date time = new Date((long) o.creationtime * 1000);
			TextView date = (TextView) convertView.findViewById(R.id.list_date);
			if (Locale.getDefault().getLanguage().equals("ja")) {
				date.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, Locale.JAPAN).format(time).toUpperCase());
			} else if (Locale.getDefault().getLanguage().equals("ar")) {
				date.setText(new SimpleDateFormat("dd MMM yyyy", Locale.UK).format(time));
			} else {
				date.setText(new SimpleDateFormat("dd MMM yyyy").format(time));
			}

			((TextView) convertView.findViewById(R.id.list_site)).setText(o.site.getHostname());

			TextView favorite = (TextView) convertView.findViewById(R.id.list_favorite);
			favorite.setTypeface(iconFont);
			favorite.setVisibility(cjGlobal.isOnline() && cjGlobal.getSavedAdsManager().isSavedAds(o.getMd5()) ? View.VISIBLE : View.GONE);

			return convertView;
		}
	}
}
