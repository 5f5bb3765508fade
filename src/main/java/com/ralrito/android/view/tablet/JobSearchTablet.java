package com.ralrito.android.view.tablet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.ralrito.android.R;
import com.ralrito.android.datamanager.IntegrityChecker;
import com.ralrito.android.global.CJGlobal;
import com.ralrito.android.view.RecentSearchesList;

/**
 * Home screen on a tablet: the search fields are the action bar's (TabletActivity runs the search);
 * the screen lists the recent searches (newest first; a tap runs one again).
 */
public class JobSearchTablet extends TabletActivity {

	private CJGlobal cjGlobal;

	private RecentSearchesList recentSearches;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.job_search);

		cjGlobal = (CJGlobal) getApplication();

		if (IntegrityChecker.checkSystem(this, this)) {
			findViewById(R.id.globalLayout).setOnClickListener(hideKeyboard);
			getAndDisplayViews();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// JobResultsTablet stores each search it ran, so the list is read again on every return.
		if (recentSearches != null) {
			recentSearches.display();
		}
	}

	private void getAndDisplayViews() {
		recentSearches = new RecentSearchesList(this, cjGlobal) {
			@Override
			protected void askClearHistory(DialogInterface.OnClickListener clearHistory) {
				displayDialogClearHistory(JobSearchTablet.this, R.string.OK, R.string.CANCEL, clearHistory, null);
			}

			@Override
			protected void launchRecent(RecentSearch recent) {
				((EditText) findViewById(R.id.header_what)).setText(recent.getSearch_text());
				((EditText) findViewById(R.id.header_where)).setText(recent.getLocation_text());
				launchSearch(recent.getSearch_text(), recent.getLocation_text(), recent.contract_period, recent.contract_type);
			}
		};
		recentSearches.display();
	}

}
