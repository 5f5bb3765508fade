/*
 * Shows the user's saved ads in a list next to a detail fragment inside a SavedJobsTablet
 * activity. A tap records its position, unwraps the saved entry to its ad, shows that ad in the
 * detail fragment and then asks the activity to refresh its list. A header button styled with an
 * icon font lets the activity hide the results.
 */
package com.ralrito.android.view.tablet;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.ClientUserSavedAd;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;
import com.ralrito.android.R;

public class ListSavedAdsFragment extends Fragment {

	private ListView listView; 
	private SavedJobsTablet activity;
	/**
	 * Starts at 1 until the first tap stores a real position.
	 */
	private int currentIndex = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires this fragment to be hosted only by SavedJobsTablet, because
		// hideResults and notifyList are called on it.
		activity = (SavedJobsTablet) getActivity();
        View view = inflater.inflate(R.layout.list_saved_ads_fragment, container, false);
        initListView(view);
        Typeface iconFont = FontsLoader.getTypeface(activity, 0);
        
        TextView hideResults = (TextView) view.findViewById(R.id.action_hide_font);
        hideResults.setTypeface(iconFont);
        RelativeLayout btnHide = (RelativeLayout) view.findViewById(R.id.action_hide_layout);
        btnHide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.hideResults();
			}
		});
        
        return view;
    }
	
	public void initListView(View view) {
		listView = (ListView) view.findViewById(R.id.listResults);
		// itemClickListener is a field initializer, so it already exists when onCreateView calls
		// this method.
		listView.setOnItemClickListener(itemClickListener);
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			setCurrentIndex(position);
			ClientUserSavedAd savedAd = (ClientUserSavedAd) listView.getAdapter().getItem(position);
			ClientAdOnline ad = savedAd.getAd_solr_info();
			
			// An ad with no title isn't sent to the detail fragment, but the tapped position is
			// still stored.
			if(ad.getTitle() != null){
				DetailJobFragment fragment = (DetailJobFragment) getFragmentManager().findFragmentById(R.id.frag_detail_job);
		        
		        // The detail fragment is updated only when it is part of the current layout.
		        if (fragment != null && fragment.isInLayout()) {
		        	fragment.setAd(ad);
		        	fragment.displayAd(ad);
		        }
			}
			// Runs on every tap, whether or not the detail view changed.
			activity.notifyList();
		}

	};
	
	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
}
