package com.ralrito.android.config;

public class NetworkConfig {

    // Rest API's general params
    public static final String ROOT_USER_REST_API_URL = "https://user-api.jobboard.example/";
    public static final String ROOT_SEARCH_REST_API_URL = "https://search-api.jobboard.example/";
    public static final String USER_AGENT_API_VERSION = "2.1";

    /**
     * REST_SERVER_FORMAT and REST_JSON hold the same string, json.
     */
    public static final String REST_SERVER_FORMAT = "json";
    public static final String REST_DEVICE_CODE = "android";
    public static final String REST_JSON = "json";
    public static final String REST_GET = "get/";
    public static final String REST_SET = "set/";

    // User functionalities
    public static final String REST_DIR_USER_URL = "orm/front/user/";
    /**
     * These two hold the same strings as REST_GET and REST_SET.
     */
    public static final String REST_DIR_USER_GET_USER_URL = "get/";
    public static final String REST_DIR_USER_SET_USER_URL = "set/";
    public static final String REST_DIR_USER_REGISTER_URL = "register/";
    public static final String REST_DIR_USER_LOGIN_URL = "signin/";
    public static final String REST_DIR_USER_SAVE_ADS_URL = "save_ad/";
    public static final String REST_DIR_USER_LIST_SAVED_ADS_URL = "list_saved_ads/";
    public static final String REST_DIR_USER_DELETE_SAVED_ADS_URL = "delete_saved_ad/";
    public static final String REST_DIR_USER_SET_ALERT_URL = "set_alert/";
    public static final String REST_DIR_USER_LIST_ALERTS_URL = "list_alerts/";
    public static final String REST_DIR_USER_DELETE_ALERT_URL = "delete_alert/";
    public static final String REST_DIR_USER_CHANGE_PASSWORD_URL = "change_password/";
    public static final String REST_DIR_USER_CHANGE_EMAIL_URL = "change_email/";
    public static final String REST_DIR_USER_FORGOT_PASSWORD_URL = "forgot_password/";


    // Ads functionalities
    public static final String REST_DIR_AD_URL = "ad/";
    public static final String REST_DIR_AD_SEARCH_URL = "search/";
    /**
     * Same value as REST_GET and REST_DIR_USER_GET_USER_URL, because each group keeps its own
     * copy.
     */
    public static final String REST_DIR_AD_GET_URL = "get/";
    public static final String REST_DIR_AD_GET_ADS_URL = "get_ads/";

}
