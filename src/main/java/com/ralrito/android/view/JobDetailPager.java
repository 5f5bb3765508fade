package com.ralrito.android.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.newproducts.common.comobjects.ComSaveAd;
import com.jalvelia.android.newproducts.common.exceptions.AlertAlreadyExistsException;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.ClientUserSavedAd;
import com.ralrito.android.R;
import com.ralrito.android.global.CJGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * The job detail screen: one JobDetailFragment page per ad of the list it was opened from (the
 * search results, or the saved jobs with "fromSavedAds"), starting at the current detail ad.
 * Opened again by the sign-in with action "save-ad", it first saves the ad on screen, then shows
 * its page in the saved state.
 */
public class JobDetailPager extends CommonDialogActivity {

	private static final String TAG = "JobDetailPager";
	private CJGlobal cjGlobal;
	private List<ClientAdOnline> listAds;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	// The page built in its saved state after a sign-in, -1 for none.
	private int savedPosition = -1;
	private boolean alreadySaved = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_detail_pager);
		cjGlobal = (CJGlobal) getApplication();
		listAds = loadListAds();
		mPager = (ViewPager) findViewById(R.id.pager);
		// With no list, back to the splash screen, as a page restored without one does.
		if (listAds == null || listAds.isEmpty()) {
			startActivity(new Intent(this, SplashScreen.class));
			finish();
			return;
		}

		int position = 0;
		if (listAds.contains(cjGlobal.getCurrentDetailAd())) {
			position = listAds.indexOf(cjGlobal.getCurrentDetailAd());
		}
		// The ad to save is the one that was on screen when the sign-in was asked for. It is saved
		// once, not again when the screen is rebuilt.
		if ("save-ad".equals(getIntent().getStringExtra("action")) && savedInstanceState == null) {
			new SaveAdTask(position).execute();
		} else {
			showPages(position);
		}
	}

	/**
	 * The ads of the list the screen was opened from, or null when it is gone (the app was
	 * restarted).
	 */
	private List<ClientAdOnline> loadListAds() {
		if (getIntent().getBooleanExtra("fromSavedAds", false)) {
			if (cjGlobal.getSavedAdsManager() == null) {
				return null;
			}
			// Expired saved ads have no page, as in the saved jobs list.
			List<ClientAdOnline> ads = new ArrayList<ClientAdOnline>();
			for (ClientUserSavedAd savedAd : cjGlobal.getSavedAdsManager().getSavedAds()) {
				if (savedAd.getAd_solr_info().getAd_text_highlight() != null) {
					ads.add(savedAd.getAd_solr_info());
				}
			}
			return ads;
		}
		if (cjGlobal.getSearchManager() == null || cjGlobal.getSearchManager().getCurrent_results() == null) {
			return null;
		}
		return cjGlobal.getSearchManager().getCurrent_results().getClientAds();
	}

	private void showPages(int position) {
		mPagerAdapter = new JobDetailPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(position);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The ad on screen is the current detail ad, the one saved after a sign-in.
				cjGlobal.setCurrentDetailAd(listAds.get(position));
			}
		});
	}

	private class JobDetailPagerAdapter extends FragmentStatePagerAdapter {

		public JobDetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			JobDetailFragment fragment = new JobDetailFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			if (position == savedPosition) {
				args.putBoolean("saveAd", true);
				args.putBoolean("alreadySaved", alreadySaved);
				// The saved tip shows once, not each time the page is built again.
				savedPosition = -1;
			}
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return listAds.size();
		}
	}

	/**
	 * Saves the ad at position after a sign-in, as JobDetailFragment.SavedAdTask does, then shows
	 * the pages with that one in its saved (or already saved) state.
	 */
	protected class SaveAdTask extends AsyncTask<Void, Void, ComSaveAd> {
		private int position;

		public SaveAdTask(int position) {
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComSaveAd doInBackground(Void... params) {
			ClientAdOnline ad = listAds.get(position);
			ComSaveAd datas = new ComSaveAd(cjGlobal);
			datas.getComBasicParameters().setAd_md5(ad.getMd5());
			datas.getComBasicParameters().setAd_title(ad.getTitle());
			datas.sendRequest(JobDetailPager.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComSaveAd datas) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {
			}
			try {
				datas.readResponse();
				cjGlobal.getSavedAdsManager().addAd(listAds.get(position),
						datas.getComBasicResponse().getCjid());
				savedPosition = position;
			} catch (AlertAlreadyExistsException e) {
				savedPosition = position;
				alreadySaved = true;
			} catch (NetworkErrorException e) {
				startActivity(new Intent(JobDetailPager.this, ConnectionProblem.class));
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				displayDialogWithConfirm(JobDetailPager.this, R.string.UPGRADE_MANDATORY,
						R.string.OK, goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				e.execute();
				displayDialog(JobDetailPager.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				e.execute();
				displayDialog(JobDetailPager.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
			showPages(position);
		}
	}

	public List<ClientAdOnline> getListAds() {
		return listAds;
	}

	public Dialog getWaitingDialog() {
		return waitingDialog;
	}

	public PagerAdapter getPagerAdapter() {
		return mPagerAdapter;
	}
}
