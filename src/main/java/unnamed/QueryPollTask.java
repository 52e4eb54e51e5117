package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.quavitia.dalritec.plane.model.QueryHelper;

import java.util.Timer;

/**
 * Every 30 s: starts queries still waiting in the queue. Once no engine has run for the retry
 * count of rounds, the timer stops and the service ends itself.
 */
public class QueryPollTask extends java.util.TimerTask {

    private final QueryHelper helper;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public QueryPollTask(QueryHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                helper.checkStartQueryEngine();
                boolean idle = QueryHelper.getRunningEngines(helper).isEmpty()
                        && QueryHelper.getFinishedEngines(helper).isEmpty();
                if (idle && QueryHelper.decrementRetryCount(helper) <= 0) {
                    Timer timer = QueryHelper.getTimer(helper);
                    if (timer != null) {
                        timer.cancel();
                        QueryHelper.setTimer(helper, null);
                    }
                    helper.stopSelf();
                }
            }
        });
    }
}
