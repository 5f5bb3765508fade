package com.jalvelia.android.newproducts.common.comobjects;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidCredentialsException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;

/**
 * Base of the request objects. sendRequest does the HTTP call and only records what came back
 * (or that nothing came back); readResponse turns that into the parsed answer or an exception:
 * no answer = NetworkError, 503 = DatabaseMaintenance, 401 = InvalidCredentials, the expected
 * code = readExpectedResponse then the upgrade check of meta.upgrade, any other code =
 * handleCustomError. The session token goes in the X-Auth-Token header of authenticated requests.
 */
public abstract class GenericComObject {

	private static final String TAG = "GenericComObject";

	private static final int HTTP_NOT_SIGNED_IN = 401;
	private static final int HTTP_MAINTENANCE = 503;

	protected NPGlobal npGlobal;
	protected Gson gson;
	protected Context context;
	protected String response;
	protected int responseCode;
	private boolean is_upgrade_recommended = false;
	private boolean networkError = false;

	public GenericComObject(NPGlobal npGlobal) {
		this.npGlobal = npGlobal;
		this.gson = npGlobal.getGson();
	}

	public abstract String constructUrl();

	public abstract void addParams(RestClient restClient);

	public abstract RequestMethod getMethod();

	public abstract void readExpectedResponse();

	public abstract MetaStatus getMetaStatusResponse();

	public abstract void handleCustomError() throws AndroidException;

	public abstract boolean isAuthenticatedRequest();

	public abstract int getExpectedResponseCode();

	/**
	 * Does the call. Never throws: a call that gets no HTTP answer is recorded and reported by
	 * readResponse as NetworkErrorException.
	 */
	public void sendRequest(Context context) {
		this.context = context;
		this.response = null;
		this.responseCode = 0;
		this.networkError = false;
		try {
			RestClient restClient = new RestClient(constructUrl());
			if (npGlobal.getUserAgent() != null) {
				restClient.addHeader("User-Agent", npGlobal.getUserAgent());
			}
			restClient.addHeader("Accept", "application/json");
			if (isAuthenticatedRequest() && npGlobal.getAuthenticationToken() != null) {
				restClient.addHeader("X-Auth-Token", npGlobal.getAuthenticationToken());
			}
			addParams(restClient);
			restClient.execute(getMethod());
			responseCode = restClient.getResponseCode();
			response = restClient.getResponse();
		} catch (Exception e) {
			Log.e(TAG, "No answer to the request", e);
			networkError = true;
		}
	}

	/**
	 * Reads what sendRequest recorded. Does no network I/O.
	 */
	public void readResponse() throws AndroidException {
		if (networkError) {
			throw new NetworkErrorException(context, null);
		}
		if (responseCode == HTTP_MAINTENANCE) {
			throw new DatabaseMaintenanceException(context, null);
		}
		if (responseCode == HTTP_NOT_SIGNED_IN) {
			throw new InvalidCredentialsException(context, null);
		}
		if (responseCode == getExpectedResponseCode()) {
			readExpectedResponse();
			MetaStatus upgrade = getMetaStatusResponse();
			if (upgrade != null) {
				if (upgrade.isMandatory()) {
					throw new UpgradeMandatoryException(context, null);
				}
				is_upgrade_recommended = upgrade.isRecommended();
			}
		} else {
			handleCustomError();
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public boolean isIs_upgrade_recommended() {
		return is_upgrade_recommended;
	}
}
