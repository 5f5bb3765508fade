package com.jalvelia.android.newproducts.common.views;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.jalvelia.android.newproducts.R;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.search.SearchManager;

/**
 *  List view that includes ads
 * 
 */
public class ListViewWithAdsAdapter extends
		BaseAdapter {

	/**
	 * Log tag
	 */
	private static final String LOGTAG = "ListViewWithAdsAdapter"; //$NON-NLS-1$
	/**
	 * Frequency of ads
	 */
	private static final int FREQUENCY_ADS = 11;
	/**
	 * Base Adapter
	 */
	private final BaseAdapter delegate;
	/**
	 * Current activity
	 */
	private final Activity currentActivity;
	// Instance of npGlobal
	/**
	 * Global configuration
	 */
	private NPGlobal npGlobal;
	/**
	 * Height
	 */
	private int heightAd;
	/**
	 * Google ad mobile key
	 */
	private String adMobKey;
	/**
	 * Google AFS query
	 */
	private String AFSQuery;
	/**
	 * Adsense Width
	 */
	private int MY_ADSENSE_WIDTH = 310;
	/**
	 * Adsense height
	 */
	private int MY_ADSENSE_HEIGHT = 65;
	/**
	 * Is loaded ?
	 */
	private boolean isLoaded;
	/**
	 * Search Manager
	 */
	private SearchManager searchManager;

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param delegate
	 * @param adMobKey
	 * @param AFSQuery
	 */
	public ListViewWithAdsAdapter(final Activity activity,
			final BaseAdapter delegate, final String adMobKey,
			final String AFSQuery) {
		this.currentActivity = activity;
		this.delegate = delegate;
		this.npGlobal = (NPGlobal) activity.getApplication();
		this.adMobKey = adMobKey;
		this.AFSQuery = AFSQuery;
		this.searchManager = npGlobal.getSearchManager();

	}

	/**
	 * Return the count of views
	 */
	public int getCount() {
		// One reserved slot before each block of ten items. For 23 items this gives 23 + 3 = 26
		// rows, for 21 items 21 + 3 = 24.
		return delegate.getCount() + (delegate.getCount() + FREQUENCY_ADS - 2) / (FREQUENCY_ADS - 1);
	}

	/**
	 * Return the item at the position
	 */
	public Object getItem(final int position) {
		// Ad slots are assumed never to reach here, since position 0 maps to -1.
		return delegate.getItem(getOffsetPosition(position));
	}

	/**
	 * Return the id at the position
	 */
	public long getItemId(int position) {
		return delegate.getItemId(getOffsetPosition(position));
	}

	/**
	 * Get the view
	 */
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// Every 11th position is an ad slot
		View v = null;
		// Positions 0, 11, 22, ... are reserved slots. Each block of ten rows between them comes
		// from the delegate.
		if (position % FREQUENCY_ADS == 0) {
			// This condition is never true: only separators are shown here
			if (position != 0 && position == 0) {
				Log.d(LOGTAG,
						"--------------   ---------- I am creating a new ad");
				isLoaded = false;

				final float screenDensity = currentActivity.getResources()
						.getDisplayMetrics().density;
				heightAd = Math.round(80 * screenDensity);

				AbsListView.LayoutParams par = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, heightAd);
			} else {
				v = new LinearLayout(currentActivity);
				// Slot 0 is an empty hidden row, so the list does not start with a separator.
				if (position == 0) {
					v = new LinearLayout(currentActivity);
					v.setVisibility(View.GONE);
				} else {
					// Every later slot is drawn as a 2 px gray separator line.
					if (position != 0) {
						v = new LinearLayout(currentActivity);
						v.setBackgroundColor(currentActivity.getResources()
								.getColor(R.color.COLOR_GRAY_SEPARATOR));
						android.widget.AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
								AbsListView.LayoutParams.FILL_PARENT, 2);
						v.setLayoutParams(lp);
					}
				}
			}

		} else {
			v = delegate.getView(getOffsetPosition(position), convertView,
					parent);
		}
		return v;
	}

	@Override
	public int getViewTypeCount() {
		return delegate.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(final int position) {
		// Reserved slots use one view type past the delegate's own types. That is why
		// getViewTypeCount adds one, and why their views are never recycled into delegate rows.
		if (position % FREQUENCY_ADS == 0)
			return delegate.getViewTypeCount();
		else
			return delegate.getItemViewType(getOffsetPosition(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(final int position) {
		// Reserved slots can never be clicked or selected.
		return (position % FREQUENCY_ADS == 0) ? false : delegate
				.isEnabled(getOffsetPosition(position));
	}

	/**
	 * Get the offset position
	 * 
	 * @param position
	 * @return the offset position
	 */
	private int getOffsetPosition(final int position) {
		// Maps a list position to a delegate index by removing the slots before it. 1..10 become
		// 0..9, 12 becomes 12 - 1 - 1 = 10, and 23 becomes 23 - 2 - 1 = 20.
		return position - (int) Math.ceil(position / FREQUENCY_ADS) - 1;
	}



}
