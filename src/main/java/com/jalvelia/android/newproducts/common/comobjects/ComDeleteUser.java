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
 * Request object for deleting the user account. It is an authenticated DELETE on the fixed "user/"
 * path and sends no id in the URL or params.
 */
public class ComDeleteUser extends GenericComObject {
    private static final String TAG = "ComDeleteUser";

    // Url to call
    public String url;
    // Params
    public ComDeleteUser.ComBasicParametersDeleteUser comBasicParameters;
    // Response for comBasic
    public FormattedResponse comBasicResponse;
    // Rest method to call
    public RequestMethod restMethod;
    public int expectedResponseCode;

    public ComDeleteUser(NPGlobal npGlobal){
        super(npGlobal);
        comBasicParameters = new ComDeleteUser.ComBasicParametersDeleteUser();
        comBasicResponse = null;
        restMethod = RequestMethod.DELETE;
        // Success for this call is 202, not 200.
        expectedResponseCode = 202;
    }

    /**
     * Construct the url to add all params for the web service
     */
    public String constructUrl(){
        // Fixed path with nothing to format. No separator is added after the base URL.
        this.url =  npGlobal.getApi_url() + "user/";
        Log.d(TAG, "Delete alert URL: " + url);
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
     * Holds no fields, because this call takes no inputs.
     */
    public class ComBasicParametersDeleteUser {
    }

    public ComDeleteUser.ComBasicParametersDeleteUser getComBasicParameters() {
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

    public void setComBasicParameters(ComDeleteUser.ComBasicParametersDeleteUser comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    public void setComBasicResponse(FormattedResponse comBasicResponse) {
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
