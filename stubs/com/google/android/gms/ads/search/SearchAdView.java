package com.google.android.gms.ads.search;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for com.google.android.gms.ads.search.SearchAdView: an empty view that loads nothing; its listener is
 * told nothing.
 */
public class SearchAdView extends FrameLayout {

	public SearchAdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(DynamicHeightSearchAdRequest request) {
	}
}
