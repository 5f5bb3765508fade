/*
 * Compile-time constants for the REST layer: retry delay, timeouts, response format, endpoint
 * paths, user-agent fields, request status codes and one root URL per product. The endpoint paths
 * are relative and each ends in a slash, so a caller appends one to an API root, as
 * ComUpdateAlert.constructUrl does with npGlobal.getApi_url(). Paths containing %s are
 * String.format templates that need one argument per placeholder.
 */
package com.jalvelia.android.newproducts.common.configs;

public class NetworkConfig {

    // config of Restful connections
    public static final int NETWORK_AUTO_RETRY_TIME = 30;

    public static final int REST_SOCKET_SERVER_TIMEOUT = 15000;
    public static final int REST_SERVER_TIMEOUT = 8000;
    public static final String REST_SERVER_FORMAT = "json";

    /**
     * None of these paths starts with a slash, because each root URL below already ends with one.
     */
    public static final String REST_DIR_SEARCH_URL = "search/";
    public static final String REST_DIR_REGISTER_URL = "user/register/";
    public static final String REST_DIR_SIGNIN_URL = "user/signin/";
    public static final String REST_DIR_SIGNIN_FACEBOOK_URL = "user/facebook_signin/";
    public static final String REST_DIR_SIGNIN_GOOGLE_URL = "user/google_signin/";
    public static final String REST_DIR_SIGNOUT_URL = "user/signout/";
    public static final String REST_DIR_GET_ADS_URL = "user/ads/";
    public static final String REST_DIR_GET_ALERTS_ACTIVE_URL = "user/alerts_active/";
    /**
     * The get and set frequency paths are the same string, as are the get and set active-alert
     * paths, so editing one does not move the other.
     */
    public static final String REST_DIR_GET_ALERTS_FREQUENCY_URL = "user/alerts_frequency/";
    public static final String REST_DIR_SET_ALERTS_FREQUENCY_URL = "user/alerts_frequency/";
    public static final String REST_DIR_SET_ALERTS_ACTIVE_URL = "user/alerts_active/";
    public static final String REST_DIR_SET_EMAIL_ALERTS_ACTIVE_URL = "user/email_alerts_active/";
    public static final String REST_DIR_SET_PUSH_ALERTS_ACTIVE_URL = "user/push_alerts_active/";
    public static final String REST_DIR_SEND_SUPPORT_EMAIL_URL = "contact_us/send_email/";
    public static final String REST_DIR_FORGOT_PASSWORD_URL = "user/forgot_password/";
    public static final String REST_DIR_PUSH_TOKEN_URL = "user/push_token/";
    /**
     * Delete-alert and update-alert share this template; each fills its %s with the alert cjid.
     */
    public static final String REST_DIR_DELETE_ALERT_URL = "user/alerts/%s/";
    public static final String REST_DIR_DELETE_AD_URL = "user/ad/%s/";
    /**
     * Takes two arguments, filled in the order they are passed to String.format.
     */
    public static final String REST_DIR_DELETE_TOKEN_URL = "user/push_token/%s/%s/";
    public static final String REST_DIR_GET_NEAREST_LOCATION_URL = "location/reverse_geocode/";
    public static final String REST_DIR_GET_GEOLOCATION_BY_IP_URL = "location/by_ip/";
    public static final String REST_DIR_GET_ALERTS_URL = "user/alerts/";
    public static final String REST_DIR_CHANGE_PASSWORD_URL = "user/password/";
    public static final String REST_DIR_UPDATE_ALERT_URL = "user/alerts/%s/";
    public static final String REST_DIR_CHANGE_NAME_URL = "user/change_name/";
    public static final String REST_DIR_SAVE_AD_URL = "user/ads/";
    public static final String REST_DIR_SAVE_ALERT_URL = "user/alerts/";
    public static final String REST_DIR_GET_USER_URL = "user/cached/";
    public static final String REST_DIR_LOG_CALL_URL = "log/call/";
    public static final String REST_DIR_DELETE_USER_URL = "user/";
    public static final String REST_DIR_CHANGE_EMAIL_URL = "user/email/";

    public static final String USER_AGENT_API_VERSION = "3.0";
    public static final String DEVICE_CODE = "android";

    // rest requests response
    public static final int REST_REQUEST_OK = 1;
    /**
     * The codes sit in separate ranges (1, 1001, 2001, 3001), so any value tells one outcome apart
     * from the others.
     */
    public static final int REST_REQUEST_NO_INTERNET = 1001;
    public static final int REST_REQUEST_INTERNET_OK = 2001;
    public static final int REST_REQUEST_ERROR = 3001;

    /**
     * Each product has its own host. Every root includes the port and ends with a slash, ready for
     * a relative path.
     */
    public static final String ROOT_REST_API_JOBS_URL = "https://mobile.api.product-a.example:10032/";
    public static final String ROOT_REST_API_HOUSE_URL = "https://mobile.api.product-b.example:10032/";
    public static final String ROOT_REST_API_CAR_URL = "https://mobile.api.product-c.example:10032/";
    public static final String ROOT_REST_API_COURSE_URL = "https://mobile.api.product-d.example:10032/";


}
