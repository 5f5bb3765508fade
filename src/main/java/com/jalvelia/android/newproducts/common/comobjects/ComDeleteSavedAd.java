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
 * Request object for deleting one saved ad. It is an authenticated DELETE that takes only the ad
 * id, sent in the path, and treats 202 as success.
 */
public class ComDeleteSavedAd extends GenericComObject {
    private static final String TAG = "ComDeleteSavedAd";

    // Url to call
    public String url;
    // Params
    public ComDeleteSavedAd.ComBasicParametersDeleteSavedAd comBasicParameters;
    // Response for comBasic
    public FormattedResponse comBasicResponse;
    // Rest method to call
    public RequestMethod restMethod;
    public int expectedResponseCode;

    public ComDeleteSavedAd(NPGlobal npGlobal){
        super(npGlobal);
        comBasicParameters = new ComDeleteSavedAd.ComBasicParametersDeleteSavedAd();
        comBasicResponse = null;
        restMethod = RequestMethod.DELETE;
        // Success for this call is 202, not 200.
        expectedResponseCode = 202;
    }

    /**
     * Construct the url to add all params for the web service
     */
    public String constructUrl(){
        // The path is appended to the API base URL with no separator added, so the base must end
        // in one.
        this.url =  npGlobal.getApi_url() + "user/ad/%s/";
        // The id is inserted as-is, with no URL encoding, and a null id becomes the text "null".
        // For example, id "abc123" gives a URL ending in "user/ad/abc123/".
        this.url = String.format(this.url, getComBasicParameters().getAd_cjid());
        Log.d(TAG, "Delete ad URL: " + url);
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
        // Returns the upgrade entry of the meta block. Throws NullPointerException if
        // readExpectedResponse has not yet set comBasicResponse.
        return this.comBasicResponse.getMeta().getUpgrade();
    }

    /**
     * Handle the error different than 200
     */
    public void handleCustomError() throws InternalErrorException, NotFoundException {
        // 404 and 410 are both reported as not found. Every other code becomes
        // InternalErrorException, so this method always throws.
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
     * Non-static inner class, so each instance belongs to an outer ComDeleteSavedAd. The
     * constructor creates the default one.
     */
    public class ComBasicParametersDeleteSavedAd {
        public String ad_cjid;

        public String getAd_cjid() {
            return ad_cjid;
        }

        public void setAd_cjid(String ad_cjid) {
            this.ad_cjid = ad_cjid;
        }
    }

    public ComDeleteSavedAd.ComBasicParametersDeleteSavedAd getComBasicParameters() {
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

    public void setComBasicParameters(ComDeleteSavedAd.ComBasicParametersDeleteSavedAd comBasicParameters) {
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
