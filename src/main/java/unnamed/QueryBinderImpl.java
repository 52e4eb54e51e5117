/*
 * Implements the screens' query interface by forwarding to QueryHelper. Both kinds of start go to
 * cancelAndEnqueueQuery. Cancel and running checks use QueryHelper's static accessors, and results
 * come from QueryEngine's shared last-answer map, keyed by action.
 */
package unnamed;

import com.quavitia.dalritec.plane.model.QueryHelper;

/** Hands the screens' calls on to the query service's queue. */
public class QueryBinderImpl extends QueryBinder {

    private final QueryHelper helper;

    public QueryBinderImpl(QueryHelper helper) {
        this.helper = helper;
    }

    @Override
    public void startQuery(String action, String params, String[] values) {
        // A null body marks the request as a GET, because QueryRequest.isPost tests body != null.
        helper.cancelAndEnqueueQuery(action, params, values, null);
    }

    /** body: the JSON text posted as form field "content". */
    @Override
    public void startPost(String action, String params, String[] values, String body) {
        // A null body becomes "", so a POST with no content still goes out as a POST.
        helper.cancelAndEnqueueQuery(action, params, values, body == null ? "" : body);
    }

    @Override
    public void cancelQuery(String action) {
        QueryHelper.cancelRunningQueries(helper, action);
    }

    @Override
    public boolean isQueryRunning(String action) {
        return QueryHelper.hasRunningQuery(helper, action);
    }

    @Override
    public String getQueryResult(String action) {
        // Returns null while a query of this action is running, since QueryEngine.start removes
        // the old answer.
        return QueryEngine.getLastResult(action);
    }
}
