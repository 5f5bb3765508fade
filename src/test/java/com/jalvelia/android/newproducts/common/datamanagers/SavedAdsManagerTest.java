/*
 * Checks SavedAdsManager's md5-keyed lookup of saved ads, using the Robolectric application cast
 * to NPGlobal. The first test serves ADS from a local HttpServer under /user/ads/, points the API
 * URL at it and loads synchronously. The second feeds lists in directly through setSavedAds, then
 * changes them with addAd and removeAd, checking the lookups after each step. getSavedAdsCjid
 * returns the cjid stored for an md5, or -1 when the md5 is not indexed.
 */
package com.jalvelia.android.newproducts.common.datamanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.ClientUserSavedAd;
import com.ralrito.android.global.CJGlobal;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = CJGlobal.class)
public class SavedAdsManagerTest {

    // the second ad has expired: the server sends it without an md5
    private static final String ADS = "[{\"cjid\":11,\"ad_solr_info\":{\"md5\":\"a1\",\"title\":\"Cook\"}},"
            + "{\"cjid\":12,\"ad_solr_info\":{}}]";

    private NPGlobal npGlobal;
    private HttpServer server;

    @Before
    public void setUp() {
        // The cast succeeds because the application configured for this class is a CJGlobal, which
        // is used here as an NPGlobal.
        npGlobal = (NPGlobal) RuntimeEnvironment.getApplication();
        npGlobal.createGson();
    }

    @After
    public void tearDown() {
        // Only the first test creates a server, so the field may still be null here.
        if (server != null) server.stop(0);
    }

    @Test
    public void loadIndexesTheSavedAdsByMd5() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/user/ads/", exchange -> {
            // The ads sit under response.ads, and meta.upgrade is empty, so no upgrade flag
            // interferes with the load.
            byte[] body = ("{\"meta\":{\"upgrade\":{}},\"response\":{\"ads\":" + ADS + "}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The API URL can only be set after start, because the port is chosen when the server
        // binds.
        npGlobal.setApi_url("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        SavedAdsManager manager = new SavedAdsManager(npGlobal);

        manager.loadSynch();

        assertTrue(manager.isLoaded());
        // Both ads are kept in the list, even though only one of them can be found by md5.
        assertEquals(2, manager.getSavedAds().size());
        assertEquals(11, manager.getSavedAdsCjid("a1"));
        // A null md5 never counts as saved.
        assertFalse(manager.isSavedAds(null));
        assertEquals(-1, manager.getSavedAdsCjid("other"));
    }

    @Test
    public void addRemoveAndSetSavedAdsKeepTheIndexInStep() {
        SavedAdsManager manager = new SavedAdsManager(npGlobal);
        List<ClientUserSavedAd> ads = savedAds(ADS);
        manager.setSavedAds(ads);
        assertTrue(manager.isSavedAds("a1"));

        // saved from the detail screen (JobDetailFragment)
        manager.addAd(ad("b2"), 22);
        assertEquals(22, manager.getSavedAdsCjid("b2"));

        // unsaved from the detail screen: the ad leaves the index and the list
        manager.removeAd(ad("a1"));
        assertFalse(manager.isSavedAds("a1"));
        assertEquals(1, manager.getSavedAds().size());

        // deleted from the saved-ads screen
        manager.removeAd(ads.get(0));
        assertTrue(manager.getSavedAds().isEmpty());

        // a fresh list from the server replaces the index
        manager.setSavedAds(savedAds("[{\"cjid\":31,\"ad_solr_info\":{\"md5\":\"c3\"}}]"));
        assertFalse(manager.isSavedAds("b2"));
        assertEquals(31, manager.getSavedAdsCjid("c3"));
    }

    private List<ClientUserSavedAd> savedAds(String json) {
        // The anonymous TypeToken subclass carries the generic List type to Gson, which a plain
        // class literal cannot.
        return npGlobal.getGson().fromJson(json, new TypeToken<List<ClientUserSavedAd>>() {}.getType());
    }

    private ClientAdOnline ad(String md5) {
        // Builds an ad that carries only an md5, which is all the index uses.
        return npGlobal.getGson().fromJson("{\"md5\":\"" + md5 + "\"}", ClientAdOnline.class);
    }
}
