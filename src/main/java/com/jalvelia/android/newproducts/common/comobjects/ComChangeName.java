/*
 * Describes the authenticated PUT request that changes the user's first and last name, expecting
 * status 202. constructUrl fixes the endpoint, and addParams copies whichever name fields are set
 * from the nested parameter object. readExpectedResponse parses the inherited response string into
 * a FormattedResponse, which getMetaStatusResponse then reads for the upgrade status. A status of
 * 400 is reported as an invalid-parameter error and any other error status as an internal error.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidParamException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComChangeName extends GenericComObject {

	private static final String TAG = "ComChangeName";

	public ComBasicParametersChangeName comBasicParameters = new ComBasicParametersChangeName();
	public FormattedResponse comBasicResponse = null;
	public String url;
	public RequestMethod restMethod = RequestMethod.PUT;
	/**
	 * Success code returned by getExpectedResponseCode; setExpectedResponseCode can change it.
	 */
	public int expectedResponseCode = 202;

	public ComChangeName(NPGlobal npGlobal) {
		super(npGlobal);
	}

	@Override
	public String constructUrl() {
		// Stores the built URL in url as well, so a value set earlier through setUrl is replaced.
		url = npGlobal.getApi_url() + "user/change_name/";
		Log.d(TAG, "Change name URL " + url);
		return url;
	}

	@Override
	public void addParams(RestClient restClient) {
		// Each name is optional: a null field is left out of the request, so setting only
		// firstname sends one parameter, and leaving both null sends none.
		if (comBasicParameters.getFirstname() != null)
			restClient.addParam("firstname", comBasicParameters.getFirstname());
		if (comBasicParameters.getLastname() != null)
			restClient.addParam("lastname", comBasicParameters.getLastname());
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
		// Depends on readExpectedResponse having filled comBasicResponse; before that the field is
		// null and this call throws.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@Override
	public void handleCustomError() throws InvalidParamException,
			InternalErrorException {
		// Always throws: 400 maps to InvalidParamException and every other status to
		// InternalErrorException.
		if (this.responseCode == 400) {
			throw new InvalidParamException(context, null);
		} else {
			throw new InternalErrorException(context, null);
		}
	}

	@Override
	public boolean isAuthenticatedRequest() {
		return true;
	}

	/**
	 * Both fields start as null, which addParams reads as "do not send".
	 */
	public class ComBasicParametersChangeName {
		public String firstname;
		public String lastname;

		public String getFirstname() {
			return firstname;
		}

		public void setFirstname(String firstname) {
			this.firstname = firstname;
		}

		public String getLastname() {
			return lastname;
		}

		public void setLastname(String lastname) {
			this.lastname = lastname;
		}
	}

	public ComBasicParametersChangeName getComBasicParameters() {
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
			ComBasicParametersChangeName comBasicParameters) {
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
