package com.ralrito.android.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalvelia.android.newproducts.common.comobjects.ComGetGeolocationByIP;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.search.SearchManager;

import java.util.Locale;

/**
 * The user's country and locale for MenuActivity and TabletActivity (the phone and tablet bases): getUserCountryCode
 * and fillSearch of both.
 */
public class UserCountry {

	private final Activity activity;
	private final String tag;

	/**
	 * @param activity the screen
	 * @param tag      its log tag
	 */
	public UserCountry(Activity activity, String tag) {
		this.activity = activity;
		this.tag = tag;
	}

	/**
	 * The country of the mobile network. Without one, the country of the device's IP address is
	 * asked of the server, and saved into the given preferences (or the stored ones) when it comes.
	 */
	public String getUserCountryCode(UserPreferences userPreferences) {
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String country_code = telephonyManager.getNetworkCountryIso();

		if (country_code == null || country_code.equals("")) {
			country_code = "";
			new GetGeolocationFromApiTask(userPreferences).execute(new ComGetGeolocationByIP((NPGlobal) activity.getApplication()));
		}
		return country_code;
	}

	/**
	 * Makes the given search the current one, with the user's locale and country.
	 */
	public void fillSearch(String keywords, String location, String contractPeriod, String contractType) {
		NPGlobal global = (NPGlobal) activity.getApplication();
		SearchManager searchManager = global.getSearchManager();
		searchManager.resetSearch();
		SearchManager.SearchQuery search = searchManager.getCurrent_search();
		search.setKeywords(keywords);
		search.setLocation_string(location);
		search.setContract_period_code(contractPeriod);
		search.setContract_type_code(contractType);

		UserPreferences userPreferences = global.getDataManager().getPreferences();
		if (userPreferences == null) {
			search.setLocale_code(Locale.getDefault().toString());
			search.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
		} else {
			search.setLocale_code(userPreferences.getLocale_code());
			search.setUser_country_code(userPreferences.getUser_country_code());
		}
		search.setCountry_code(Locale.getDefault().getCountry());
		search.setLanguage_code(Locale.getDefault().getLanguage());
		search.setLanguage_boost(Locale.getDefault().getLanguage());
		search.setDevice_locale_code(Locale.getDefault().toString());
	}

	private class GetGeolocationFromApiTask extends AsyncTask<ComGetGeolocationByIP, Void, ComGetGeolocationByIP> {
		private UserPreferences userPreferences;

		GetGeolocationFromApiTask(UserPreferences userPreferences) {
			this.userPreferences = userPreferences;
		}

		@Override
		protected ComGetGeolocationByIP doInBackground(ComGetGeolocationByIP... params) {
			params[0].sendRequest(activity);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComGetGeolocationByIP params) {
			try {
				params.readResponse();
				String country_code = params.getComBasicResponse().getCountry_code();
				NPGlobal global = (NPGlobal) activity.getApplication();
				if (userPreferences == null) {
					userPreferences = global.getDataManager().getPreferences();
				}
				if (userPreferences != null && country_code != null && !country_code.equals("")) {
					userPreferences.setUser_country_code(country_code);
					global.getDataManager().savePreferences(userPreferences);
				}
			} catch (AndroidException e) {
				Log.e(tag, "[GEOLOCATION] no country from the server");
			}
		}
	}
}
