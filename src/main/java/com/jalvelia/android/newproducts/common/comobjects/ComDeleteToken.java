package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

/**
 * Request object for unregistering a push token. It is an authenticated DELETE whose inputs,
 * device type and token, both go in the path, and it treats 202 as success.
 */
public class ComDeleteToken extends GenericComObject {
    private static final String TAG = "ComDeleteToken";

    // Url to call
    public String url;
    // Params
    public ComDeleteToken.ComBasicParametersDeleteToken comBasicParameters;
    // Response for comBasic
    public FormattedResponse comBasicResponse;
    // Rest method to call
    public RequestMethod restMethod;
    public int expectedResponseCode;

    public ComDeleteToken(NPGlobal npGlobal){
        super(npGlobal);
        comBasicParameters = new ComDeleteToken.ComBasicParametersDeleteToken();
        comBasicResponse = null;
        restMethod = RequestMethod.DELETE;
        // Success for this call is 202, not 200.
        expectedResponseCode = 202;
    }

    /**
     * Construct the url to add all params for the web service
     */
    public String constructUrl(){
        // The two placeholders are filled in order: device type first, token second. No separator
        // is added after the base URL.
        this.url =  npGlobal.getApi_url() + "user/push_token/%s/%s/";
        // Values are inserted without URL encoding, and a null becomes "null". For example, type
        // "android" and token "t1" give a URL ending in "user/push_token/android/t1/".
        this.url = String.format(this.url, getComBasicParameters().getDevice_type(), getComBasicParameters().getDevice_token());
        Log.d(TAG, "Delete token URL: " + url);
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
        // Gson returns null for an empty body, which leaves comBasicResponse null.
        this.comBasicResponse = gson.fromJson(response, FormattedResponse.class);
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
    public void handleCustomError() throws InternalErrorException, NotFoundException {
        // 404 and 410 both mean not found. Any other code becomes InternalErrorException, so this
        // method always throws.
        if (responseCode == 404 || responseCode == 410) {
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
     * Non-static inner class, so each instance belongs to an outer ComDeleteToken. Callers
     * normally fill the one the constructor creates.
     */
    public class ComBasicParametersDeleteToken {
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

    public ComDeleteToken.ComBasicParametersDeleteToken getComBasicParameters() {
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

    public int getExpectedResponseCode() {
        return expectedResponseCode;
    }

    public void setComBasicParameters(ComDeleteToken.ComBasicParametersDeleteToken comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    public void setComBasicResponse(FormattedResponse comBasicResponse) {
        this.comBasicResponse = comBasicResponse;
    }

    /**
     * Overwritten by the next call to constructUrl.
     */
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
