/*
 * Describes the authenticated PUT request that changes the user's password, expecting status 202.
 * addParams sends the new and current password values exactly as they are held in the nested
 * parameter object. readExpectedResponse parses the inherited response string into a
 * FormattedResponse, and getMetaStatusResponse reads its meta block, so parsing must come first.
 * handleCustomError maps status 400 and 403 to separate exceptions and any other status to an
 * internal error.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidCredentialsException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComChangePassword extends GenericComObject {

	private static final String TAG = "ComChangePassword";

	public ComBasicParametersChangePassword comBasicParameters = new ComBasicParametersChangePassword();
	public FormattedResponse comBasicResponse = null;
	public String url;
	public RequestMethod restMethod = RequestMethod.PUT;
	/**
	 * Returned by getExpectedResponseCode as the success status unless setExpectedResponseCode
	 * replaces it.
	 */
	public int expectedResponseCode = 202;

	public ComChangePassword(NPGlobal npGlobal) {
		super(npGlobal);
	}

	@Override
	public String constructUrl() {
		// Overwrites url on every call, so a value stored through setUrl does not survive a call
		// to constructUrl.
		url = npGlobal.getApi_url() + "user/password/";
		Log.d(TAG, "Change password URL " + url);
		return url;
	}

	@Override
	public void addParams(RestClient restClient) {
		// Both keys are always added, with no null check and no transformation here, so unset
		// fields are passed as null.
		restClient
				.addParam("new_password_enc", comBasicParameters.getNew_password_enc());
		restClient
				.addParam("current_password_enc",
						comBasicParameters.getCurrent_password_enc());
	}

	@Override
	public RequestMethod getMethod() {
		return this.restMethod;
	}

	@Override
	public void readExpectedResponse() {
		// read the response
		comBasicResponse = gson.fromJson(response, FormattedResponse.class);
	}

	@Override
	public MetaStatus getMetaStatusResponse() {
		// Throws a NullPointerException if comBasicResponse is still null, meaning
		// readExpectedResponse has not run yet.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@Override
	public void handleCustomError() throws InvalidCredentialsException,
			InternalErrorException, InvalidEmailException {

		// Each branch throws: 400 becomes InvalidCredentialsException, 403 becomes
		// InvalidEmailException, and any other status becomes InternalErrorException.
		if (this.responseCode == 400) {
			throw new InvalidCredentialsException(context, null);
		} else if (this.responseCode == 403) {
			throw new InvalidEmailException(context, null);
		} else {
			throw new InternalErrorException(context, null);
		}

	}

	@Override
	public boolean isAuthenticatedRequest() {
		return true;
	}

	/**
	 * Holds the two values that addParams reads; both start as null.
	 */
	public class ComBasicParametersChangePassword {
		public String new_password_enc;
		public String current_password_enc;

		public String getCurrent_password_enc() {
			return current_password_enc;
		}

		public void setCurrent_password_enc(String current_password_enc) {
			this.current_password_enc = current_password_enc;
		}

		public String getNew_password_enc() {
			return new_password_enc;
		}

		public void setNew_password_enc(String new_password_enc) {
			this.new_password_enc = new_password_enc;
		}
	}

	/**
	 * readExpectedResponse parses into FormattedResponse, so this empty subclass is not filled by
	 * that method.
	 */
	public class ComBasicResponseChangePassword extends ComBasicResponse {
	}

	public ComBasicParametersChangePassword getComBasicParameters() {
		return comBasicParameters;
	}

	public FormattedResponse getComBasicResponse() {
		return comBasicResponse;
	}

	public String getUrl() {
		return url;
	}

	public RequestMethod getRestMethod() {
		return restMethod;
	}

	@Override
	public int getExpectedResponseCode() {
		return expectedResponseCode;
	}

	public void setComBasicParameters(
			ComBasicParametersChangePassword comBasicParameters) {
		this.comBasicParameters = comBasicParameters;
	}

	public void setComBasicResponse(FormattedResponse comBasicResponse) {
		this.comBasicResponse = comBasicResponse;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setRestMethod(RequestMethod restMethod) {
		this.restMethod = restMethod;
	}

	public void setExpectedResponseCode(int expectedResponseCode) {
		this.expectedResponseCode = expectedResponseCode;
	}

}
