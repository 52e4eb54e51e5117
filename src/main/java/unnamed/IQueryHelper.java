package unnamed;

import android.os.RemoteException;

/**
 * The query service's interface (model.QueryHelper), as screens and the sync service see it
 * through its binder: queue a GET or POST for an API action, cancel it, ask whether it runs,
 * and read the last answer it gave.
 */
public interface IQueryHelper {

    void startQuery(String action, String params, String[] values) throws RemoteException;

    void startPost(String action, String params, String[] values, String body) throws RemoteException;

    void cancelQuery(String action) throws RemoteException;

    boolean isQueryRunning(String action) throws RemoteException;

    /** The last answer of the action's query, or null while it runs or before it ran. */
    String getQueryResult(String action) throws RemoteException;
}
