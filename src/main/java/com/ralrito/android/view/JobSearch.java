package com.ralrito.android.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.ralrito.android.R;
import com.ralrito.android.datamanager.IntegrityChecker;
import com.ralrito.android.global.CJGlobal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Home screen on a phone: what and where fields, the search button and the recent searches (newest
 * first; a tap runs one again). A search fills the search manager's current search, then opens
 * JobResults, which runs it.
 */
public class JobSearch extends MenuActivity {

	private static final String TAG = "JobSearch";

	private CJGlobal cjGlobal;

	private EditText what;
	private EditText where;
	private RelativeLayout noRecentsLayout;
	private TextView recentsClear;
	private RecentsAdaptor adaptor;
	private List<RecentSearch> recents = new ArrayList<RecentSearch>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.job_search);
		selectRowMenu(R.id.menuSearch);

		cjGlobal = (CJGlobal) getApplication();

		if (IntegrityChecker.checkSystem(this, this)) {
			getAndDisplayViews();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		selectRowMenu(R.id.menuSearch);
		// JobResults stores each search it ran, so the list is read again on every return.
		if (adaptor != null) {
			displayRecents();
		}
	}

	private void getAndDisplayViews() {
		((TextView) findViewById(android.R.id.title)).setText(R.string.SEARCH);

		what = (EditText) findViewById(R.id.search_what);
		where = (EditText) findViewById(R.id.search_where);

		((Button) findViewById(R.id.button_search)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String location = where.getText().toString().trim();
				if (location.equals("")) {
					displayDialog(JobSearch.this, R.string.PLEASE_SPECIFY_LOCATION, R.string.OK);
					return;
				}
				// No keywords searches all the jobs of the location.
				launchSearch(what.getText().toString().trim(), location, null, null);
			}
		});

		noRecentsLayout = (RelativeLayout) findViewById(R.id.noRecentsLayout);
		recentsClear = (TextView) findViewById(R.id.recents_clear);
		recentsClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayDialogClearHistory(JobSearch.this, R.string.OK, R.string.CANCEL, clearHistory, null);
			}
		});

		ListView listRecents = (ListView) findViewById(R.id.listRecents);
		adaptor = new RecentsAdaptor(this, recents);
		listRecents.setAdapter(adaptor);
		listRecents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecentSearch recent = recents.get(position);
				what.setText(recent.getSearch_text());
				where.setText(recent.getLocation_text());
				launchSearch(recent.getSearch_text(), recent.getLocation_text(), recent.contract_period, recent.contract_type);
			}
		});
		displayRecents();
	}

	private DialogInterface.OnClickListener clearHistory = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			cjGlobal.getDataManager().getLocalStorageManager().deleteRecents();
			displayRecents();
		}
	};

	/**
	 * Lists the stored searches, newest first.
	 */
	private void displayRecents() {
		List<RecentSearch> stored = cjGlobal.getDataManager().getLocalStorageManager().getRecentSearches();
		recents.clear();
		if (stored != null) {
			recents.addAll(stored);
		}
		adaptor.notifyDataSetChanged();
		noRecentsLayout.setVisibility(recents.isEmpty() ? View.VISIBLE : View.GONE);
		recentsClear.setVisibility(recents.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Makes the given search the current one, with the user's locale and country, and opens the
	 * results.
	 */
	private void launchSearch(String keywords, String location, String contractPeriod, String contractType) {
		Log.d(TAG, "[SEARCH] " + keywords + " in " + location);
		SearchManager searchManager = cjGlobal.getSearchManager();
		searchManager.resetSearch();
		SearchManager.SearchQuery search = searchManager.getCurrent_search();
		search.setKeywords(keywords);
		search.setLocation_string(location);
		search.setContract_period_code(contractPeriod);
		search.setContract_type_code(contractType);

		UserPreferences userPreferences = cjGlobal.getDataManager().getPreferences();
		if (userPreferences == null) {
			search.setLocale_code(Locale.getDefault().toString());
			search.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
		} else {
			search.setLocale_code(userPreferences.getLocale_code());
			search.setUser_country_code(userPreferences.getUser_country_code());
		}
		search.setCountry_code(Locale.getDefault().getCountry());
		search.setLanguage_code(Locale.getDefault().getLanguage());
		search.setLanguage_boost(Locale.getDefault().getLanguage());
		search.setDevice_locale_code(Locale.getDefault().toString());

		Intent intent = new Intent(JobSearch.this, JobResults.class);
		startActivity(intent);
	}

	private class RecentsAdaptor extends ArrayAdapter<RecentSearch> {

		RecentsAdaptor(Context context, List<RecentSearch> objects) {
			super(context, R.layout.recents_content, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(getContext()).inflate(R.layout.recents_content, parent, false);
			}
			RecentSearch recent = getItem(position);
			TextView searchText = (TextView) v.findViewById(R.id.recent_display);
			searchText.setVisibility(View.VISIBLE);
			if (recent.getSearch_text() == null || recent.getSearch_text().equals("")) {
				searchText.setText(R.string.RECENT_SEARCHES_ANY_JOBS);
			} else {
				searchText.setText(recent.getSearch_text());
			}
			((TextView) v.findViewById(R.id.recent_location_display)).setText(recent.getLocation_text());
			return v;
		}
	}

}
