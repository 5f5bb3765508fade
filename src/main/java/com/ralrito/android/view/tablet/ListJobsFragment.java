/*
 * Lists job ads in single-choice mode and passes the tapped ad to the detail fragment in the same
 * layout. The list starts hidden. When the device is online and saved ads aren't loaded yet, a
 * background task loads them first and then shows the list; otherwise the list is shown at once.
 * Each tap records a derived index in currentIndex, which is read through getCurrentIndex.
 */
package com.ralrito.android.view.tablet;

import android.app.ListFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.ralrito.android.R;
import com.ralrito.android.global.CJGlobal;

import java.util.List;

public class ListJobsFragment extends ListFragment {
	private CJGlobal cjGlobal;
	private List<ClientAdOnline> listAds;
	private int currentIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setVisibility(View.GONE);
		getListView()
				.setBackgroundColor(
						getResources()
								.getColor(R.color.BACKGROUND_TITLE_BAR));
		cjGlobal = (CJGlobal) getActivity().getApplication();

		// Loading saved ads before showing the list keeps the rows from appearing before the
		// saved-ads manager holds its data.
		if (cjGlobal.isOnline() && !cjGlobal.getSavedAdsManager().isLoaded()) {
			new GetSavedJobsTask().execute();
		} else {
			getListView().setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		try {
			// Any failure to show the loading dialog is swallowed, so the click is still handled.
			getActivity().showDialog(CommonDialogActivityTablet.DIALOG_LOADING_ID);
		} catch (Exception e) {
		}

		boolean fromSavedAds = getActivity().getIntent().getBooleanExtra(
				"fromSavedJobs", false);
		int offset = -1;

		// Unless the activity was started with "fromSavedJobs", the position is shifted down one
		// and the offset depends on it. For example, a tap at 13 gives position 12, offset 12/11 =
		// 1, and index 11, while a tap at 1 gives position 0 and index -1.
		if (!fromSavedAds) {
			offset = 1;
			position--;

			if (position > 0)
				offset = position / 11;
		}

		// From saved jobs, the offset stays -1, so a tap at 3 records index 4.
		setCurrentIndex(position - offset);

		// The adapter item is read at the already-decremented position, not at the raw tap
		// position.
		ClientAdOnline ad = (ClientAdOnline) getListAdapter().getItem(position);
		DetailJobWebviewFragment fragment = (DetailJobWebviewFragment) getFragmentManager()
				.findFragmentById(R.id.frag_detail_job);
		if (fragment != null && fragment.isInLayout()) {
			fragment.setAd(ad);
			fragment.displayAdWebview();
		}
	}

	public List<ClientAdOnline> getListAds() {
		return listAds;
	}

	public void setListAds(List<ClientAdOnline> listAds) {
		this.listAds = listAds;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	/*
	 * retrieve saved jobs
	 */
	private class GetSavedJobsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... v) {

			// loadSynch blocks, which is why it runs in doInBackground and off the UI thread.
			cjGlobal.getSavedAdsManager().loadSynch();
				
			return null;
		}

		@Override
		protected void onPostExecute(Void datas) {
			// The view is gone when the screen was left or rotated meanwhile.
			if (getView() != null)
				getListView().setVisibility(View.VISIBLE);
		}
	}

}
