/*
 * Holds the table name and integer version for the local recent-searches SQL table as shared
 * constants.
 */
package com.ralrito.android.config;

public class LocalStorageConfig {

    // ---------------------------------
    // DB Recent Searches
    // - Table
    // ---------------------------------
    public static final String SQL_RECENTS_TABLE_NAME = "recent_searches";
    public static final int SQL_RECENTS_TABLE_VERSION = 14;


}
