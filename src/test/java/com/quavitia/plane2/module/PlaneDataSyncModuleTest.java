/*
 * Robolectric test that starting the optional modules fills a region table from the test backend
 * that BackendServer starts. After that, a contact address's postcode is looked up from its city
 * and county names.
 */
package com.quavitia.plane2.module;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.model.ContactModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PlaneDataSyncModuleTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.ensureStarted();
    }

    /**
     * Fills from the city first and then from the county, so a county code found later replaces
     * the city's. The polling loop below treats a null result as "table not loaded yet".
     */
    private static String postcode(String city, String county) {
        ContactModel.ContactAddress address = new ContactModel.ContactAddress();
        address.setCity(city);
        address.setCounty(county);
        address.fillPostcodeFromCity();
        address.fillPostcodeFromCounty();
        return address.getPostcode();
    }

    /**
     * The start fills the region table from the backend; an address then takes its county's code,
     * or its city's where the region list gives the city a code of its own.
     */
    @Test
    public void startFillsTheRegionTableAddressesTakeTheirCodesFrom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ModuleRegistry.initOptionalModules(app);

        // Loading is asynchronous. The loop idles the main looper so posted results get delivered,
        // and it polls every 20 ms for up to 15 seconds before the asserts decide.
        long end = System.currentTimeMillis() + 15000;
        while (postcode("北京市", "海淀区") == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("110108", postcode("北京市", "海淀区"));
        // The second address expects a city-level code rather than a county one, which covers the
        // city-fallback case.
        assertEquals("440100", postcode("广州市", "天河区"));
    }
}
