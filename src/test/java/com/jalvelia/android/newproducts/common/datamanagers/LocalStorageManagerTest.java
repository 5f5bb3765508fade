/*
 * Exercises DataManager and its LocalStorageManager on the Robolectric application context, built
 * with the same arguments the app's init uses. One test saves preferences three times, including a
 * newly built object at sign-in and an erased one at logout, and checks that one stored row
 * remains, with the login fields cleared and the country kept. The other saves four recent
 * searches a few milliseconds apart. It checks that an identical search replaces its earlier copy
 * and that the list comes back newest first.
 */
package com.jalvelia.android.newproducts.common.datamanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageManagerTest {

    private DataManager dataManager;

    @Before
    public void setUp() {
        // as CJInit.globalInit builds it
        dataManager = new DataManager(RuntimeEnvironment.getApplication(), null,
                "https://mobile.api.jobsite.example:10032/", "user_preferences", 19);
    }

    @Test
    public void preferencesStayOneRowThroughSignInAndLogout() throws Exception {
        // Each test starts from an empty store, so there are no preferences yet.
        assertNull(dataManager.getPreferences());

        UserPreferences first = new UserPreferences();
        first.setLocale_code("fr_FR");
        first.setUser_country_code("FR");
        dataManager.savePreferences(first);

        // a sign-in path that builds a fresh object (FastLoginFragment) must update the stored row
        UserPreferences signedIn = new UserPreferences();
        signedIn.setLocale_code("fr_FR");
        signedIn.setUser_country_code("FR");
        signedIn.setLogin("jane@example.org");
        signedIn.setPassword("secret");
        signedIn.setRegistrationId("reg-1");
        dataManager.savePreferences(signedIn);
        // Reading back gives the login from the second object, so a save with a newly built object
        // updates the stored preferences.
        assertEquals("jane@example.org", dataManager.getPreferences().getLogin());

        // logout (SplashScreen.logout)
        UserPreferences stored = dataManager.getPreferences();
        // As the assertions below show, eraseAll sets login and password to empty strings and the
        // registration id to null, and leaves the country code untouched.
        stored.eraseAll();
        dataManager.getLocalStorageManager().savePreferences(stored);

        UserPreferences read = dataManager.getPreferences();
        assertEquals("", read.getLogin());
        assertEquals("", read.getPassword());
        assertNull(read.getRegistrationId());
        assertEquals("FR", read.getUser_country_code());
        // A count of one shows that all three saves went to the same row.
        assertEquals(1, dataManager.getLocalStorageManager().getSQLiteManager().getPreferencesDao().countOf());
    }

    @Test
    public void recentSearchesAreDeduplicatedAndNewestFirst() throws Exception {
        LocalStorageManager lsm = dataManager.getLocalStorageManager();
        lsm.saveRecentSearch(recent("java", "Paris", null, null));
        // The pauses separate the saves in time, so the newest-first order asserted below does not
        // rest on equal timestamps.
        Thread.sleep(5);
        lsm.saveRecentSearch(recent("java", "Paris", "F", "C"));
        Thread.sleep(5);
        lsm.saveRecentSearch(recent("cook", "Lyon", null, null));
        Thread.sleep(5);
        // same search again, without contract codes: replaces the first one only
        lsm.saveRecentSearch(recent("java", "Paris", null, null));

        List<RecentSearch> recents = lsm.getRecentSearches();
        // Trace: java/Paris with no codes, then java/Paris with F and C, then cook/Lyon, then
        // java/Paris with no codes again. The last save replaces only the first entry, giving
        // three entries: java without codes (newest), cook, then java with F.
        assertEquals(3, recents.size());
        assertEquals("java", recents.get(0).getSearch_text());
        assertNull(recents.get(0).contract_period);
        assertEquals("cook", recents.get(1).getSearch_text());
        assertEquals("F", recents.get(2).contract_period);
    }

    private static RecentSearch recent(String search, String location, String period, String type) {
        RecentSearch recentSearch = new RecentSearch();
        recentSearch.setSearch_text(search);
        recentSearch.setLocation_text(location);
        // A null argument leaves that contract field unset rather than setting it to null.
        if (period != null) recentSearch.setContract_period(period);
        if (type != null) recentSearch.setContract_type(type);
        return recentSearch;
    }
}
