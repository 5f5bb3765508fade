/*
 * Describes the unauthenticated account-creation request: five string parameters from
 * comBasicParameters go form-encoded in the POST body, and the answer is parsed with the inherited
 * gson into the same sign-in response type that ComSignIn uses. handleCustomError turns the
 * inherited responseCode into one of three exceptions.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.configs.NetworkConfig;
import com.jalvelia.android.newproducts.common.exceptions.EmailAlreadyTakenException;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.UserResponses;

/**
 * Creates an account for an email: a POST to user/register/; 201 is the expected response code.
 */
public class ComRegister extends GenericComObject {

	private static final String TAG = "ComRegister";

	public ComBasicParametersRegister comBasicParameters = new ComBasicParametersRegister();
	/**
	 * Shares ClientUserSignInResponse with ComSignIn; null until readExpectedResponse runs.
	 */
	public UserResponses.ClientUserSignInResponse comBasicResponse = null;
	public RequestMethod restMethod = RequestMethod.POST;
	public int expectedResponseCode = 201;

	public ComRegister(NPGlobal npGlobal) {
		super(npGlobal);
	}

	@Override
	public String constructUrl() {
		String url = npGlobal.getApi_url() + NetworkConfig.REST_DIR_REGISTER_URL;
		Log.d(TAG, "Register URL " + url);
		return url;
	}

	@Override
	public void addParams(RestClient restClient) {
		restClient.addParam("email", comBasicParameters.getEmail());
		restClient.addParam("country_code", comBasicParameters.getCountry_code());
		restClient.addParam("language_code", comBasicParameters.getLanguage_code());
		restClient.addParam("locale_code", comBasicParameters.getLocale_code());
		// auto_fill is a String and is sent exactly as given; no conversion happens here.
		restClient.addParam("auto_fill", comBasicParameters.getAuto_fill());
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
	public void handleCustomError() throws EmailAlreadyTakenException, InternalErrorException, InvalidEmailException {
		// Checked in order: 409 gives EmailAlreadyTakenException, 400 gives InvalidEmailException,
		// and any other code, such as 500 or even 201, gives InternalErrorException, so the method
		// always throws.
		if (this.responseCode == 409) {
			throw new EmailAlreadyTakenException(context, null);
		} else if (this.responseCode == 400) {
			throw new InvalidEmailException(context, null);
		} else {
			throw new InternalErrorException(context, null);
		}
	}

	@Override
	public boolean isAuthenticatedRequest() {
		return false;
	}

	/**
	 * No checks here: an empty email is sent as email= while a null one is omitted.
	 */
	public class ComBasicParametersRegister {
		public String email;
		public String country_code;
		public String language_code;
		public String locale_code;
		public String auto_fill;

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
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

		public String getLocale_code() {
			return locale_code;
		}

		public void setLocale_code(String locale_code) {
			this.locale_code = locale_code;
		}

		public String getAuto_fill() {
			return auto_fill;
		}

		public void setAuto_fill(String auto_fill) {
			this.auto_fill = auto_fill;
		}
	}

	public ComBasicParametersRegister getComBasicParameters() {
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
