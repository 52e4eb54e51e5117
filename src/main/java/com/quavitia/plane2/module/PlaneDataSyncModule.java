/*
 * Seeds the local region table once. init makes sure the table exists and, only if it has no rows,
 * subscribes to the default EventBus and requests "getregionlist". The reply is handled in
 * onEventBackgroundThread, which EventBus calls off the main thread by that name. It unsubscribes
 * first, then inserts every region in one batch. A database error in init stops the sync before
 * any request is made.
 */
package com.quavitia.plane2.module;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.TableRegion;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.db.CacheDao;
import com.quavitia.plane2.eventbus.GetRegionlistEvent;
import com.quavitia.plane2.module.thirdparty.ModuleContract;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Fills the region table of the cache (read by the address forms for postal region codes) from
 * "getregionlist" when it is still empty.
 */
public class PlaneDataSyncModule implements ModuleContract<PlaneDataSyncModule> {

    public void init(Context context) {
        CacheDao cacheDao = ModuleRegistry.getModule(CacheDao.class);
        try {
            TableUtils.createTableIfNotExists(cacheDao.getHelper(CacheDao.DB_NAME).getConnectionSource(), TableRegion.class);
            Dao<TableRegion, Object> dao = cacheDao.getDao(CacheDao.DB_NAME, TableRegion.class);
            // Any rows at all count as complete, so regions already stored are never refreshed
            // here.
            if (dao.countOf() > 0) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // This check is needed because EventBus throws when a subscriber that is already
        // registered registers again, as a repeated init would.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        HttpExecutor.getInstance().getRequest(context, "getregionlist", null, GetRegionlistEvent.class, null, this);
    }

    public void onEventBackgroundThread(GetRegionlistEvent event) {
        // It unsubscribes on any reply, success or not, so after a failure nothing is fetched
        // until init runs again.
        EventBus.getDefault().unregister(this);
        CacheDao cacheDao = ModuleRegistry.getModule(CacheDao.class);
        // 10000 is the only API code taken as success. Any other code, a missing body or no
        // CacheDao leaves the table empty.
        if (event.getApiCode() != 10000 || event.getData() == null || cacheDao == null) {
            return;
        }
        try {
            final List<TableRegion> regions = event.resolveResponse();
            final Dao<TableRegion, Object> dao = cacheDao.getDao(CacheDao.DB_NAME, TableRegion.class);
            // The creates run together as one batch rather than as separate inserts. An exception
            // while resolving or inserting is only logged.
            dao.callBatchTasks(new java.util.concurrent.Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (TableRegion region : regions) {
                        dao.create(region);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
