package unnamed;

import android.os.RemoteException;

import com.quavitia.dalritec.plane.model.SyncService;

/** A sync runs while the query service runs its infosync query. */
public class SyncBinderImpl extends SyncBinder {

    private final SyncService service;

    public SyncBinderImpl(SyncService service) {
        this.service = service;
    }

    @Override
    public boolean isSyncRunning() throws RemoteException {
        IQueryHelper engine = SyncService.getRemoteEngine(service);
        return engine != null && engine.isQueryRunning("infosync");
    }
}
