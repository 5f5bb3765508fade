/*
 * Describes the authenticated push-token registration: addParams reads device_type and
 * device_token from comBasicParameters and, because the verb is POST, RestClient sends them
 * form-encoded in the body. The answer is parsed as a FormattedResponse, and handleCustomError
 * always throws InternalErrorException.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.configs.NetworkConfig;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

/**
 * Registers the device's push token: an authenticated POST to user/push_token/; 201 is the
 * expected response code.
 */
public class ComPushToken extends GenericComObject {

	private static final String TAG = "ComPushToken";

	public ComBasicParametersPushToken comBasicParameters = new ComBasicParametersPushToken();
	/**
	 * Parsed as the generic FormattedResponse; this class has no getter for it, only the public
	 * field.
	 */
	public FormattedResponse comBasicResponse = null;
	public RequestMethod restMethod = RequestMethod.POST;
	public int expectedResponseCode = 201;

	public ComPushToken(NPGlobal npGlobal) {
		super(npGlobal);
	}

	@Override
	public String constructUrl() {
		String url = npGlobal.getApi_url() + NetworkConfig.REST_DIR_PUSH_TOKEN_URL;
		Log.d(TAG, "PushToken URL " + url);
		return url;
	}

	@Override
	public void addParams(RestClient restClient) {
		restClient.addParam("device_type", comBasicParameters.getDevice_type());
		// A null token is omitted by RestClient, so the body then holds only device_type.
		restClient.addParam("device_token", comBasicParameters.getDevice_token());
	}

	@Override
	public RequestMethod getMethod() {
		return this.restMethod;
	}

	@Override
	public void readExpectedResponse() {
		comBasicResponse = gson.fromJson(response, FormattedResponse.class);
	}

	@Override
	public MetaStatus getMetaStatusResponse() {
		// Throws NullPointerException if called before readExpectedResponse sets comBasicResponse.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@Override
	public void handleCustomError() throws InternalErrorException {
		throw new InternalErrorException(context, null);
	}

	@Override
	public boolean isAuthenticatedRequest() {
		return true;
	}

	public class ComBasicParametersPushToken {
		public String device_type;
		public String device_token;

		public String getDevice_type() {
			return device_type;
		}

		public void setDevice_type(String device_type) {
			this.device_type = device_type;
		}

		public String getDevice_token() {
			return device_token;
		}

		public void setDevice_token(String device_token) {
			this.device_token = device_token;
		}
	}

	public ComBasicParametersPushToken getComBasicParameters() {
		return comBasicParameters;
	}

	@Override
	public int getExpectedResponseCode() {
		return expectedResponseCode;
	}
}
