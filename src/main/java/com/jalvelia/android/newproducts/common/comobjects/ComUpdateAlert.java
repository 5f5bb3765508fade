/*
 * Describes one authenticated PUT request that updates a single saved alert. The alert's cjid goes
 * into the URL path, and an is_new value is sent as a parameter. The path is built from the API
 * root in NPGlobal plus the update-alert template, and the response body is parsed with the
 * inherited gson into a FormattedResponse whose meta upgrade status is handed back. Each
 * overridden hook simply returns or fills one of the public fields, so callers can change the
 * method, URL or expected code through the setters before use.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.configs.NetworkConfig;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComUpdateAlert extends GenericComObject {

    private static final String TAG = "ComUpdateAlert";

    /**
     * Holds the request inputs; alert_cjid fills the URL placeholder and is_new becomes the only
     * request parameter.
     */
    public class ComBasicParametersUpdateAlert {

        public String is_new;
        public String alert_cjid;

        public String getIs_new() {
            return is_new;
        }

        public void setIs_new(String is_new) {
            this.is_new = is_new;
        }

        public String getAlert_cjid() {
            return alert_cjid;
        }

        public void setAlert_cjid(String alert_cjid) {
            this.alert_cjid = alert_cjid;
        }
    }

    public class ComBasicResponseUpdateAlert extends ComBasicResponse {
    }

    /**
     * Created eagerly so callers can fill fields through getComBasicParameters before the request
     * is built; setComBasicParameters replaces the whole object.
     */
    public ComBasicParametersUpdateAlert comBasicParameters = new ComBasicParametersUpdateAlert();
    /**
     * Stays null until readExpectedResponse parses a body.
     */
    public FormattedResponse comBasicResponse = null;

    public String url;
    public RequestMethod restMethod = RequestMethod.PUT;
    // HTTP 202 Accepted
    public int expectedResponseCode= 202;

    public ComUpdateAlert(NPGlobal g) {
        super(g);
    }

    @Override
    public String constructUrl() {
        url = npGlobal.getApi_url() + NetworkConfig.REST_DIR_UPDATE_ALERT_URL;
        // The template has one %s, so with alert_cjid "42" the URL ends in "user/alerts/42/"; a
        // null cjid is formatted as the text "null".
        url = String.format(url, getComBasicParameters().getAlert_cjid());
        Log.d(TAG, "Update alert URL " + url);
        return url;
    }

    @Override
    public void addParams( RestClient client ){
        // alert_cjid is not repeated here because it already travels in the path.
        client.addParam("is_new", comBasicParameters.getIs_new());
    }

    @Override
    public RequestMethod getMethod(){
        return restMethod;
    }

    @Override
    public void readExpectedResponse( ) {
        // response is the raw body text held by the base class.
        comBasicResponse  = gson.fromJson(response, FormattedResponse.class);
    }

    @Override
    public MetaStatus getMetaStatusResponse() {
        // readExpectedResponse must have run first, otherwise comBasicResponse is still null.
        return comBasicResponse.getMeta().getUpgrade();
    }

    @Override
    public void handleCustomError() {
    }

    @Override
    public boolean isAuthenticatedRequest() {
        return true;
    }

    //      generated functions

    public ComBasicParametersUpdateAlert getComBasicParameters() {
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

    @Override
    public int getExpectedResponseCode() {
        return expectedResponseCode;
    }

    public void setComBasicParameters(ComBasicParametersUpdateAlert comBasicParameters) {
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
