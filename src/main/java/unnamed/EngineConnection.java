/*
 * Stores the bound query engine in the sync service and sets the shared bound flag before
 * triggering a sync, so the sync finds the engine ready; on disconnect both are cleared.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quavitia.dalritec.plane.model.SyncService;

/** The sync service's tie to the query service: once bound, the sync starts. */
public class EngineConnection implements ServiceConnection {

    private final SyncService service;

    public EngineConnection(SyncService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast holds only when the bound service returns a binder implementing IQueryHelper.
        SyncService.setRemoteEngine(service, (IQueryHelper) binder);
        SyncService.setEngineBound(true);
        SyncService.triggerSync(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        SyncService.setRemoteEngine(service, null);
        SyncService.setEngineBound(false);
    }
}
