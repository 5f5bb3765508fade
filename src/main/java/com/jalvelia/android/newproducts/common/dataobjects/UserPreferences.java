/*
 * Persisted single-row record of local user settings and session data: locale, country, uid, API
 * and social tokens, login credentials, the push registration id and an app version. Every
 * instance starts with id 1, so each one maps to the same row. eraseAll changes only the in-memory
 * fields, and the cleared values reach the database only when the object is saved afterwards.
 */
package com.jalvelia.android.newproducts.common.dataobjects;

import com.jalvelia.android.newproducts.common.configs.LocalStorageConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The single row of local user preferences. The id is fixed, so a fresh instance saved over an
 * existing row (LocalStorageManager.savePreferences updates whenever a row exists) updates that row.
 */
@DatabaseTable(tableName = LocalStorageConfig.SQL_SOCIAL_PREFERENCES_TABLE)
public class UserPreferences {

    /**
     * Primary key of the only row the table is meant to hold.
     */
    public static final int SINGLE_ROW_ID = 1;

    /**
     * With id = true the key is assigned by the code rather than generated, so each new instance
     * carries SINGLE_ROW_ID.
     */
    @DatabaseField(id = true)
    private int id = SINGLE_ROW_ID;

    @DatabaseField
    private String locale_code;

    @DatabaseField
    private String user_country_code;

    @DatabaseField
    private int uid;

    @DatabaseField
    private String api_access_token;

    /**
     * Login and password default to the empty string, not null, and eraseAll restores that same
     * default.
     */
    @DatabaseField
    private String login = "";

    @DatabaseField
    private String password = "";

    @DatabaseField
    private String access_token;

    @DatabaseField
    private String google_oAuth_token;

    @DatabaseField
    private String registrationId;

    /**
     * Kept next to registrationId; eraseAll resets it to 0 together with the registration id.
     */
    @DatabaseField
    private int app_version;

    /**
     * No-argument constructor that ORMLite uses when it reads the row.
     */
    public UserPreferences() {
    }

    /**
     * Logout reset: forgets the signed-in account, its tokens and the push registration. The row
     * id, locale and country stay.
     */
    public void eraseAll() {
        uid = 0;
        api_access_token = null;
        login = "";
        password = "";
        access_token = null;
        google_oAuth_token = null;
        registrationId = null;
        app_version = 0;
    }

    //      generated functions

    public String getLocale_code() {
        return locale_code;
    }

    public void setLocale_code(String locale_code) {
        this.locale_code = locale_code;
    }

    public String getUser_country_code() {
        return user_country_code;
    }

    public void setUser_country_code(String user_country_code) {
        this.user_country_code = user_country_code;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setApi_access_token(String api_access_token) {
        this.api_access_token = api_access_token;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getGoogle_oAuth_token() {
        return google_oAuth_token;
    }

    public void setGoogle_oAuth_token(String google_oAuth_token) {
        this.google_oAuth_token = google_oAuth_token;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public int getApp_version() {
        return app_version;
    }

    public void setApp_version(int app_version) {
        this.app_version = app_version;
    }
}
