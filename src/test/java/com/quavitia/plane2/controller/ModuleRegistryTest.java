/*
 * Checks that the application's start registers the plane modules in ModuleRegistry: storage
 * points at the app's files directory and an existing image directory, and the cache, image,
 * share, push and location modules are present. It also checks a city code lookup served by the
 * cache, and that initOptionalModules adds the data sync module.
 */
package com.quavitia.plane2.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.db.CacheDao;
import com.quavitia.plane2.module.ImageModule;
import com.quavitia.plane2.module.PlaneDataSyncModule;
import com.quavitia.plane2.module.ShareModule;
import com.quavitia.plane2.module.StorageModule;
import com.quavitia.plane2.module.thirdparty.BaiduLocationModule;
import com.quavitia.plane2.module.thirdparty.XiaomiPushModule;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ModuleRegistryTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.ensureStarted();
    }

    /** The application's start registers the modules; the cache they open answers the pickers. */
    @Test
    public void startRegistersTheModules() {
        // Robolectric creates the application and runs its onCreate before the test, so the
        // modules read below are already registered.
        Application app = RuntimeEnvironment.getApplication();

        StorageModule storage = ModuleRegistry.getModule(StorageModule.class);
        assertTrue(new File(storage.getImageDir()).isDirectory());
        assertEquals(app.getFilesDir().getAbsolutePath(), storage.getFilesDir());
        assertNotNull(ModuleRegistry.getModule(CacheDao.class));
        assertNotNull(ModuleRegistry.getModule(ImageModule.class));
        assertNotNull(ModuleRegistry.getModule(ShareModule.class));
        assertNotNull(ModuleRegistry.getModule(XiaomiPushModule.class));
        assertNotNull(ModuleRegistry.getModule(BaiduLocationModule.class));

        PlaneCity2 city = new PlaneCity2();
        // setNameThenQueryCode looks the code up from the name, giving SHA here through the cache.
        city.setNameThenQueryCode("上海");
        assertEquals("SHA", city.getCode());

        // initOptionalModules is called explicitly, after which the data sync module can be
        // fetched.
        ModuleRegistry.initOptionalModules(app);
        assertNotNull(ModuleRegistry.getModule(PlaneDataSyncModule.class));
    }
}
