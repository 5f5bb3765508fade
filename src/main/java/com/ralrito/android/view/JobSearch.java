package com.ralrito.android.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.ralrito.android.R;
import com.ralrito.android.datamanager.IntegrityChecker;
import com.ralrito.android.global.CJGlobal;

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
	private RecentSearchesList recentSearches;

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
		// JobResults stores each search it ran, so the list is read on every resume.
		if (recentSearches != null) {
			recentSearches.display();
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

		recentSearches = new RecentSearchesList(this, cjGlobal) {
			@Override
			protected void askClearHistory(DialogInterface.OnClickListener clearHistory) {
				displayDialogClearHistory(JobSearch.this, R.string.OK, R.string.CANCEL, clearHistory, null);
			}

			@Override
			protected void launchRecent(RecentSearch recent) {
				what.setText(recent.getSearch_text());
				where.setText(recent.getLocation_text());
				launchSearch(recent.getSearch_text(), recent.getLocation_text(), recent.contract_period, recent.contract_type);
			}
		};
	}

	/**
	 * Makes the given search the current one, with the user's locale and country, and opens the
	 * results.
	 */
	private void launchSearch(String keywords, String location, String contractPeriod, String contractType) {
		Log.d(TAG, "[SEARCH] " + keywords + " in " + location);
		fillSearch(keywords, location, contractPeriod, contractType);

		Intent intent = new Intent(JobSearch.this, JobResults.class);
		startActivity(intent);
	}

}
