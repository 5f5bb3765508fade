/*
 * Application subclass that holds process-wide state behind getters and setters. It keeps the
 * data, search, saved-ads and alerts managers, the signed-in user and session token, a few flags,
 * and the values the REST layer reads for each request. GenericComObject copies getGson() in its
 * constructor, so createGson must run before any request object is built. The API url, user agent
 * and token are read again each time a request is sent, and any setter replaces the value for
 * every later reader.
 */
package com.jalvelia.android.newproducts.common.global;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvelia.android.newproducts.common.datamanagers.AlertsManager;
import com.jalvelia.android.newproducts.common.datamanagers.DataManager;
import com.jalvelia.android.newproducts.common.datamanagers.SavedAdsManager;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.search.SearchManager;

/**
 * Application state shared by the common library: the managers, the signed-in user and the
 * values the REST layer sends with each request. Everything starts out null/false and is filled
 * by the product's init (CJInit.globalInit).
 */
public class NPGlobal extends Application {

    /**
     * Records which screen started a Facebook login; it is set through setFacebookLoginActivity
     * and has no getter in this class.
     */
    public enum FacebookLogin {
        LOGIN,
        RESULTS,
    }

    private DataManager dataManager;
    private SearchManager searchManager;
    private SavedAdsManager savedAdsManager;
    private AlertsManager alertsManager;

    private ClientUser user;
    /**
     * Sent as X-Auth-Token only by requests whose isAuthenticatedRequest() is true, and only when
     * it is non-null.
     */
    private String authenticationToken;
    private String authenticationUserCjid;
    /**
     * The flags start false and the new-alert count starts at 0 until something sets them.
     */
    private boolean online = false;
    private boolean tablet = false;
    private int nbAlertsNew = 0;
    private FacebookLogin facebookLoginActivity;

    private String universeCode;
    /**
     * Prefix of every request URL; the request objects append their path constant with no
     * separator.
     */
    private String api_url;
    /**
     * When null, GenericComObject sends no User-Agent header.
     */
    private String userAgent;
    private Gson gson;

    /**
     * Must be called before any GenericComObject is constructed, because the constructor copies
     * the reference; objects built earlier keep a null Gson.
     */
    public void createGson() {
        // Default Gson settings with no custom adapters or naming policy, so JSON keys must match
        // the model field names.
        gson = new GsonBuilder().create();
    }

    //      generated functions

    public Gson getGson() {
        return gson;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public void setDataManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public SearchManager getSearchManager() {
        return searchManager;
    }

    public void setSearchManager(SearchManager searchManager) {
        this.searchManager = searchManager;
    }

    public SavedAdsManager getSavedAdsManager() {
        return savedAdsManager;
    }

    public void setSavedAdsManager(SavedAdsManager savedAdsManager) {
        this.savedAdsManager = savedAdsManager;
    }

    public AlertsManager getAlertsManager() {
        return alertsManager;
    }

    public void setAlertsManager(AlertsManager alertsManager) {
        this.alertsManager = alertsManager;
    }

    public ClientUser getClientUser() {
        return user;
    }

    public void setUser(ClientUser user) {
        this.user = user;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public void setAuthenticationUserCjid(String authenticationUserCjid) {
        this.authenticationUserCjid = authenticationUserCjid;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isTablet() {
        return tablet;
    }

    public void setTablet(boolean tablet) {
        this.tablet = tablet;
    }

    public int getNbAlertsNew() {
        return nbAlertsNew;
    }

    public void setNbAlertsNew(int nbAlertsNew) {
        this.nbAlertsNew = nbAlertsNew;
    }

    public void setFacebookLoginActivity(FacebookLogin facebookLoginActivity) {
        this.facebookLoginActivity = facebookLoginActivity;
    }

    public String getUniverseCode() {
        return universeCode;
    }

    public void setUniverseCode(String universeCode) {
        this.universeCode = universeCode;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
