package com.jalvelia.android.newproducts.common.datamanagers;

import android.content.Context;

import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.models.ClientUser;

/**
 * Entry point to the local data: the preferences and recent searches kept by LocalStorageManager.
 */
public class DataManager {

    private LocalStorageManager localStorageManager;

    /**
     * The user and API url are taken as CJInit passes them; nothing here uses them. The local
     * storage needs only the product tag and the database version.
     */
    public DataManager(Context context, ClientUser user, String url, String productTag, int sql_version) {
        localStorageManager = new LocalStorageManager(context, productTag, sql_version);
    }

    public UserPreferences getPreferences() {
        return localStorageManager.getPreferences();
    }

    public boolean savePreferences(UserPreferences preferences) {
        return localStorageManager.savePreferences(preferences);
    }

    public LocalStorageManager getLocalStorageManager() {
        return localStorageManager;
    }
}
