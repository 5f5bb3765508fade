/*
 * Request object that signs in with a Google access token through the GenericComObject cycle.
 * sendRequest builds the URL from the API base, adds the token plus country, language and device
 * locale codes, and sends it without the X-Auth-Token header. readResponse parses a
 * ClientUserSignInResponse on 200, or hands any other code except 401 and 503 to handleCustomError
 * here. Callers fill all four values through getComBasicParameters() before sending, and read
 * getComBasicResponse() only after readResponse returns without throwing.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.configs.NetworkConfig;
import com.jalvelia.android.newproducts.common.exceptions.InvalidTokenException;
import com.jalvelia.android.newproducts.common.exceptions.SignInFailException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.UserResponses;

/**
 * Signs in with a Google access token: a POST to user/google_signin/; 200 is the expected
 * response code.
 */
public class ComSignInGooglePlus extends GenericComObject {

	private static final String TAG = "ComSignInGooglePlus";

	public ComBasicParametersSignInGooglePlus comBasicParameters = new ComBasicParametersSignInGooglePlus();
	public UserResponses.ClientUserSignInResponse comBasicResponse = null;
	public RequestMethod restMethod = RequestMethod.POST;
	public int expectedResponseCode = 200;

	public ComSignInGooglePlus(NPGlobal npGlobal) {
		super(npGlobal);
	}

	@Override
	public String constructUrl() {
		// No separator is inserted between the API base and the path constant.
		String url = npGlobal.getApi_url() + NetworkConfig.REST_DIR_SIGNIN_GOOGLE_URL;
		Log.d(TAG, "SignInGooglePlus URL " + url);
		return url;
	}

	@Override
	public void addParams(RestClient restClient) {
		// All four values are read from comBasicParameters at send time; any left unset are passed
		// to addParam as null.
		restClient.addParam("access_token", comBasicParameters.getAccess_token());
		restClient.addParam("country_code", comBasicParameters.getCountry_code());
		restClient.addParam("language_code", comBasicParameters.getLanguage_code());
		restClient.addParam("device_locale_code", comBasicParameters.getDevice_locale_code());
	}

	@Override
	public RequestMethod getMethod() {
		return this.restMethod;
	}

	@Override
	public void readExpectedResponse() {
		// Called by readResponse only when the code equals getExpectedResponseCode(), so response
		// holds the body of a 200 answer.
		comBasicResponse = gson.fromJson(response, UserResponses.ClientUserSignInResponse.class);
	}

	@Override
	public MetaStatus getMetaStatusResponse() {
		// Read right after readExpectedResponse; a null upgrade status makes readResponse skip the
		// upgrade checks.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@Override
	public void handleCustomError() throws InvalidTokenException, SignInFailException {
		// Unlike the Facebook variant this has no 400 branch: 403 gives InvalidTokenException, and
		// every other unexpected code, 400 included, gives SignInFailException. The method always
		// throws.
		if (this.responseCode == 403) {
			throw new InvalidTokenException(context, null);
		} else {
			throw new SignInFailException(context, null);
		}
	}

	@Override
	public boolean isAuthenticatedRequest() {
		// False keeps the stored session token out of the X-Auth-Token header.
		return false;
	}

	/**
	 * Non-static inner holder for the four parameter values; the one instance lives in the
	 * comBasicParameters field and is read when sendRequest calls addParams.
	 */
	public class ComBasicParametersSignInGooglePlus {
		public String access_token;
		public String country_code;
		public String language_code;
		public String device_locale_code;

		public String getAccess_token() {
			return access_token;
		}

		public void setAccess_token(String access_token) {
			this.access_token = access_token;
		}

		public String getCountry_code() {
			return country_code;
		}

		public void setCountry_code(String country_code) {
			this.country_code = country_code;
		}

		public String getLanguage_code() {
			return language_code;
		}

		public void setLanguage_code(String language_code) {
			this.language_code = language_code;
		}

		public String getDevice_locale_code() {
			return device_locale_code;
		}

		public void setDevice_locale_code(String device_locale_code) {
			this.device_locale_code = device_locale_code;
		}
	}

	public ComBasicParametersSignInGooglePlus getComBasicParameters() {
		return comBasicParameters;
	}

	public UserResponses.ClientUserSignInResponse getComBasicResponse() {
		return comBasicResponse;
	}

	@Override
	public int getExpectedResponseCode() {
		return expectedResponseCode;
	}
}
