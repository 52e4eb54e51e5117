/*
 * Holds one queued query and builds its URL from QueryHelper's static configuration. The volatile
 * canceled flag lets a cancel made on one thread be seen by QueryEngine's check on another.
 */
package unnamed;

import com.quavitia.dalritec.plane.model.QueryHelper;

/**
 * A queued query: the API action, its URL parameters ("a=1&b=2") and, for a POST, the body
 * (null for a GET).
 */
public class QueryRequest {

    private final QueryHelper helper;
    private final String action;
    private final String params;
    private final String body;
    private volatile boolean canceled = false;

    public QueryRequest(QueryHelper helper, String action, String params, String body) {
        this.helper = helper;
        this.action = action;
        // Null params become "", so getUrl never appends the text "null".
        this.params = params == null ? "" : params;
        this.body = body;
    }

    public String getAction() {
        return action;
    }

    public String getBody() {
        return body;
    }

    public boolean isPost() {
        // An empty body still means POST; only null means GET.
        return body != null;
    }

    /** URL_SITE_ROOT + /action/android/3/ + channel|version|release /? + params. */
    public String getUrl() {
        // An action missing from the path map falls back to a built path. Example: action "x" with
        // params "a=1" gives the root, then "/x/android/3/", then the stats parameter, then "a=1".
        Object path = QueryHelper.getApiPaths().get(action);
        if (path == null) {
            path = "/" + action + "/android/3/";
        }
        return QueryHelper.getSiteRootUrl() + path + QueryHelper.getServerStatsParam() + params;
    }

    public QueryHelper getHelper() {
        return helper;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }
}
