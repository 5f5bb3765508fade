/*
 * Describes one unauthenticated geolocation request: the URL joins the API base from npGlobal with
 * a configured path, no parameters are added, and the JSON answer is parsed with the inherited
 * gson into a geolocation response. handleCustomError has a single outcome for any response code.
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
 * Asks the country of the device's IP address: a GET to location/by_ip/; 200 is the expected
 * response code.
 */
public class ComGetGeolocationByIP extends GenericComObject {

	private static final String TAG = "ComGetGeolocationByIP";

	/**
	 * Null until readExpectedResponse parses the inherited response text.
	 */
	public UserResponses.ClientUserGeolocationResponse comBasicResponse = null;
	public RequestMethod restMethod = RequestMethod.GET;
	public int expectedResponseCode = 200;

	public ComGetGeolocationByIP(NPGlobal npGlobal) {
		super(npGlobal);
	}

	@Override
	public String constructUrl() {
		String url = npGlobal.getApi_url() + NetworkConfig.REST_DIR_GET_GEOLOCATION_BY_IP_URL;
		Log.d(TAG, "GetGeolocationByIP URL " + url);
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
		comBasicResponse = gson.fromJson(response, UserResponses.ClientUserGeolocationResponse.class);
	}

	@Override
	public MetaStatus getMetaStatusResponse() {
		// Before readExpectedResponse has run, comBasicResponse is null and this call throws
		// NullPointerException.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@Override
	public void handleCustomError() throws InternalErrorException {
		// Throws for every response code, with no special cases.
		throw new InternalErrorException(context, null);
	}

	@Override
	public boolean isAuthenticatedRequest() {
		return false;
	}

	public UserResponses.ClientUserGeolocationResponse getComBasicResponse() {
		return comBasicResponse;
	}

	@Override
	public int getExpectedResponseCode() {
		return expectedResponseCode;
	}
}
