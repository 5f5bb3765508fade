/*
 * Builds a search request from current_search, sends it with RestClient on the calling thread, and
 * keeps the answer for screens to read through the getters. Calling setIs_more_search(true) before
 * startSearch asks for the page that starts at current_results.fetched_total and appends it;
 * otherwise the answer replaces current_results. new_results holds only the last page read.
 * errorOccurred and errorField report a failed call, and resetSearch clears the query and every
 * result.
 */
package com.jalvelia.android.newproducts.common.search;

import android.content.Context;
import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.configs.NetworkConfig;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the job search (GET search/) and keeps its state for the screens to poll: the current
 * search, the cumulative results, the last page, the result status and the error. A "more"
 * search fetches the next page from the offset of what is already fetched and appends it.
 */
public class SearchManager {

	private static final String TAG = "SearchManager";

	/**
	 * These codes go into errorField. ERROR_NO_INTERNET is used when execute throws.
	 * ERROR_INTERNAL is used when the code is not 200, the body can't be read, or meta is missing.
	 */
	private static final String ERROR_INTERNAL = "INTERNAL_ERROR";
	private static final String ERROR_NO_INTERNET = "SEARCH_MANAGER_ERROR_NO_INTERNET";

	private NPGlobal npGlobal;
	private String userAgent;

	private SearchQuery current_search = new SearchQuery();
	/**
	 * Holds all pages fetched since the last fresh search. It is null before the first success and
	 * after resetSearch.
	 */
	private SearchResults current_results;
	private SearchResults new_results;
	private String result_status;
	private boolean errorOccurred = false;
	private String errorField;
	/**
	 * The page size, sent as limit. After two full pages, fetched_total is 40, so the next more
	 * search asks with start=40.
	 */
	private int lookup_limit = 20;
	/**
	 * These flags are volatile so that a polling thread sees them change. The other fields are
	 * written before is_loading turns false, so a poller should read them only after it sees
	 * false.
	 */
	private volatile boolean is_loading = false;
	/**
	 * Cleared in the finally block after every search, so each more search needs
	 * setIs_more_search(true) again.
	 */
	private volatile boolean is_more_search = false;

	/**
	 * @param context not used (CJInit passes null)
	 */
	public SearchManager(NPGlobal npGlobal, String userAgent, Context context) {
		this.npGlobal = npGlobal;
		this.userAgent = userAgent;
	}

	/**
	 * Runs the search on the calling thread; is_loading is true until it ends.
	 */
	public void startSearch() {
		// Clears the previous outcome first, so the new search never shows an old error or status.
		is_loading = true;
		errorOccurred = false;
		errorField = null;
		result_status = null;
		// A more search with no earlier results falls back to a first page at start 0.
		boolean more = is_more_search && current_results != null;
		try {
			RestClient restClient = new RestClient(npGlobal.getApi_url() + NetworkConfig.REST_DIR_SEARCH_URL);
			if (userAgent != null) {
				restClient.addHeader("User-Agent", userAgent);
			}
			restClient.addHeader("Accept", "application/json");
			restClient.addParam("keywords", current_search.keywords);
			restClient.addParam("location", current_search.location_string);
			restClient.addParam("locale_code", current_search.locale_code);
			restClient.addParam("user_country_code", current_search.user_country_code);
			restClient.addParam("country_code", current_search.country_code);
			restClient.addParam("language_code", current_search.language_code);
			restClient.addParam("language_boost", current_search.language_boost);
			restClient.addParam("device_locale_code", current_search.device_locale_code);
			restClient.addParam("order_by", current_search.order_by);
			restClient.addParam("contract_period_code", current_search.contract_period_code);
			restClient.addParam("contract_type_code", current_search.contract_type_code);
			restClient.addParam("start", String.valueOf(more ? current_results.fetched_total : 0));
			restClient.addParam("limit", String.valueOf(lookup_limit));
			try {
				restClient.execute(RequestMethod.GET);
			} catch (Exception e) {
				Log.e(TAG, "No answer to the search", e);
				errorOccurred = true;
				errorField = ERROR_NO_INTERNET;
				// Returning inside the outer try still runs the finally block, which resets both
				// flags.
				return;
			}

			SearchResults results = null;
			// A code other than 200 leaves results null and is reported as ERROR_INTERNAL below. A
			// body that Gson can't parse is reported the same way.
			if (restClient.getResponseCode() == 200) {
				try {
					results = npGlobal.getGson().fromJson(restClient.getResponse(), SearchResults.class);
				} catch (Exception e) {
					Log.e(TAG, "Unreadable search answer", e);
				}
			}
			// An answer without meta counts as a failure, since result_status is read from it.
			if (results == null || results.meta == null) {
				Log.e(TAG, "Search failed with code " + restClient.getResponseCode());
				errorOccurred = true;
				errorField = ERROR_INTERNAL;
				return;
			}

			// Missing ads become an empty list, so addAll and size below work.
			if (results.ads == null) {
				results.ads = new ArrayList<ClientAdOnline>();
			}
			new_results = results;
			result_status = results.meta.result_status;
			// Reusing current_results appends to it in place. A fresh SearchResults starts with an
			// empty list and fetched_total at 0.
			SearchResults all = more ? current_results : new SearchResults();
			// meta, found_total and the suggestions come from the latest page only, not from the
			// earlier ones.
			all.meta = results.meta;
			all.found_total = results.found_total;
			all.suggested_locations = results.suggested_locations;
			all.ads.addAll(results.ads);
			// Counts the ads received, not the ads requested. A short page of 7 after 40 makes 47,
			// which becomes the next start.
			all.fetched_total += results.ads.size();
			current_results = all;
		} finally {
			is_more_search = false;
			is_loading = false;
		}
	}

	/**
	 * Starts a new, empty search.
	 */
	public void resetSearch() {
		// Replaces the query object instead of clearing it, so an earlier reference still holds
		// the old values. is_loading is left as it is.
		current_search = new SearchQuery();
		current_results = null;
		new_results = null;
		result_status = null;
		errorOccurred = false;
		errorField = null;
		is_more_search = false;
	}

	/**
	 * The parameters of the search.
	 */
	public static class SearchQuery {
		private String keywords = "";
		private String location_string;
		private String locale_code;
		private String user_country_code;
		private String country_code;
		private String language_code;
		private String language_boost;
		private String device_locale_code;
		private String order_by;
		private String contract_period_code;
		private String contract_type_code;

		public String getKeywords() {
			return keywords;
		}

		public void setKeywords(String keywords) {
			this.keywords = keywords;
		}

		public String getLocation_string() {
			return location_string;
		}

		public void setLocation_string(String location_string) {
			this.location_string = location_string;
		}

		public void setLocale_code(String locale_code) {
			this.locale_code = locale_code;
		}

		public void setUser_country_code(String user_country_code) {
			this.user_country_code = user_country_code;
		}

		public void setCountry_code(String country_code) {
			this.country_code = country_code;
		}

		public void setLanguage_code(String language_code) {
			this.language_code = language_code;
		}

		public void setLanguage_boost(String language_boost) {
			this.language_boost = language_boost;
		}

		public void setDevice_locale_code(String device_locale_code) {
			this.device_locale_code = device_locale_code;
		}

		public void setOrder_by(String order_by) {
			this.order_by = order_by;
		}

		public String getContract_period_code() {
			return contract_period_code;
		}

		public void setContract_period_code(String contract_period_code) {
			this.contract_period_code = contract_period_code;
		}

		public String getContract_type_code() {
			return contract_type_code;
		}

		public void setContract_type_code(String contract_type_code) {
			this.contract_type_code = contract_type_code;
		}
	}

	/**
	 * One answer of search/ (new_results), or all pages fetched so far (current_results).
	 */
	public static class SearchResults {
		private SearchMeta meta;
		private int found_total;
		/**
		 * In current_results, this is the running sum of the ads appended by startSearch.
		 */
		private int fetched_total;
		private List<Location> suggested_locations;
		/**
		 * Starts as an empty list, so a freshly merged SearchResults can take addAll at once.
		 */
		private List<ClientAdOnline> ads = new ArrayList<ClientAdOnline>();

		public SearchMeta getMeta() {
			return meta;
		}

		public int getFound_total() {
			return found_total;
		}

		public int getFetched_total() {
			return fetched_total;
		}

		public List<Location> getSuggested_locations() {
			return suggested_locations;
		}

		public List<ClientAdOnline> getClientAds() {
			return ads;
		}
	}

	public static class SearchMeta {
		/**
		 * Copied to SearchManager.result_status after each successful search.
		 */
		private String result_status;
		private Location resolved_query_location;

		public Location getResolved_query_location() {
			return resolved_query_location;
		}
	}

	//      generated functions

	public SearchQuery getCurrent_search() {
		return current_search;
	}

	public SearchResults getCurrent_results() {
		return current_results;
	}

	public SearchResults getNew_results() {
		return new_results;
	}

	public String getResult_status() {
		return result_status;
	}

	public boolean isErrorOccurred() {
		return errorOccurred;
	}

	public String getErrorField() {
		return errorField;
	}

	public int getLookup_limit() {
		return lookup_limit;
	}

	/**
	 * Screens poll this while startSearch runs on another thread.
	 */
	public boolean isIs_loading() {
		return is_loading;
	}

	/**
	 * Set this before startSearch, because startSearch clears it when it ends.
	 */
	public void setIs_more_search(boolean is_more_search) {
		this.is_more_search = is_more_search;
	}
}
