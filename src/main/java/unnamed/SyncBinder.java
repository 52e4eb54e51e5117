package unnamed;

import android.os.Binder;

/** The binder that model.SyncService hands to the screens bound to it (same process). */
public abstract class SyncBinder extends Binder implements ISyncService {
}
