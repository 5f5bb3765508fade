/*
 * Describes the unauthenticated support-message request: addParams copies email, subject and
 * message into the POST body, which RestClient URL-encodes so that spaces and line breaks survive.
 * The answer is parsed as a FormattedResponse kept only in the public comBasicResponse field, with
 * no getter. handleCustomError maps the inherited responseCode to an exception and always throws.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.configs.NetworkConfig;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

/**
 * Sends a message to the support team: a POST to contact_us/send_email/ with the sender's email,
 * the subject and the message; 201 is the expected response code.
 */
public class ComSendSupportEmail extends GenericComObject {

	private static final String TAG = "ComSendSupportEmail";

	public ComBasicParametersSendSupportEmail comBasicParameters = new ComBasicParametersSendSupportEmail();
	/**
	 * Null until readExpectedResponse runs.
	 */
	public FormattedResponse comBasicResponse = null;
	public RequestMethod restMethod = RequestMethod.POST;
	public int expectedResponseCode = 201;

	public ComSendSupportEmail(NPGlobal npGlobal) {
		super(npGlobal);
	}

	@Override
	public String constructUrl() {
		String url = npGlobal.getApi_url() + NetworkConfig.REST_DIR_SEND_SUPPORT_EMAIL_URL;
		Log.d(TAG, "Send support email URL " + url);
		return url;
	}

	@Override
	public void addParams(RestClient restClient) {
		restClient.addParam("email", comBasicParameters.getEmail());
		restClient.addParam("subject", comBasicParameters.getSubject());
		// Because the verb is POST, a long message goes in the body rather than the URL; a null
		// message is left out entirely.
		restClient.addParam("message", comBasicParameters.getMessage());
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
		// Throws NullPointerException if called before readExpectedResponse.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@Override
	public void handleCustomError() throws InvalidEmailException, InternalErrorException {
		// 400 means the email was rejected; any other code becomes an internal error.
		if (this.responseCode == 400) {
			throw new InvalidEmailException(context, null);
		} else {
			throw new InternalErrorException(context, null);
		}
	}

	@Override
	public boolean isAuthenticatedRequest() {
		// Returns false, like ComSignIn and ComRegister.
		return false;
	}

	@Override
	public int getExpectedResponseCode() {
		return expectedResponseCode;
	}

	/**
	 * Inner holder with plain accessors; nothing is trimmed or checked here.
	 */
	public class ComBasicParametersSendSupportEmail {
		public String email;
		public String subject;
		public String message;

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}

	public ComBasicParametersSendSupportEmail getComBasicParameters() {
		return comBasicParameters;
	}
}
