/*
 * Request object that signs in with a Facebook access token through the GenericComObject cycle.
 * sendRequest builds the URL from the API base, adds only the access_token parameter and sends it
 * without the X-Auth-Token header. readResponse then parses a ClientUserSignInResponse on 200, or
 * hands any code other than 200, 401 and 503 to handleCustomError here. Callers fill the token
 * through getComBasicParameters() before sending, and read getComBasicResponse() only after
 * readResponse returns without throwing.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.configs.NetworkConfig;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidTokenException;
import com.jalvelia.android.newproducts.common.exceptions.SignInFailException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.UserResponses;

/**
 * Signs in with a Facebook access token: a POST to user/facebook_signin/; 200 is the expected
 * response code.
 */
public class ComSignInFacebook extends GenericComObject {

	private static final String TAG = "ComSignInFacebook";

	public ComBasicParametersSignInFacebook comBasicParameters = new ComBasicParametersSignInFacebook();
	public UserResponses.ClientUserSignInResponse comBasicResponse = null;
	public RequestMethod restMethod = RequestMethod.POST;
	public int expectedResponseCode = 200;

	public ComSignInFacebook(NPGlobal npGlobal) {
		super(npGlobal);
	}

	@Override
	public String constructUrl() {
		// No separator is inserted between the API base and the path constant.
		String url = npGlobal.getApi_url() + NetworkConfig.REST_DIR_SIGNIN_FACEBOOK_URL;
		Log.d(TAG, "SignInFacebook URL " + url);
		return url;
	}

	@Override
	public void addParams(RestClient restClient) {
		// The token is read at send time, so setAccess_token must be called on
		// getComBasicParameters() before sendRequest; an unset token is passed on as null.
		restClient.addParam("access_token", comBasicParameters.getAccess_token());
	}

	@Override
	public RequestMethod getMethod() {
		return this.restMethod;
	}

	@Override
	public void readExpectedResponse() {
		// Called by readResponse only when the code equals getExpectedResponseCode(), so response
		// holds the body of a 200 answer here.
		comBasicResponse = gson.fromJson(response, UserResponses.ClientUserSignInResponse.class);
	}

	@Override
	public MetaStatus getMetaStatusResponse() {
		// Read right after readExpectedResponse; a null upgrade status makes readResponse skip
		// both the mandatory and the recommended checks.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@Override
	public void handleCustomError() throws InvalidEmailException, InvalidTokenException, SignInFailException {
		// Reached only for codes readResponse does not handle itself. 403 gives
		// InvalidTokenException, 400 gives InvalidEmailException, and any other code, e.g. 500,
		// gives SignInFailException; the method always throws.
		if (this.responseCode == 403) {
			throw new InvalidTokenException(context, null);
		} else if (this.responseCode == 400) {
			throw new InvalidEmailException(context, null);
		} else {
			throw new SignInFailException(context, null);
		}
	}

	@Override
	public boolean isAuthenticatedRequest() {
		// False keeps the stored session token out of the X-Auth-Token header for this request.
		return false;
	}

	/**
	 * Non-static inner holder of the request parameter; the one instance lives in the
	 * comBasicParameters field of its request object.
	 */
	public class ComBasicParametersSignInFacebook {
		public String access_token;

		public String getAccess_token() {
			return access_token;
		}

		public void setAccess_token(String access_token) {
			this.access_token = access_token;
		}
	}

	public ComBasicParametersSignInFacebook getComBasicParameters() {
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
