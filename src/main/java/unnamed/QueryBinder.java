package unnamed;

import android.os.Binder;

/** The binder that model.QueryHelper hands to the screens bound to it (same process). */
public abstract class QueryBinder extends Binder implements IQueryHelper {
}
