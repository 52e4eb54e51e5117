package com.quavitia.dalritec.plane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.quavitia.dalritec.plane.model.QueryHelper;
import com.quavitia.dalritec.plane.model.SyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Hosts the app's query and sync services the way Android would: created once and handed to the
 * screens that bind them by their actions.
 */
final class Services {

    /** The sync service of the last start (Robolectric does not run services on startService). */
    static SyncService sync;

    private Services() {
    }

    static QueryHelper start() {
        Application app = RuntimeEnvironment.getApplication();
        QueryHelper query = Robolectric.buildService(QueryHelper.class).create().get();
        Intent queryIntent = new Intent("com.quavitia.dalritec.plane.model.QueryHelper.QuavitiaPlane").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(queryIntent,
                new ComponentName(app, QueryHelper.class), query.onBind(queryIntent));
        sync = Robolectric.buildService(SyncService.class).create().get();
        Intent syncIntent = new Intent("com.quavitia.dalritec.plane.model.SyncService").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(syncIntent,
                new ComponentName(app, SyncService.class), sync.onBind(syncIntent));
        return query;
    }
}
