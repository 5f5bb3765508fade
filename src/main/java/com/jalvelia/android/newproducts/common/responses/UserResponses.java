/*
 * Groups the answer types of user requests. Each carries the meta block, and some add a payload: a
 * user and token for sign-in, the cjid of what was saved, the saved ads, or a country code from
 * geolocation.
 */
package com.jalvelia.android.newproducts.common.responses;

import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.models.ClientUserSavedAd;
import com.jalvelia.android.newproducts.common.models.meta.Meta;

import java.util.List;

public class UserResponses {

	/**
	 * Carries only meta, as the frequency answer below does.
	 */
	public static class ClientUserGetAlertsActiveResponse {
		private Meta meta;

		public Meta getMeta() {
			return meta;
		}
	}

	public static class ClientUserGetAlertsFrequencyResponse {
		private Meta meta;

		public Meta getMeta() {
			return meta;
		}
	}

	/**
	 * Answer of sign-in (email, Facebook, Google) and register.
	 */
	public static class ClientUserSignInResponse {
		private Meta meta;
		private ClientUser user;
		private String token;

		public Meta getMeta() {
			return meta;
		}

		public ClientUser getUser() {
			return user;
		}

		public String getToken() {
			return token;
		}
	}

	/**
	 * Answer of save ad and save alert: the id of what was saved.
	 */
	public static class ClientUserSaveResponse {
		private Meta meta;
		/**
		 * An int, not an Integer, so a missing value cannot be told apart from 0.
		 */
		private int cjid;

		public Meta getMeta() {
			return meta;
		}

		public int getCjid() {
			return cjid;
		}
	}

	/**
	 * The saved ads sit one level down, so a caller reads getResponse().getAds().
	 */
	public static class ClientResultSetUserSavedAds {
		private List<ClientUserSavedAd> ads;

		public List<ClientUserSavedAd> getAds() {
			return ads;
		}
	}

	public static class ClientUserGetSavedAdsResponse {
		private Meta meta;
		private ClientResultSetUserSavedAds response;

		public Meta getMeta() {
			return meta;
		}

		public ClientResultSetUserSavedAds getResponse() {
			return response;
		}
	}

	public static class ClientUserGeolocationResponse {
		private Meta meta;
		private String country_code;

		public Meta getMeta() {
			return meta;
		}

		public String getCountry_code() {
			return country_code;
		}
	}
}
