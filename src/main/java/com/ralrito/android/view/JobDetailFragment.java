/*
 * Shows one job ad from the host JobDetailPager's list and lets the user share it, save or unsave
 * it, or open its page, with a banner ad and an action bar that hides on scroll. onCreateView
 * reads the "position" argument, picks the ad, fills the text views and WebView, then binds the
 * action views and their listeners. The favorite button's click listener swaps between saveAd and
 * deleteAd to track saved state. Each of these starts an AsyncTask that calls the server, repaints
 * the button and updates the global saved-ads manager. If the host list is empty, the user is sent
 * to SplashScreen and the host activity finishes.
 */
package com.ralrito.android.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.comobjects.ComDeleteSavedAd;
import com.jalvelia.android.newproducts.common.comobjects.ComSaveAd;
import com.jalvelia.android.newproducts.common.exceptions.AlertAlreadyExistsException;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;
import com.jalvelia.android.newproducts.common.views.ObservableScrollView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ralrito.android.R;
import com.ralrito.android.global.CJGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements ObservableScrollView.Callbacks so the scroll view calls onScrollChanged, which slides
 * the action bar out of view and back.
 */
public class JobDetailFragment extends Fragment implements ObservableScrollView.Callbacks {

	private static final String TAG = "JobDetailFragment";
	/**
	 * Ad at the "position" argument in the host's list. Stays null when that list is empty, and
	 * then none of the view fields below are bound either.
	 */
	private ClientAdOnline currentAd;
	private CJGlobal cjGlobal;
	private TextView actionShareImage, actionShareText, actionFavoriteImage, actionFavoriteText;
	private RelativeLayout actionContact;
	private RelativeLayout actionShare, actionFavorite;
	private RelativeLayout tipSaved, tipAlreadysaved;
	private LinearLayout actionsBar;
	private TranslateAnimation anim;
	/**
	 * Height of the action bar, read in the global-layout listener. It is zero until the first
	 * layout pass, so an earlier slide would move the bar by 0.
	 */
	private int mQuickReturnHeight;
	/**
	 * Scroll offset seen on the previous onScrollChanged call, compared with the current one to
	 * tell scrolling down from scrolling up.
	 */
	private int mMinRawY = 0;
	private int mState = STATE_ONSCREEN;
	private ObservableScrollView scrollView;
	private Typeface iconfont;
	private WebView job_description;
	private AdView adView;
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;
	/**
	 * Host activity. It supplies the ad list, the waiting dialog, the message dialogs and the
	 * pager adapter used by the tasks below.
	 */
	private JobDetailPager act;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the pager adds the returned view itself.
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.gallery_detail, container, false);
		Bundle bundle = getArguments();
		int position = bundle.getInt("position");
		act = (JobDetailPager) getActivity();
		// Returns the inflated but unfilled layout after starting the splash screen. The other
		// lifecycle methods must cope with unbound fields in that case.
		if (act.getListAds() == null || act.getListAds().size() == 0) {
			Intent i = new Intent(getActivity(), SplashScreen.class);
			startActivity(i);
			getActivity().finish();
		} else {
			this.currentAd = act.getListAds().get(position);
			// cjGlobal must be set before displayAdInfo, which reads the contract-type map from
			// it. getAndDisplayViews must run before the save block below, which uses the views it
			// binds.
			this.cjGlobal = ((CJGlobal) act.getApplication());
			displayAdInfo(rootView);
			getAndDisplayViews(rootView);
			// "saveAd" marks a page rebuilt after the login that a save started. The ad is treated
			// as saved, so the listener becomes deleteAd. "alreadySaved" picks which tip is shown
			// for 1.5 seconds.
			boolean save = bundle.getBoolean("saveAd", false);
			if (save) {
				Log.d(TAG, "[BUTTON] Favorite after login");
				actionFavorite.setOnClickListener(deleteAd);
				boolean alreadySaved = bundle.getBoolean("alreadySaved", false);
				if (alreadySaved) {
					tipAlreadysaved.setVisibility(View.VISIBLE);
					tipAlreadysaved.postDelayed(new Runnable() {
						public void run() {
							tipAlreadysaved.setVisibility(View.GONE);
						}
					}, 1500);
				} else {
					actionFavoriteImage.setTextColor(getResources().getColor(
							R.color.COLOR_ORANGE));
					actionFavoriteText.setTextColor(getResources().getColor(
							R.color.COLOR_ORANGE));
					actionFavoriteText.setText(R.string.SAVED);
					tipSaved.setVisibility(View.VISIBLE);
					tipSaved.postDelayed(new Runnable() {
						public void run() {
							tipSaved.setVisibility(View.GONE);
						}
					}, 1500);
				}
			}
			// The banner is only requested above API level 8.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
				if (checkPlayServices()) {
					adView = (AdView) rootView.findViewById(R.id.adView);
					// Create ad request.
					AdRequest adRequest = new AdRequest.Builder()
							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
							.addTestDevice("F6F845474941EF1D15513FDDFDCCCA75")
							.addTestDevice("8AFDBE8161C47AC7417A916F328D058E")
							.build();
					// The request lists the emulator and two fixed device ids as test devices.
					adView.loadAd(adRequest);
				} else
					Log.d(TAG, "++++++++++++  GOOGLE PLAY SERVICES NOT SUPPORTED ++++++++++++");
			}
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Share is painted orange when tapped. It is reset here when the user comes back from the
		// share chooser. A page built without an ad has no share views bound.
		if (actionShareImage != null) {
			actionShareImage.setTextColor(getResources().getColor(
					R.color.COLOR_GRAY_BORDER));
			actionShareText.setTextColor(getResources().getColor(
					R.color.COLOR_GRAY_BORDER));
		}
		if (adView != null){
			// The banner follows the fragment's resume, pause and destroy. adView stays null when
			// no ad was requested, hence the checks.
			adView.resume();
		}
	}
	
	@Override
	public void onPause() {
		if (adView != null){
			adView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if (adView != null){
			adView.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * Returns true only for ConnectionResult.SUCCESS. A recoverable error just returns false with
	 * no dialog shown. A non-recoverable one also finishes the host activity.
	 */
	private boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            Log.i(TAG, "This device is not supported.");
	            getActivity().finish();
	        }
	        return false;
	    }
	    return true;
	}

	private void displayAdInfo(View view) {
		final TextView job_title = (TextView) view
				.findViewById(R.id.item_title);
		if (currentAd.getTitle() == null) {
			job_title.setText("");
		} else {
			job_title.setText(currentAd.getTitle());
		}
		final TextView job_location = (TextView) view
				.findViewById(R.id.item_location);
		// Builds "company - loc1 | loc2". For company "Acme" and locations "Paris" and "Lyon" it
		// gives "Acme - Paris | Lyon". With no company it gives "Paris | Lyon". With neither, the
		// view is hidden. getLocations() is read for its length, so it must not be null.
		String company_locations = "";
		if (currentAd.getCompany() != null
				&& currentAd.getCompany().getName() != null) {
			company_locations += currentAd.getCompany().getName();
		}
		String locations = "";
		for (int i = 0; i < currentAd.getLocations().length; i++) {
			locations += currentAd.getLocations()[i].getBasename();
			if (i < currentAd.getLocations().length - 1) {
				locations += " | ";
			}
		}
		if (!locations.equals("")) {
			if (!company_locations.equals("")) {
				company_locations += " - " + locations;
			} else {
				company_locations += locations;
			}
		}
		if (!company_locations.equals("")) {
			job_location.setText(company_locations);
		} else {
			job_location.setVisibility(View.GONE);
		}
		final TextView job_salary = (TextView) view
				.findViewById(R.id.item_salary);
		if (currentAd.getDisplay_salary() != null) {
			job_salary.setText(currentAd.getDisplay_salary());
		} else {
			job_salary.setVisibility(View.GONE);
		}
		final TextView job_contract_type = (TextView) view
				.findViewById(R.id.item_contract_type);
		// getContract() must not be null. The type code is shown through the global code-to-name
		// map, so a code missing from the map sets null text.
		if (currentAd.getContract().getType() != null) {
			job_contract_type.setText(cjGlobal.getCodeToContractType().get(
					currentAd.getContract().getType()));
		} else {
			job_contract_type.setVisibility(View.GONE);
		}
		job_description = (WebView) view
				.findViewById(R.id.webview_description);
		if (currentAd.getAd_text() != null) {
			// The ad text is wrapped in a minimal HTML page, with dir='rtl' on the body when the
			// device language is Arabic. The page is loaded with a null base URL.
			String description = "<html><body>" + currentAd.getAd_text()
					+ "</body></html>";
			if (Locale.getDefault().getLanguage().equals("ar")) {
				description = "<html><body dir='rtl'>" + currentAd.getAd_text()
						+ "</body></html>";
			}
			job_description.loadDataWithBaseURL(null, description,
					"text/html", "utf-8", null);
		} else {
			job_description.setVisibility(View.GONE);
		}
		TextView job_date = (TextView) view.findViewById(R.id.item_date);
		// A creation time of 0 leaves the date blank. Otherwise it is taken as seconds. The cast
		// to long comes before the multiplication by 1000, so large timestamps don't overflow int.
		if (currentAd.getCreationtime() == 0) {
			job_date.setText("");
		} else {
			Integer timestamp = currentAd.getCreationtime();
			Date time = new Date((long) timestamp * 1000);
			SimpleDateFormat dateFormatter;
			// Arabic uses the UK locale for the "dd MMM yyyy" pattern, giving English month
			// abbreviations. Other languages use the device default.
			if (Locale.getDefault().getLanguage().equals("ar")) {
				dateFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.UK);
			} else {
				dateFormatter = new SimpleDateFormat("dd MMM yyyy");
			}
			// Japanese overrides the pattern with the Japan locale's long date format.
			if(Locale.getDefault().getLanguage().equals("ja")){
				job_date.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG,Locale.JAPAN).format(time).toUpperCase());
			}else{
				job_date.setText(dateFormatter.format(time));
			}
		}
		job_date.setVisibility(View.VISIBLE);
		TextView job_site = (TextView) view.findViewById(R.id.item_site);
		// getSite() must not be null. Only its hostname may be missing, and then the text is
		// blank.
		if (currentAd.getSite().getHostname() == null) {
			job_site.setText("");
		} else {
			job_site.setText(currentAd.getSite().getHostname());
		}
		job_site.setVisibility(View.VISIBLE);
		final Button button_more_details = (Button) view.findViewById(R.id.button_more_details);
		button_more_details.setVisibility(View.VISIBLE);
	}

	private void getAndDisplayViews(View view) {
		// Icon font from FontsLoader, applied below to the share and favorite glyph views.
		this.iconfont = FontsLoader.getTypeface(getActivity(), 0);

		actionShareImage = (TextView) view
				.findViewById(R.id.action_share_font);
		actionShareText = (TextView) view.findViewById(R.id.share_text);
		actionFavoriteImage = (TextView) view
				.findViewById(R.id.action_favorite_font);
		actionFavoriteText = (TextView) view.findViewById(R.id.favorite_text);

		tipSaved = (RelativeLayout) view
				.findViewById(R.id.ad_saved_layout);
		tipAlreadysaved = (RelativeLayout) view
				.findViewById(R.id.ad_already_saved_layout);

		final Button button_more_details = ((Button) view
				.findViewById(R.id.button_more_details));
		// Logs a "learn_more" event, then opens JobDetailWebView with the ad URL in the "url"
		// extra. The contact button below does the same.
		button_more_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder().setCategory("AdViewUI")
						.setAction("learn_more").setLabel("learn_more").build());
				Intent i = new Intent(getActivity(), JobDetailWebView.class);
				i.putExtra("url", currentAd.getUrl());
				startActivity(i);
			}
		});

		actionsBar = (LinearLayout) view.findViewById(R.id.actions_bar_layout);
		actionShareImage.setTypeface(iconfont);
		actionFavoriteImage.setTypeface(iconfont);

		actionFavorite = (RelativeLayout) view
				.findViewById(R.id.action_favorite_layout);
		// saveAd is the default listener. It is swapped for deleteAd, and painted orange "SAVED",
		// only when cjGlobal.isOnline() and the saved-ads manager knows this ad's md5.
		actionFavorite.setOnClickListener(saveAd);
		if (cjGlobal.isOnline()) {
			if (cjGlobal.getSavedAdsManager().isSavedAds(
					currentAd.getMd5())) {
				actionFavorite.setOnClickListener(deleteAd);
				actionFavoriteImage.setTextColor(getResources().getColor(
						R.color.COLOR_ORANGE));
				actionFavoriteText.setTextColor(getResources().getColor(
						R.color.COLOR_ORANGE));
				actionFavoriteText.setText(R.string.SAVED);
			}
		}
		actionShare = (RelativeLayout) view
				.findViewById(R.id.action_share_layout);
		actionShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder().setCategory("AdViewUI")
						.setAction("share_ad").setLabel("share_ad").build());
				((TextView) getView().findViewById(R.id.action_share_font))
						.setTextColor(getResources().getColor(
								R.color.COLOR_ORANGE));
				((TextView) getView().findViewById(R.id.share_text))
						.setTextColor(getResources().getColor(
								R.color.COLOR_ORANGE));
				// The share strings hold the literal placeholders "%1$1$@", "%2$2$@" and "%3$3$@".
				// These are replaced with the app name, the ad title and the preview URL, with a
				// null title or URL becoming empty text.
				String url = currentAd.getPreview_url();
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				String title = getResources().getString(
						R.string.SHARING_ADS_MESSAGE_TITLE);
				title = title.replace("%1$1$@", getResources().getString(
						R.string.ICON_NAME_ANDROID));
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
				String message = getResources().getString(
						R.string.SHARING_ADS_MESSAGE_CONTENT);
				message = message.replace("%1$1$@", getResources().getString(
						R.string.ICON_NAME_ANDROID));
				message = message.replace("%2$2$@", currentAd.getTitle() == null ? "" : currentAd.getTitle());
				message = message.replace("%3$3$@", url == null ? "" : url);
				sendIntent.putExtra(Intent.EXTRA_TEXT, message);
				sendIntent.setType("text/plain");
				// ACTION_SEND with text/plain, started directly.
				startActivity(sendIntent);
			}
		});
		((TextView) view.findViewById(R.id.button_contact_text)).setText(
				getString(R.string.LEARN_MORE));
		actionContact = (RelativeLayout) view
				.findViewById(R.id.button_contact);
		actionContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder().setCategory("AdViewUI")
						.setAction("learn_more").setLabel("learn_more").build());
				Intent i = new Intent(getActivity(), JobDetailWebView.class);
				i.putExtra("url", currentAd.getUrl());
				startActivity(i);
			}
		});
		this.scrollView = (ObservableScrollView) view
				.findViewById(R.id.scrollview);
		this.scrollView.setCallbacks(this);
		// Runs on every layout pass and is never removed. Each call first re-checks the scroll
		// state, then records the bar height, so the first check still sees the previous height.
		this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						onScrollChanged();
						mQuickReturnHeight = actionsBar.getHeight();
					};
				});
		// Every touch hides both tips and resets share and favorite to gray "SAVE". Favorite is
		// then repainted orange "SAVED" if the ad is known as saved. Returning false lets the
		// scroll view still handle the touch.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				((RelativeLayout) getView().findViewById(
						R.id.ad_saved_layout)).setVisibility(View.GONE);
				((RelativeLayout) getView().findViewById(
						R.id.ad_already_saved_layout))
						.setVisibility(View.GONE);
				actionFavoriteImage.setTextColor(getResources().getColor(
						R.color.COLOR_GRAY_BORDER));
				actionFavoriteText.setTextColor(getResources().getColor(
						R.color.COLOR_GRAY_BORDER));
				actionFavoriteText.setText(R.string.SAVE);
				actionShareImage.setTextColor(getResources().getColor(
						R.color.COLOR_GRAY_BORDER));
				actionShareText.setTextColor(getResources().getColor(
						R.color.COLOR_GRAY_BORDER));
				if (cjGlobal.isOnline()) {
					if (cjGlobal.getSavedAdsManager().isSavedAds(
							currentAd.getMd5())) {
						actionFavoriteImage.setTextColor(getResources()
								.getColor(R.color.COLOR_ORANGE));
						actionFavoriteText.setTextColor(getResources()
								.getColor(R.color.COLOR_ORANGE));
						actionFavoriteText.setText(R.string.SAVED);
					}
				}
				return false;
			}
		});
	}

	/**
	 * When cjGlobal.isOnline() is true, logs a "save_ad" event and runs SavedAdTask. Otherwise
	 * opens FastLogin with isSavingAlert false.
	 */
	View.OnClickListener saveAd = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (cjGlobal.isOnline()) {
				Log.d(TAG, "[BUTTON] Favorite");
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder().setCategory("AdViewUI")
						.setAction("save_ad").setLabel("logged").build());
				new SavedAdTask().execute();
			} else {
				Intent i = new Intent(getActivity(), FastLogin.class);
				i.putExtra("isSavingAlert", false);
				startActivity(i);
			}
		}
	};

	/**
	 * Looks up the saved-ad id by md5. -1 means the manager doesn't hold this ad, and no request
	 * is sent.
	 */
	View.OnClickListener deleteAd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "[BUTTON] Delete");
			int savedAdCjid = cjGlobal.getSavedAdsManager()
					.getSavedAdsCjid(currentAd.getMd5());
			if (savedAdCjid != -1) {
				new DeleteAdTask(savedAdCjid).execute();
			} else {
				Log.d(TAG, "Saved ad not found");
			}
		}
	};

	/**
	 * Saves currentAd on the server. The waiting dialog is shown and dismissed in try blocks that
	 * ignore any exception. readResponse then either lets the success path run or throws one of
	 * the typed exceptions handled below.
	 */
	protected class SavedAdTask extends
			AsyncTask<Void, Void, ComSaveAd> {
		@Override
		protected void onPreExecute() {
			try {
				act.getWaitingDialog().show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComSaveAd doInBackground(Void... params) {
			Thread.currentThread().setName(
					getClass().getName() + "-" + TAG);
			// The request carries the ad's md5 and title. sendRequest runs here, off the main
			// thread.
			final ComSaveAd datas = new ComSaveAd(cjGlobal);
			datas.getComBasicParameters().setAd_md5(currentAd.getMd5());
			datas.getComBasicParameters().setAd_title(currentAd.getTitle());
			datas.sendRequest(getActivity());
			return datas;
		}

		@Override
		protected void onPostExecute(ComSaveAd datas) {
			try {
				act.getWaitingDialog().dismiss();
			} catch (Exception e) {
			}
			try {
				// Success path. The listener switches to deleteAd, the button turns orange
				// "SAVED", the saved tip shows for 1.5 seconds, and the ad is added to the manager
				// under the returned id.
				datas.readResponse();
				final int savedAdCjid = datas.getComBasicResponse().getCjid();
				actionFavorite.setOnClickListener(deleteAd);
				actionFavoriteImage.setTextColor(act.getResources().getColor(
						R.color.COLOR_ORANGE));
				actionFavoriteText.setTextColor(act.getResources().getColor(
						R.color.COLOR_ORANGE));
				actionFavoriteText.setText(R.string.SAVED);
				tipSaved.setVisibility(View.VISIBLE);
				tipSaved.postDelayed(new Runnable() {
					public void run() {
						tipSaved.setVisibility(View.GONE);
					}
				}, 1500);
				cjGlobal.getSavedAdsManager().addAd(currentAd,
						savedAdCjid);
				// tipSaved was made visible just above, so this check reads its state at that
				// moment.
				if(tipSaved.getVisibility() == View.GONE){
					act.getPagerAdapter().notifyDataSetChanged();
				}
			} catch (NetworkErrorException e) {
				Intent intent = new Intent(act, ConnectionProblem.class);
				act.startActivity(intent);
			} catch (AlertAlreadyExistsException e) {
				tipAlreadysaved.setVisibility(View.VISIBLE);
				tipAlreadysaved.postDelayed(new Runnable() {
					public void run() {
						tipAlreadysaved.setVisibility(View.GONE);
					}
				}, 1500);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				// The confirm button of this dialog uses act.goToAndroidMarket.
				act.displayDialogWithConfirm(act, R.string.UPGRADE_MANDATORY,
						R.string.OK, act.goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				e.execute();
				act.displayDialog(act, R.string.APP_DATABASE_IN_MAINTENANCE,
						R.string.OK);
			} catch (AndroidException e) {
				e.execute();
				act.displayDialog(act, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	/**
	 * Removes a saved ad on the server, using the id that deleteAd read from the manager. The
	 * dialog and error handling follow SavedAdTask.
	 */
	protected class DeleteAdTask extends
			AsyncTask<Void, Void, ComDeleteSavedAd> {
		private int savedAdCjid;

		public DeleteAdTask(int savedAdCjid) {
			super();
			this.savedAdCjid = savedAdCjid;
		}

		@Override
		protected void onPreExecute() {
			try {
				act.getWaitingDialog().show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComDeleteSavedAd doInBackground(Void... params) {
			Thread.currentThread().setName(
					getClass().getName() + "-" + TAG);
			final ComDeleteSavedAd datas = new ComDeleteSavedAd(cjGlobal);
			// The id is sent as its decimal string.
			datas.getComBasicParameters().setAd_cjid(
					String.valueOf(savedAdCjid));
			datas.sendRequest(getActivity());
			return datas;
		}

		@Override
		protected void onPostExecute(ComDeleteSavedAd datas) {
			try {
				act.getWaitingDialog().dismiss();
			} catch (Exception e) {
			}
			try {
				datas.readResponse();
				// Success path. It restores saveAd, gray "SAVE" and a hidden tip, and drops the ad
				// from the manager.
				actionFavorite.setOnClickListener(saveAd);
				actionFavoriteImage.setTextColor(act.getResources().getColor(
						R.color.COLOR_GRAY_BORDER));
				actionFavoriteText.setTextColor(act.getResources().getColor(
						R.color.COLOR_GRAY_BORDER));
				actionFavoriteText.setText(R.string.SAVE);
				tipSaved.setVisibility(View.GONE);
				cjGlobal.getSavedAdsManager().removeAd(currentAd);
			} catch (NetworkErrorException e) {
				Intent intent = new Intent(act,
						ConnectionProblem.class);
				act.startActivity(intent);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				act.displayDialogWithConfirm(act,
						R.string.UPGRADE_MANDATORY, R.string.OK,
						act.goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				act.displayDialog(act,
						R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				act.displayDialog(act, R.string.APP_SERVICE_UNAVAILABLE,
						R.string.OK);
			}
		}
	}

	@Override
	public void onScrollChanged() {
		int rawY = scrollView.getScrollY();
		int translationY = 0;
		switch (mState) {
		case STATE_ONSCREEN:
			if (rawY > mMinRawY) {
				mState = STATE_OFFSCREEN;
				translationY = mQuickReturnHeight;
				anim = new TranslateAnimation(0, 0, 0, translationY);
				// fillAfter keeps the bar at its end position. A TranslateAnimation moves only the
				// drawing, so the three buttons are made unclickable while the bar is hidden.
				anim.setFillAfter(true);
				anim.setDuration(400);
				actionsBar.startAnimation(anim);
				actionShare.setClickable(false);
				actionFavorite.setClickable(false);
				actionContact.setClickable(false);
			}
			// mMinRawY is updated on every call, so the next call compares against this offset.
			mMinRawY = rawY;
			break;

		case STATE_OFFSCREEN:
			if (rawY < mMinRawY) {
				mState = STATE_ONSCREEN;
				translationY = mQuickReturnHeight;
				anim = new TranslateAnimation(0, 0, translationY, 0);
				anim.setFillAfter(true);
				anim.setDuration(400);
				actionsBar.startAnimation(anim);
				actionShare.setClickable(true);
				actionFavorite.setClickable(true);
				actionContact.setClickable(true);
			}
			mMinRawY = rawY;
			break;

		case STATE_RETURNING:
			translationY = (rawY - mMinRawY) - mQuickReturnHeight;

			if (translationY > 0) {
				translationY = 0;
				mMinRawY = rawY - mQuickReturnHeight;
			}

			if (rawY > 0) {
				mState = STATE_ONSCREEN;
				translationY = rawY;
			}

			if (translationY < -mQuickReturnHeight) {
				mState = STATE_OFFSCREEN;
				mMinRawY = rawY;
			}
			break;

		default:
			break;
		}
	}
}
