/*
 * Describes the unauthenticated sign-in request: addParams sends email and password from
 * comBasicParameters form-encoded in the POST body, never in the URL. A successful answer is
 * parsed into ClientUserSignInResponse, the type ComRegister also returns, and handleCustomError
 * turns the inherited responseCode into one of two exceptions.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.configs.NetworkConfig;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.SignInFailException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.UserResponses;

/**
 * Signs in with email and encoded password: a POST to user/signin/; 200 is the expected
 * response code.
 */
public class ComSignIn extends GenericComObject {

	private static final String TAG = "ComSignIn";

	public ComBasicParametersSignIn comBasicParameters = new ComBasicParametersSignIn();
	/**
	 * Null until readExpectedResponse parses the inherited response text.
	 */
	public UserResponses.ClientUserSignInResponse comBasicResponse = null;
	public RequestMethod restMethod = RequestMethod.POST;
	public int expectedResponseCode = 200;

	public ComSignIn(NPGlobal npGlobal) {
		super(npGlobal);
	}

	@Override
	public String constructUrl() {
		String url = npGlobal.getApi_url() + NetworkConfig.REST_DIR_SIGNIN_URL;
		Log.d(TAG, "SignIn URL " + url);
		return url;
	}

	@Override
	public void addParams(RestClient restClient) {
		restClient.addParam("email", comBasicParameters.getEmail());
		// The password is passed as given, with no encoding in this class, and a null password is
		// omitted from the body.
		restClient.addParam("password", comBasicParameters.getPassword());
	}

	@Override
	public RequestMethod getMethod() {
		return this.restMethod;
	}

	@Override
	public void readExpectedResponse() {
		comBasicResponse = gson.fromJson(response, UserResponses.ClientUserSignInResponse.class);
	}

	@Override
	public MetaStatus getMetaStatusResponse() {
		// Throws NullPointerException while comBasicResponse is still null.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@Override
	public void handleCustomError() throws InvalidEmailException, SignInFailException {
		// Here 403, not 400, maps to InvalidEmailException; every other code, 401 included,
		// becomes SignInFailException, so this always throws.
		if (this.responseCode == 403) {
			throw new InvalidEmailException(context, null);
		} else {
			throw new SignInFailException(context, null);
		}
	}

	@Override
	public boolean isAuthenticatedRequest() {
		return false;
	}

	public class ComBasicParametersSignIn {
		public String email;
		public String password;

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}

	public ComBasicParametersSignIn getComBasicParameters() {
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
