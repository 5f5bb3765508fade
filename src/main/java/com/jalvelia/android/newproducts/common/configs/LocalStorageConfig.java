/*
 * Constants for the local SQLite database: its schema version and two table names.
 */
package com.jalvelia.android.newproducts.common.configs;

public class LocalStorageConfig {
    // config of SQLite DB
    public static final int SQL_VERSION_NUMBER = 19;
    public static final String SQL_RECENT_TABLE = "recent_searches";
    public static final String SQL_SOCIAL_PREFERENCES_TABLE = "user_preferences";

}
