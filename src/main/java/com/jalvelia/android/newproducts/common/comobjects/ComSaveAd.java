/*
 * Describes the authenticated save-ad request: the ad's md5 and title from comBasicParameters go
 * form-encoded in the POST body, and the answer is parsed into ClientUserSaveResponse, the type
 * ComSaveAlert also uses. handleCustomError separates a 409 conflict from every other code.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.configs.NetworkConfig;
import com.jalvelia.android.newproducts.common.exceptions.AlertAlreadyExistsException;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.UserResponses;

/**
 * Saves an ad for the user: an authenticated POST to user/ads/; 201 is the expected response code.
 */
public class ComSaveAd extends GenericComObject {

	private static final String TAG = "ComSaveAd";

	public ComBasicParametersSaveAd comBasicParameters = new ComBasicParametersSaveAd();
	/**
	 * Null until readExpectedResponse parses the inherited response text.
	 */
	public UserResponses.ClientUserSaveResponse comBasicResponse = null;
	public RequestMethod restMethod = RequestMethod.POST;
	public int expectedResponseCode = 201;

	public ComSaveAd(NPGlobal npGlobal) {
		super(npGlobal);
	}

	@Override
	public String constructUrl() {
		String url = npGlobal.getApi_url() + NetworkConfig.REST_DIR_SAVE_AD_URL;
		Log.d(TAG, "SaveAd URL " + url);
		return url;
	}

	@Override
	public void addParams(RestClient restClient) {
		// ad_md5 is sent as supplied, with no hashing here, and a null value is dropped from the
		// body.
		restClient.addParam("ad_md5", comBasicParameters.getAd_md5());
		restClient.addParam("ad_title", comBasicParameters.getAd_title());
	}

	@Override
	public RequestMethod getMethod() {
		return this.restMethod;
	}

	@Override
	public void readExpectedResponse() {
		comBasicResponse = gson.fromJson(response, UserResponses.ClientUserSaveResponse.class);
	}

	@Override
	public MetaStatus getMetaStatusResponse() {
		// Throws NullPointerException if comBasicResponse has not been parsed yet.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@Override
	public void handleCustomError() throws AlertAlreadyExistsException, InternalErrorException {
		// 409 gives AlertAlreadyExistsException, the same exception ComSaveAlert throws, so the
		// exception type alone does not tell a duplicate ad from a duplicate alert; any other code
		// gives InternalErrorException.
		if (this.responseCode == 409) {
			throw new AlertAlreadyExistsException(context, null);
		} else {
			throw new InternalErrorException(context, null);
		}
	}

	@Override
	public boolean isAuthenticatedRequest() {
		return true;
	}

	public class ComBasicParametersSaveAd {
		public String ad_md5;
		public String ad_title;

		public String getAd_md5() {
			return ad_md5;
		}

		public void setAd_md5(String ad_md5) {
			this.ad_md5 = ad_md5;
		}

		public String getAd_title() {
			return ad_title;
		}

		public void setAd_title(String ad_title) {
			this.ad_title = ad_title;
		}
	}

	public ComBasicParametersSaveAd getComBasicParameters() {
		return comBasicParameters;
	}

	public UserResponses.ClientUserSaveResponse getComBasicResponse() {
		return comBasicResponse;
	}

	@Override
	public int getExpectedResponseCode() {
		return expectedResponseCode;
	}
}
