/*
 * The recent searches live in one list, recents, which the adapter shows by reference. display()
 * clears and refills that same list from local storage, then notifies the adapter, so the adapter,
 * the tap handler and the empty and clear views all see the same contents. The subclass decides
 * how to ask before clearing and how to run a tapped search. The clear listener deletes the stored
 * searches and then calls display() again. The constructor looks its views up at once, so the
 * activity's content view must already be set, and the list stays empty until display() is first
 * called, as JobSearch does in onResume.
 */
package com.ralrito.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.ralrito.android.R;
import com.ralrito.android.global.CJGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent searches of the home screens (JobSearch and JobSearchTablet): the list (newest first; a tap runs one
 * again), the layout shown when there are none, and the clear link, which asks before it clears them.
 */
public abstract class RecentSearchesList {

	private final CJGlobal cjGlobal;
	private final RelativeLayout noRecentsLayout;
	private final TextView recentsClear;
	private final RecentsAdaptor adaptor;
	/**
	 * This object is handed to the adapter, so it is never replaced, only cleared and refilled.
	 */
	private final List<RecentSearch> recents = new ArrayList<RecentSearch>();

	/**
	 * Binds the activity's recents views (listRecents, noRecentsLayout, recents_clear).
	 */
	public RecentSearchesList(Activity activity, CJGlobal cjGlobal) {
		this.cjGlobal = cjGlobal;

		// These three views must be in the activity's layout: findViewById gives null for a
		// missing one, and the first call made on it throws.
		noRecentsLayout = (RelativeLayout) activity.findViewById(R.id.noRecentsLayout);
		recentsClear = (TextView) activity.findViewById(R.id.recents_clear);
		recentsClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is handed over rather than run here, so the subclass can run it
				// only when the user confirms.
				askClearHistory(clearHistory);
			}
		});

		ListView listRecents = (ListView) activity.findViewById(R.id.listRecents);
		adaptor = new RecentsAdaptor(activity, recents);
		listRecents.setAdapter(adaptor);
		listRecents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes recents directly, which is valid because the adapter is
				// backed by that same list.
				launchRecent(recents.get(position));
			}
		});
	}

	/**
	 * Asks with the activity's displayDialogClearHistory; its OK runs the given listener.
	 */
	protected abstract void askClearHistory(DialogInterface.OnClickListener clearHistory);

	/**
	 * Runs the recent search tapped again.
	 */
	protected abstract void launchRecent(RecentSearch recent);

	private DialogInterface.OnClickListener clearHistory = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// Deleting changes only storage; the display() call that follows empties the list,
			// shows the empty layout and hides the clear link.
			cjGlobal.getDataManager().getLocalStorageManager().deleteRecents();
			display();
		}
	};

	/**
	 * Lists the stored searches, newest first.
	 */
	public void display() {
		List<RecentSearch> stored = cjGlobal.getDataManager().getLocalStorageManager().getRecentSearches();
		recents.clear();
		// A null result from storage is treated like an empty one.
		if (stored != null) {
			recents.addAll(stored);
		}
		// The list was changed behind the adapter's back, so without this call the ListView would
		// keep drawing the old rows.
		adaptor.notifyDataSetChanged();
		// With 0 stored searches the empty layout shows and the clear link hides; with 3 the list
		// shows and the link is visible.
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
				// A recycled row is reused as it is; a new one is inflated with the parent's
				// layout params but is not attached, because the ListView adds it itself.
				v = LayoutInflater.from(getContext()).inflate(R.layout.recents_content, parent, false);
			}
			RecentSearch recent = getItem(position);
			TextView searchText = (TextView) v.findViewById(R.id.recent_display);
			// This is set on every bind, so whatever visibility a reused row carried is reset.
			searchText.setVisibility(View.VISIBLE);
			// A search with null or "" keywords shows the any-jobs label instead of a blank line.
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
