package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.UserResponses;

/**
 * Request object for reading active alerts. It is an unauthenticated GET that treats 200 as
 * success.
 */
public class ComGetAlertsActive extends GenericComObject {
    private static final String TAG = "ComGetAlertsActive";

    // Url to call
    public String url;
    // Params
    public ComGetAlertsActive.ComBasicParametersGetAlertsActive comBasicParameters;
    // Response for comBasic
    public UserResponses.ClientUserGetAlertsActiveResponse comBasicResponse;
    // Rest method to call
    public RequestMethod restMethod;
    public int expectedResponseCode;

    public ComGetAlertsActive(NPGlobal npGlobal){
        super(npGlobal);
        comBasicParameters = new ComGetAlertsActive.ComBasicParametersGetAlertsActive();
        // Stays null until readExpectedResponse runs.
        comBasicResponse = null;
        restMethod = RequestMethod.GET;
        expectedResponseCode = 200;
    }

    /**
     * Construct the url to add all params for the web service
     */
    public String constructUrl(){
        // Fixed path with nothing to format. No separator is added after the base URL.
        this.url =  npGlobal.getApi_url() + "user/alerts_active/";
        Log.d(TAG, "Get alerts active URL " + this.url);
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
        // The whole reply is parsed into the response type, replacing any earlier value. Gson
        // returns null for an empty body.
        this.comBasicResponse = gson.fromJson(response, UserResponses.ClientUserGetAlertsActiveResponse.class);
    }

    /**
     * Get the response meta status
     *
     * @return expected status success
     */
    public MetaStatus getMetaStatusResponse() {
        // Throws NullPointerException if readExpectedResponse has not yet set comBasicResponse.
        return this.comBasicResponse.getMeta().getUpgrade();
    }

    /**
     * Handle the error different than 200
     */
    public void handleCustomError() {
    }

    /**
     * use to know if we need an authenticated request
     *
     * @return true if we need to be authenticated to do the call
     */
    public boolean isAuthenticatedRequest() {
        // Can be called without a signed-in user.
        return false;
    }

    public class ComBasicResponseGetAlertsActive extends ComBasicResponse {
    }

    /**
     * Holds no fields, because this call takes no inputs.
     */
    public class ComBasicParametersGetAlertsActive {
    }



    public ComGetAlertsActive.ComBasicParametersGetAlertsActive getComBasicParameters() {
        return comBasicParameters;
    }

    public UserResponses.ClientUserGetAlertsActiveResponse getComBasicResponse() {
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

    public void setComBasicParameters(ComGetAlertsActive.ComBasicParametersGetAlertsActive comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    public void setComBasicResponse(UserResponses.ClientUserGetAlertsActiveResponse comBasicResponse) {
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
