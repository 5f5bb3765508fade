package com.ralrito.android.datamanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalvelia.android.newproducts.common.datamanagers.AlertsManager;
import com.jalvelia.android.newproducts.common.datamanagers.DataManager;
import com.jalvelia.android.newproducts.common.datamanagers.LocalStorageManager;
import com.jalvelia.android.newproducts.common.datamanagers.SavedAdsManager;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.ralrito.android.global.CJGlobal;
import com.ralrito.android.view.SplashScreen;

public class IntegrityChecker {

    private static final String TAG = "IntegrityChecker";

    /**
     * Comprueba la intregidad de la app, y recarga la aplicación en caso de error.
     *
     * @param act Actividad
     * @param c Contexto
     * @return true si la app ha sido comprobada y esta en perfecto estado
     */
    public static boolean checkSystem(Activity act, Context c) {
        boolean retVal = true;
        boolean shouldReload = false;

        try {

            // This cast throws ClassCastException if the application is not a CJGlobal. The catch
            // below turns that into a reload.
            CJGlobal global = (CJGlobal) act.getApplication();
            DataManager dm = global.getDataManager();
            LocalStorageManager lsm = dm.getLocalStorageManager();
            SearchManager sm = global.getSearchManager();
            AlertsManager am = global.getAlertsManager();
            SavedAdsManager sam = global.getSavedAdsManager();

            if (global == null || sm == null || dm == null || lsm == null || am ==null || sam==null) {
                retVal = false;
                shouldReload = true;
            }
        } catch (Exception e) {
            retVal = false;
            shouldReload = true;

        }
        // A reload happens on both failure paths, and both return false.
        if (shouldReload) {
            Log.w(TAG, "[INTEGRITY_CHECK] Failed : reloading JobBoardApp.");
            reloadApp(c);
        } else {
            Log.d(TAG, "[INTEGRITY_CHECK] OK.");
        }

        return retVal;
    }

    /**
     * Opens SplashScreen on top of the caller. It does not finish the current activity.
     */
    public static void reloadApp(Context c) {
        Intent i = new Intent(c, SplashScreen.class);
        c.startActivity(i);
    }

}
