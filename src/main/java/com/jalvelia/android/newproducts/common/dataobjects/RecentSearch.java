/*
 * ORMLite-mapped row for one recent search: the search text, a location, two contract filters, a
 * generated id and a creation timestamp. The column-name constants are public so that queries
 * built elsewhere can filter or order by them.
 */
package com.jalvelia.android.newproducts.common.dataobjects;

import com.jalvelia.android.newproducts.common.configs.LocalStorageConfig;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One stored search. The creation date is set when the object is built, just before it is saved,
 * and orders the recent searches newest first.
 */
@DatabaseTable(tableName = LocalStorageConfig.SQL_RECENT_TABLE)
public class RecentSearch {

    /**
     * Column names used both by the field annotations below and by queries, e.g. ordering by
     * creation_date.
     */
    public static final String SQL_CREATION_DATE_FIELD = "creation_date";
    public static final String SQL_SEARCH_FIELD = "search_text";
    public static final String SQL_LOCATION_FIELD = "location_text";
    public static final String SQL_CONTRACT_PERIOD = "contract_period";
    public static final String SQL_CONTRACT_TYPE = "contract_type";

    /**
     * Filled in by the database on insert; it stays 0 on an instance that has not been saved.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = SQL_SEARCH_FIELD)
    public String search_text;

    @DatabaseField(columnName = SQL_LOCATION_FIELD)
    public String location_text;

    @DatabaseField(columnName = SQL_CONTRACT_PERIOD)
    public String contract_period;

    @DatabaseField(columnName = SQL_CONTRACT_TYPE)
    public String contract_type;

    /**
     * Stored as epoch milliseconds. It is set when the object is constructed, and on a read
     * ORMLite overwrites it with the stored value.
     */
    @DatabaseField(columnName = SQL_CREATION_DATE_FIELD, dataType = DataType.DATE_LONG)
    private Date creation_date = new Date();

    /**
     * No-argument constructor that ORMLite uses to build the rows it reads.
     */
    public RecentSearch() {
    }

    //      generated functions

    public String getSearch_text() {
        return search_text;
    }

    public void setSearch_text(String search_text) {
        this.search_text = search_text;
    }

    public String getLocation_text() {
        return location_text;
    }

    public void setLocation_text(String location_text) {
        this.location_text = location_text;
    }

    /**
     * The contract fields have setters only; they are read through their public fields.
     */
    public void setContract_period(String contract_period) {
        this.contract_period = contract_period;
    }

    public void setContract_type(String contract_type) {
        this.contract_type = contract_type;
    }
}
