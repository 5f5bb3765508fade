package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

/**
 * Request object for the forgotten-password call. It is an unauthenticated PUT that sends only the
 * email and treats 202 as success.
 */
public class ComForgottenPassword extends GenericComObject {
    private static final String TAG = "ComForgottenPassword";

    // Url to call
    public String url;
    // Params
    public ComForgottenPassword.ComBasicParametersForgottenPassword comBasicParameters;
    // Response for comBasic
    public FormattedResponse comBasicResponse;
    // Rest method to call
    public RequestMethod restMethod;
    public int expectedResponseCode;

    public ComForgottenPassword(NPGlobal npGlobal){
        super(npGlobal);
        comBasicParameters = new ComForgottenPassword.ComBasicParametersForgottenPassword();
        comBasicResponse = null;
        // PUT, not POST, is the method this endpoint uses.
        restMethod = RequestMethod.PUT;
        // Success for this call is 202, not 200.
        expectedResponseCode = 202;
    }

    /**
     * Construct the url to add all params for the web service
     */
    public String constructUrl(){
        this.url =  npGlobal.getApi_url() + "user/forgot_password/";
        Log.d(TAG, "URL " + this.url);
        return this.url;
    }

    /**
     * Add all necessary params for the web service
     * @param client - Object containing all information about request to be made
     */
    public void addParams(RestClient client){
        // The email goes as a request parameter named "email", not in the path.
        client.addParam("email", comBasicParameters.getEmail());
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
     * @return expected status success
     */
    public MetaStatus getMetaStatusResponse() {
        // Throws NullPointerException if readExpectedResponse has not yet set comBasicResponse.
        return this.comBasicResponse.getMeta().getUpgrade();
    }

    /**
     * Handle the error different than 200
     */
    public void handleCustomError() throws NotFoundException, InternalErrorException, InvalidEmailException {
        // 404 means not found and 400 means the email was rejected. Anything else becomes
        // InternalErrorException, so this method always throws.
        if (responseCode == 404) {
            throw new NotFoundException(context, null);
        } else if(responseCode == 400) {
            throw new InvalidEmailException(context, null);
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
        // The call must work without a signed-in user, since it serves users who cannot log in.
        return false;
    }

    /**
     * Non-static inner class, so each instance belongs to an outer ComForgottenPassword.
     */
    public class ComBasicParametersForgottenPassword {
        public String email;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    public class ComBasicResponseForgottenPassword extends ComBasicResponse {
    }



    public ComForgottenPassword.ComBasicParametersForgottenPassword getComBasicParameters() {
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

    public void setComBasicParameters(ComForgottenPassword.ComBasicParametersForgottenPassword comBasicParameters) {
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
