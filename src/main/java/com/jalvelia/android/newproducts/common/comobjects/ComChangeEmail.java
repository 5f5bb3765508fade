/*
 * Describes the authenticated request that changes the user's email address: constructUrl builds
 * the endpoint, addParams sends the new address, and getMethod and getExpectedResponseCode report
 * PUT and 202. readExpectedResponse parses the inherited response string into a FormattedResponse.
 * getMetaStatusResponse reads that parsed object, so it depends on readExpectedResponse having run
 * first. handleCustomError turns an error status into a typed exception.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.EmailAlreadyTakenException;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComChangeEmail extends GenericComObject {

	private static final String TAG = "ComChangeEmail";

	public ComBasicParametersChangeEmail comBasicParameters = new ComBasicParametersChangeEmail();
	public FormattedResponse comBasicResponse = null;
	public String url;
	public RequestMethod restMethod = RequestMethod.PUT;
	/**
	 * 202 is what getExpectedResponseCode returns unless setExpectedResponseCode replaces it.
	 */
	public int expectedResponseCode = 202;

	public ComChangeEmail(NPGlobal npGlobal) {
		super(npGlobal);
	}

	@Override
	public String constructUrl() {
		// Each call rebuilds the URL from the API base plus the fixed path and stores it in url,
		// overwriting any value given through setUrl.
		url = npGlobal.getApi_url() + "user/email/";
		Log.d(TAG, "Change email URL " + url);
		return url;
	}

	@Override
	public void addParams(RestClient restClient) {
		// The address is sent under the key new_email; if setEmail was never called, the value
		// passed is null.
		restClient.addParam("new_email", comBasicParameters.getEmail());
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
		// comBasicResponse starts as null, so calling this before readExpectedResponse throws a
		// NullPointerException; the result is the upgrade status held in the meta block.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@Override
	public void handleCustomError() throws EmailAlreadyTakenException,
			InternalErrorException {
		// Every path throws: status 409 becomes EmailAlreadyTakenException and any other status
		// becomes InternalErrorException, both built from the inherited context with a null second
		// argument.
		if (this.responseCode == 409) {
			throw new EmailAlreadyTakenException(context, null);
		} else {
			throw new InternalErrorException(context, null);
		}
	}

	@Override
	public boolean isAuthenticatedRequest() {
		return true;
	}

	public class ComBasicParametersChangeEmail {
		public String email;

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}
	}

	/**
	 * readExpectedResponse parses into FormattedResponse, not into this empty subclass.
	 */
	public class ComBasicResponseChangeEmail extends ComBasicResponse {
	}

	public ComBasicParametersChangeEmail getComBasicParameters() {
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
			ComBasicParametersChangeEmail comBasicParameters) {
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
