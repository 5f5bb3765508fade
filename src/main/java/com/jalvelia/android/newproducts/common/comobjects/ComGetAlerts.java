package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientResultSetUserAlerts;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.AlertsResponses;

/**
 * Request object listing the user's alerts. It is an authenticated GET that treats 200 as success.
 */
public class ComGetAlerts extends GenericComObject {
    private static final String TAG = "ComGetAlerts";

    // Url to call
    public String url;
    // Params
    public ComGetAlerts.ComBasicParametersGetAlerts comBasicParameters;
    // Response for comBasic
    public AlertsResponses.ClientResultSetAlertsResponse comBasicResponse;
    // Rest method to call
    public RequestMethod restMethod;
    public int expectedResponseCode;

    public ComGetAlerts(NPGlobal npGlobal){
        super(npGlobal);
        comBasicParameters = new ComGetAlerts.ComBasicParametersGetAlerts();
        // The response holder is created up front. readExpectedResponse fills it in place rather
        // than replacing it, so it is non-null unless a caller sets null.
        comBasicResponse = new AlertsResponses.ClientResultSetAlertsResponse(null, null);
        restMethod = RequestMethod.GET;
        // Unlike the delete calls, success here is 200.
        expectedResponseCode = 200;
    }

    /**
     * Construct the url to add all params for the web service
     */
    public String constructUrl(){
        // Fixed path with nothing to format. No separator is added after the base URL.
        this.url =  npGlobal.getApi_url() + "user/alerts/";
        Log.d(TAG, "get alerts URL: " + this.url);
        return this.url;
    }

    /**
     * Add all necessary params for the web service
     * @param client - Object containing all information about request to be made
     */
    public void addParams(RestClient client){
    }

    /**
     * Get the method to use
     * @return method to use
     */
    public RequestMethod getMethod(){
        return restMethod;
    }

    /**
     * Read the response of the web service. Fill the object with the informations given by the API
     */
    public void readExpectedResponse(){
        // The parsed result set and the meta block are stored, through setResponse and setMeta,
        // on the holder made in the constructor.
        this.comBasicResponse.setResponse(gson.fromJson(response, ClientResultSetUserAlerts.class));
        this.comBasicResponse.setMeta(gson.fromJson(response, AlertsResponses.ClientResultSetAlertsResponse.class).getMeta());
    }

    /**
     * Get the response meta status
     *
     * @return expected status success
     */
    public MetaStatus getMetaStatusResponse() {
        // The holder is never null after construction, but what getMeta returns depends on what
        // has been set on it.
        return this.comBasicResponse.getMeta().getUpgrade();
    }

    /**
     * Handle the error different than 200
     */
    public void handleCustomError() throws InternalErrorException, NotFoundException {
        // Only 404 means not found here, so 410 falls to InternalErrorException. This method
        // always throws.
        if (responseCode == 404) {
            throw new NotFoundException(context, null);
        } else {
            throw new InternalErrorException(context, null);
        }
    }

    /**
     * use to know if we need an authenticated request
     *
     * @return true if we need to be authenticated to do the call
     */
    public boolean isAuthenticatedRequest() {
        return true;
    }

    /**
     * only_active is kept as a String, not a boolean.
     */
    public class ComBasicParametersGetAlerts {
        public String only_active;

        public String getOnly_active() {
            return only_active;
        }

        public void setOnly_active(String only_active) {
            this.only_active = only_active;
        }
    }

    public ComGetAlerts.ComBasicParametersGetAlerts getComBasicParameters() {
        return comBasicParameters;
    }

    public AlertsResponses.ClientResultSetAlertsResponse getComBasicResponse() {
        return comBasicResponse;
    }

    public String getUrl() {
        return url;
    }

    public RequestMethod getRestMethod() {
        return restMethod;
    }

    public int getExpectedResponseCode() {
        return expectedResponseCode;
    }

    public void setComBasicParameters(ComGetAlerts.ComBasicParametersGetAlerts comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    public void setComBasicResponse(AlertsResponses.ClientResultSetAlertsResponse comBasicResponse) {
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
