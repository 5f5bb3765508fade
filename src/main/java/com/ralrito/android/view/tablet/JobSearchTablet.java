package com.ralrito.android.view.tablet;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.ralrito.android.R;
import com.ralrito.android.datamanager.IntegrityChecker;
import com.ralrito.android.global.CJGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen on a tablet: the search fields are the action bar's (TabletActivity runs the search);
 * the screen lists the recent searches (newest first; a tap runs one again).
 */
public class JobSearchTablet extends TabletActivity {

	private static final String TAG = "JobSearchTablet";

	private CJGlobal cjGlobal;

	private RelativeLayout noRecentsLayout;
	private TextView recentsClear;
	private RecentsAdaptor adaptor;
	private List<RecentSearch> recents = new ArrayList<RecentSearch>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.job_search);

		cjGlobal = (CJGlobal) getApplication();

		if (IntegrityChecker.checkSystem(this, this)) {
			getActionBar().getCustomView().findViewById(R.id.headerSearchLayout).setVisibility(View.VISIBLE);
			getActionBar().getCustomView().findViewById(R.id.activityTitle).setVisibility(View.GONE);
			findViewById(R.id.globalLayout).setOnClickListener(hideKeyboard);
			getAndDisplayViews();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// JobResultsTablet stores each search it ran, so the list is read again on every return.
		if (adaptor != null) {
			displayRecents();
		}
	}

	private void getAndDisplayViews() {
		noRecentsLayout = (RelativeLayout) findViewById(R.id.noRecentsLayout);
		recentsClear = (TextView) findViewById(R.id.recents_clear);
		recentsClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayDialogClearHistory(JobSearchTablet.this, R.string.OK, R.string.CANCEL, clearHistory, null);
			}
		});

		ListView listRecents = (ListView) findViewById(R.id.listRecents);
		adaptor = new RecentsAdaptor(this, recents);
		listRecents.setAdapter(adaptor);
		listRecents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecentSearch recent = recents.get(position);
				((EditText) findViewById(R.id.header_what)).setText(recent.getSearch_text());
				((EditText) findViewById(R.id.header_where)).setText(recent.getLocation_text());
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
