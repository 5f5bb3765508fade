/*
 * ORMLite helper for the recent-search table, kept in a database file named after that table. Its
 * version comes from a fixed config constant rather than from the caller. Creating the database
 * builds the RecentSearch table, and any version change drops and rebuilds it, so the stored
 * searches are lost. The DAO is fetched on first use and cached for later calls.
 */
package com.jalvelia.android.newproducts.common.datamanagers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvelia.android.newproducts.common.configs.LocalStorageConfig;
import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Database of the recent searches, in its own file so that its version is independent of the
 * preferences database.
 */
public class RecentsSQLiteManager extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "RecentsSQLiteManager";

    /**
     * The file name is the table name followed by ".db".
     */
    private static final String DATABASE_NAME = LocalStorageConfig.SQL_RECENT_TABLE + ".db";

    private Dao<RecentSearch, Integer> recentsDao;

    public RecentsSQLiteManager(Context context) {
        // Unlike SQLiteManager, the version is taken from LocalStorageConfig, not from the caller.
        super(context, DATABASE_NAME, null, LocalStorageConfig.SQL_VERSION_NUMBER);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, RecentSearch.class);
        } catch (SQLException e) {
            Log.e(TAG, "Can't create database", e);
            // Rethrown unchecked because the overridden method cannot declare SQLException, so
            // opening the database fails instead of continuing without the table.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true argument tells ORMLite to ignore errors, e.g. when the table does not
            // exist; onCreate then rebuilds it empty.
            TableUtils.dropTable(connectionSource, RecentSearch.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    public Dao<RecentSearch, Integer> getRecentsDao() throws SQLException {
        // Cached after the first call, so later calls return the same DAO.
        if (recentsDao == null) {
            recentsDao = getDao(RecentSearch.class);
        }
        return recentsDao;
    }
}
