package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.UserResponses;

/**
 * Request object for reading alert frequencies. It is an unauthenticated GET that treats 200 as
 * success.
 */
public class ComGetAlertsFrequency extends GenericComObject {
    private static final String TAG = "ComGetAlertsFrequency";

    // Url to call
    public String url;
    // Params
    public ComGetAlertsFrequency.ComBasicParametersGetAlertsFrequency comBasicParameters;
    // Response for comBasic
    public UserResponses.ClientUserGetAlertsFrequencyResponse comBasicResponse;
    // Rest method to call
    public RequestMethod restMethod;
    public int expectedResponseCode;

    public ComGetAlertsFrequency(NPGlobal npGlobal){
        super(npGlobal);
        comBasicParameters = new ComGetAlertsFrequency.ComBasicParametersGetAlertsFrequency();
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
        this.url =  npGlobal.getApi_url() + "user/alerts_frequency/";
        Log.d(TAG, "Get alerts frequency URL " + this.url);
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
        this.comBasicResponse = gson.fromJson(response, UserResponses.ClientUserGetAlertsFrequencyResponse.class);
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

    public class ComBasicResponseGetAlertsFrequency extends ComBasicResponse {
    }

    /**
     * Holds no fields, because this call takes no inputs.
     */
    public class ComBasicParametersGetAlertsFrequency {
    }



    public ComGetAlertsFrequency.ComBasicParametersGetAlertsFrequency getComBasicParameters() {
        return comBasicParameters;
    }

    public UserResponses.ClientUserGetAlertsFrequencyResponse getComBasicResponse() {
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

    public void setComBasicParameters(ComGetAlertsFrequency.ComBasicParametersGetAlertsFrequency comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    public void setComBasicResponse(UserResponses.ClientUserGetAlertsFrequencyResponse comBasicResponse) {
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
