/*
 * Describes the authenticated saved-ads request: the caller fills comBasicParameters, addParams
 * copies the three codes to the RestClient, and because the verb is GET they travel in the query
 * string. readExpectedResponse parses the JSON answer with the inherited gson, and
 * getMetaStatusResponse reads the upgrade status from that result.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.configs.NetworkConfig;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.UserResponses;

/**
 * Lists the user's saved ads: an authenticated GET to user/ads/; 200 is the expected response
 * code.
 */
public class ComGetSavedAds extends GenericComObject {

	private static final String TAG = "ComGetSavedAds";

	/**
	 * Inner holder created with this object; callers set its fields through getComBasicParameters
	 * before the request is built.
	 */
	public ComBasicParametersGetSavedAds comBasicParameters = new ComBasicParametersGetSavedAds();
	public UserResponses.ClientUserGetSavedAdsResponse comBasicResponse = null;
	public RequestMethod restMethod = RequestMethod.GET;
	public int expectedResponseCode = 200;

	public ComGetSavedAds(NPGlobal npGlobal) {
		super(npGlobal);
	}

	@Override
	public String constructUrl() {
		String url = npGlobal.getApi_url() + NetworkConfig.REST_DIR_GET_ADS_URL;
		Log.d(TAG, "GetSavedAds URL " + url);
		return url;
	}

	@Override
	public void addParams(RestClient restClient) {
		// RestClient drops any code left null, so with only the first two set the query is
		// country_code=ES&device_language_code=es.
		restClient.addParam("country_code", comBasicParameters.getCountry_code());
		restClient.addParam("device_language_code", comBasicParameters.getDevice_language_code());
		restClient.addParam("device_locale_code", comBasicParameters.getDevice_locale_code());
	}

	@Override
	public RequestMethod getMethod() {
		return this.restMethod;
	}

	@Override
	public void readExpectedResponse() {
		comBasicResponse = gson.fromJson(response, UserResponses.ClientUserGetSavedAdsResponse.class);
	}

	@Override
	public MetaStatus getMetaStatusResponse() {
		// Valid only after readExpectedResponse; while comBasicResponse is null this throws
		// NullPointerException.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@Override
	public void handleCustomError() throws InternalErrorException {
		// Every response code, 409 included, becomes an InternalErrorException.
		throw new InternalErrorException(context, null);
	}

	@Override
	public boolean isAuthenticatedRequest() {
		// Returns true; ComSignIn, ComRegister and ComGetGeolocationByIP return false.
		return true;
	}

	/**
	 * Plain accessors with no validation: an empty string is sent as an empty value, while a null
	 * is omitted.
	 */
	public class ComBasicParametersGetSavedAds {
		public String country_code;
		public String device_language_code;
		public String device_locale_code;

		public String getCountry_code() {
			return country_code;
		}

		public void setCountry_code(String country_code) {
			this.country_code = country_code;
		}

		public String getDevice_language_code() {
			return device_language_code;
		}

		public void setDevice_language_code(String device_language_code) {
			this.device_language_code = device_language_code;
		}

		public String getDevice_locale_code() {
			return device_locale_code;
		}

		public void setDevice_locale_code(String device_locale_code) {
			this.device_locale_code = device_locale_code;
		}
	}

	public ComBasicParametersGetSavedAds getComBasicParameters() {
		return comBasicParameters;
	}

	public UserResponses.ClientUserGetSavedAdsResponse getComBasicResponse() {
		return comBasicResponse;
	}

	@Override
	public int getExpectedResponseCode() {
		return expectedResponseCode;
	}
}
