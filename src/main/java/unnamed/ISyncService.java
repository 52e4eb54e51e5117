package unnamed;

import android.os.RemoteException;

/** The sync service as bound screens see it. */
public interface ISyncService {
    boolean isSyncRunning() throws RemoteException;
}
