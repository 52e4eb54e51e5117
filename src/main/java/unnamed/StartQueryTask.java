/*
 * Runnable that creates one query engine for a request, registers it in the helper's running list
 * and starts it. A canceled request gets no engine.
 */
package unnamed;

import com.quavitia.dalritec.plane.model.QueryHelper;

/** Starts an engine for a queued query on the service's thread. */
public class StartQueryTask implements Runnable {

    private final QueryHelper helper;
    private final QueryRequest request;

    public StartQueryTask(QueryHelper helper, QueryRequest request) {
        this.helper = helper;
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        if (request.isCanceled()) {
            // A canceled request starts nothing, so the helper is asked right away to check
            // whether another engine should start.
            helper.checkStartQueryEngine();
            return;
        }
        QueryEngine engine = new QueryEngine(helper, request);
        // The engine is registered before it starts, so it is already in the list while it runs.
        QueryHelper.getRunningEngines(helper).add(engine);
        engine.start();
    }
}
