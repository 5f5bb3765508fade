/*
 * Describes the authenticated save-alert request: addParams copies the search text, three location
 * fields and two contract codes from comBasicParameters into the POST body. The answer is parsed
 * with the inherited gson into ClientUserSaveResponse, and handleCustomError treats a 409 conflict
 * apart from every other code.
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
 * Saves a search as an alert: an authenticated POST to user/alerts/; 201 is the expected
 * response code.
 */
public class ComSaveAlert extends GenericComObject {

	private static final String TAG = "ComSaveAlert";

	/**
	 * Inner holder created with this object; fill it through getComBasicParameters before the
	 * request is built.
	 */
	public ComBasicParametersSaveAlert comBasicParameters = new ComBasicParametersSaveAlert();
	public UserResponses.ClientUserSaveResponse comBasicResponse = null;
	public RequestMethod restMethod = RequestMethod.POST;
	public int expectedResponseCode = 201;

	public ComSaveAlert(NPGlobal npGlobal) {
		super(npGlobal);
	}

	@Override
	public String constructUrl() {
		String url = npGlobal.getApi_url() + NetworkConfig.REST_DIR_SAVE_ALERT_URL;
		Log.d(TAG, "SaveAlert URL " + url);
		return url;
	}

	@Override
	public void addParams(RestClient restClient) {
		// Six parameters in this order; RestClient drops null ones, so with only search java and
		// location_input Madrid set the body is search=java&location_input=Madrid.
		restClient.addParam("search", comBasicParameters.getSearch());
		restClient.addParam("location_input", comBasicParameters.getLocation_input());
		restClient.addParam("location_cjid", comBasicParameters.getLocation_cjid());
		restClient.addParam("location_name_full", comBasicParameters.getLocation_name_full());
		// The contract codes are plain strings passed through unchecked.
		restClient.addParam("contract_period_code", comBasicParameters.getContract_period_code());
		restClient.addParam("contract_type_code", comBasicParameters.getContract_type_code());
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
		// Throws NullPointerException until readExpectedResponse sets comBasicResponse.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@Override
	public void handleCustomError() throws AlertAlreadyExistsException, InternalErrorException {
		// 409 becomes AlertAlreadyExistsException; every other code, a 5xx included, becomes
		// InternalErrorException, so this always throws.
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

	/**
	 * No validation: empty strings are sent as name= pairs, and nulls are omitted.
	 */
	public class ComBasicParametersSaveAlert {
		public String search;
		public String location_input;
		public String location_cjid;
		public String location_name_full;
		public String contract_period_code;
		public String contract_type_code;

		public String getSearch() {
			return search;
		}

		public void setSearch(String search) {
			this.search = search;
		}

		public String getLocation_input() {
			return location_input;
		}

		public void setLocation_input(String location_input) {
			this.location_input = location_input;
		}

		public String getLocation_cjid() {
			return location_cjid;
		}

		public void setLocation_cjid(String location_cjid) {
			this.location_cjid = location_cjid;
		}

		public String getLocation_name_full() {
			return location_name_full;
		}

		public void setLocation_name_full(String location_name_full) {
			this.location_name_full = location_name_full;
		}

		public String getContract_period_code() {
			return contract_period_code;
		}

		public void setContract_period_code(String contract_period_code) {
			this.contract_period_code = contract_period_code;
		}

		public String getContract_type_code() {
			return contract_type_code;
		}

		public void setContract_type_code(String contract_type_code) {
			this.contract_type_code = contract_type_code;
		}
	}

	public ComBasicParametersSaveAlert getComBasicParameters() {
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
