/*
 * ORMLite helper for the user preferences table, in a database file named after the product tag
 * with a version the caller supplies. Creating the database builds the UserPreferences table. When
 * the version changes, the table is dropped and rebuilt, which wipes the stored preferences and
 * tokens. The DAO is created on first request and cached.
 */
package com.jalvelia.android.newproducts.common.datamanagers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Database of the user preferences; its file is named after the product tag.
 */
public class SQLiteManager extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "SQLiteManager";

    private Dao<UserPreferences, Integer> preferencesDao;

    public SQLiteManager(Context context, String productTag, int sql_version) {
        // E.g. a product tag "shop" opens shop.db; a sql_version higher than the one on disk
        // triggers onUpgrade.
        super(context, productTag + ".db", null, sql_version);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UserPreferences.class);
        } catch (SQLException e) {
            Log.e(TAG, "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Dropping with errors ignored and then recreating leaves an empty table, so the
            // preferences row must be saved again.
            TableUtils.dropTable(connectionSource, UserPreferences.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    public Dao<UserPreferences, Integer> getPreferencesDao() throws SQLException {
        // Cached after the first call, so later calls return the same DAO.
        if (preferencesDao == null) {
            preferencesDao = getDao(UserPreferences.class);
        }
        return preferencesDao;
    }
}
