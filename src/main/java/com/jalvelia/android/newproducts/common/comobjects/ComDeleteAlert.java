/*
 * Describes the authenticated DELETE request that removes one alert, expecting status 202. The
 * alert is named only in the URL path: constructUrl puts alert_cjid into the path, and addParams
 * adds nothing. readExpectedResponse parses the inherited response string into a
 * FormattedResponse, which getMetaStatusResponse then reads. handleCustomError treats a 404 or 410
 * status as not found and any other status as an internal error.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComDeleteAlert extends GenericComObject {

	private static final String TAG = "ComDeleteAlert";

	public ComBasicParametersDeleteAlert comBasicParameters = new ComBasicParametersDeleteAlert();
	public FormattedResponse comBasicResponse = null;
	public String url;
	/**
	 * DELETE carries no body parameters here, which is why addParams is empty.
	 */
	public RequestMethod restMethod = RequestMethod.DELETE;
	public int expectedResponseCode = 202;

	public ComDeleteAlert(NPGlobal npGlobal) {
		super(npGlobal);
	}

	@Override
	public String constructUrl() {
		// The %s placeholder is filled on the next line; for example, an alert_cjid of "a1" gives
		// the API base followed by "user/alerts/a1/". A null id is formatted as the text "null".
		url = npGlobal.getApi_url() + "user/alerts/%s/";
		url = String.format(url, getComBasicParameters().getAlert_cjid());
		Log.d(TAG, "Delete alert URL: " + url);
		return url;
	}

	@Override
	public void addParams(RestClient restClient) {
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
		// comBasicResponse is null until readExpectedResponse runs, so calling this first throws.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@Override
	public void handleCustomError() throws InternalErrorException,
			NotFoundException {
		// Both 404 and 410 are reported as NotFoundException; every other status becomes
		// InternalErrorException, so this method always throws.
		if (this.responseCode == 404 || this.responseCode == 410) {
			throw new NotFoundException(context, null);
		} else {
			throw new InternalErrorException(context, null);
		}
	}

	@Override
	public boolean isAuthenticatedRequest() {
		return true;
	}

	public class ComBasicParametersDeleteAlert {

		/**
		 * Must be set before constructUrl is called, because it is the only thing that picks out
		 * the alert to delete.
		 */
		public String alert_cjid;

		public String getAlert_cjid() {
			return alert_cjid;
		}

		public void setAlert_cjid(String alert_cjid) {
			this.alert_cjid = alert_cjid;
		}

	}

	public ComBasicParametersDeleteAlert getComBasicParameters() {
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
			ComBasicParametersDeleteAlert comBasicParameters) {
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
