/*
 * Wraps two ORMLite-backed SQLite helpers: SQLiteManager for user preferences and
 * RecentsSQLiteManager for recent searches. Preferences are treated as a single-row store:
 * getPreferences reads the first row, and savePreferences updates or creates based on that read.
 * saveRecentSearch first deletes any row with the same search text, location, contract period and
 * contract type, then inserts, so the saved copy carries the newest creation date and comes first
 * in the descending listing. Every method catches database errors, logs them and reports failure
 * as a null or false result instead of throwing.
 */
package com.jalvelia.android.newproducts.common.datamanagers;

import android.content.Context;
import android.util.Log;

import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class LocalStorageManager {
    private static final String TAG = "LocalStorageManager";

    private SQLiteManager sqLiteManager;

    private RecentsSQLiteManager recentsManager;

    public SQLiteManager getSQLiteManager() {
        return sqLiteManager;
    }

    public RecentsSQLiteManager getRecentsManager() {
        return recentsManager;
    }

    public void setRecentsManager(RecentsSQLiteManager recentsManager) {
        this.recentsManager = recentsManager;
    }

    public void setSQLiteManager(SQLiteManager sqLiteManager) {
        this.sqLiteManager = sqLiteManager;
    }

    /**
     * productTag and sql_version go only to the preferences helper; the recents helper receives
     * just the context.
     */
    public LocalStorageManager( Context context, String productTag, int sql_version ){

        sqLiteManager = new SQLiteManager(context, productTag, sql_version);
        recentsManager = new RecentsSQLiteManager(context);
    }

    public UserPreferences getPreferences(){
        //  retreive cached entities from database using ormlite
        UserPreferences entity = null;
        try {

            Dao<UserPreferences, Integer> objectDao = getSQLiteManager().getPreferencesDao();

            QueryBuilder<UserPreferences ,Integer> objectQueryBuilder = objectDao.queryBuilder();
            // Only one row is read, since preferences are handled as a single row.
            objectQueryBuilder.limit(1);

            PreparedQuery<UserPreferences> objectQuery = objectQueryBuilder.prepare();
            List<UserPreferences> resultQuery = objectDao.query(objectQuery);
            // Returns null both when the table is empty and when the query fails, so callers must
            // check for null.
            if (resultQuery.size() > 0) {
                entity = resultQuery.get(0);
            }

        } catch (SQLException e) {
            Log.e(TAG, "Database exception", e);
        }

        return entity;
    }


    public boolean savePreferences(UserPreferences user) {
        boolean success = false;
        try {
            // The existence check is a separate query, so any failure in it just leads to create
            // being chosen.
            UserPreferences testIfExists = this.getPreferences();

            Dao<UserPreferences, Integer> objectDao = getSQLiteManager().getPreferencesDao();

            if (testIfExists != null) {
                //    presence of a previous entity requires to perform an update
                objectDao.update(user);
            } else {
                //    no previous entity : creates a new instance of user into database
                objectDao.create(user);
            }
            success = true;

        } catch (SQLException e) {
            Log.e(TAG, "Database exception", e);
        }

        return success;
    }


    //=====================================================
    //  RECENTLY SEARCHED
    //=====================================================

    public List<RecentSearch> getRecentSearches() {
        //  retreive cached entities from database using ormlite
        List<RecentSearch> entity = null;
        try {

            Dao<RecentSearch, Integer> objectDao = getRecentsManager().getRecentsDao();

            QueryBuilder<RecentSearch ,Integer> objectQueryBuilder = objectDao.queryBuilder();

            // false means descending order, so the most recently created search comes first.
            objectQueryBuilder = objectQueryBuilder.orderBy(RecentSearch.SQL_CREATION_DATE_FIELD, false);

            PreparedQuery<RecentSearch> objectQuery = objectQueryBuilder.prepare();
            List<RecentSearch> resultQuery = objectDao.query(objectQuery);
            // An empty table yields null rather than an empty list.
            if (resultQuery.size() > 0) {
                entity = resultQuery;
            }

        } catch (SQLException e) {
            Log.e(TAG, "Database exception", e);
        }

        return entity;
    }

    public boolean saveRecentSearch( RecentSearch search ) {
        boolean success = false;
        try {
            // The result is ignored, and deleteRecent catches its own errors, so the insert runs
            // even if the delete failed.
            deleteRecent(search);
            Dao<RecentSearch, Integer> objectDao = getRecentsManager().getRecentsDao();
                objectDao.create(search);
            success = true;

        } catch (SQLException e) {
            Log.e(TAG, "Database exception", e);
        }

        return success;
    }

    public boolean deleteRecents() {
        boolean success = false;
        try {
            Dao<RecentSearch, Integer> objectDao = getRecentsManager().getRecentsDao();
            DeleteBuilder<RecentSearch ,Integer> objectDeleteBuilder = objectDao.deleteBuilder();

            // The delete builder has no where clause, so every recent search is removed.
            objectDao.delete(objectDeleteBuilder.prepare());

            success = true;

        } catch (SQLException e) {
            Log.e(TAG, "Database exception", e);
        }

        return success;
    }

    public boolean deleteRecent( RecentSearch search ) {
        boolean success = false;
        try {
            Dao<RecentSearch, Integer> objectDao = getRecentsManager().getRecentsDao();
            DeleteBuilder<RecentSearch ,Integer> objectDeleteBuilder = objectDao.deleteBuilder();

            // SelectArg binds each value as a query parameter instead of placing it in the SQL
            // text.
            SelectArg querryLocText = new SelectArg();
            querryLocText.setValue(search.location_text);

            SelectArg querrySearchText = new SelectArg();
            querrySearchText.setValue(search.search_text );

            SelectArg querryContractPeriod = new SelectArg();
            querryContractPeriod.setValue(search.contract_period);

            SelectArg querryContractType = new SelectArg();
            querryContractType.setValue(search.contract_type);

            // The chain ends with a pending and(), which the contract-period condition below
            // completes.
            Where<RecentSearch, Integer> where = objectDeleteBuilder.where().eq(RecentSearch.SQL_SEARCH_FIELD, querrySearchText).and()
                                        .eq(RecentSearch.SQL_LOCATION_FIELD, querryLocText).and();
            // SQL "= NULL" never matches, so a null period or type is matched with IS NULL
            // instead.
            if (search.contract_period == null) where.isNull(RecentSearch.SQL_CONTRACT_PERIOD).and();
            else where.eq(RecentSearch.SQL_CONTRACT_PERIOD, querryContractPeriod).and();
            if (search.contract_type == null) where.isNull(RecentSearch.SQL_CONTRACT_TYPE);
            else where.eq(RecentSearch.SQL_CONTRACT_TYPE, querryContractType);

            objectDao.delete(objectDeleteBuilder.prepare());
            success = true;

        } catch ( Exception e ) {
            Log.e(TAG, "Database exception", e);
        }

        return success;
    }



}
