/*
 * Base for the app's screens. It ties each one to a bound query service and an optional sync
 * service, and it turns the query service's status broadcasts into the abstract onQueryStart,
 * onQueryEnd and onQueryError callbacks. startQuery and startPost wrap a request in a Runnable for
 * bindQueryService, which either runs it at once or keeps it until the binding connects. onCreate
 * registers the status and finish-all receivers, onStop unbinds the query service, and onDestroy
 * unregisters both receivers and unbinds sync. It also logs lifecycle steps under a page name and
 * offers paired transition animations for opening other screens.
 */
package com.quavitia.dalritec.plane;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.quavitia.dalritec.plane.model.QueryHelper;
import com.umeng.analytics.MobclickAgent;

import unnamed.EventLogger;
import unnamed.AppUtils;
import unnamed.IQueryHelper;
import unnamed.ISyncService;

/**
 * Every live instance's receiver gets every status broadcast, so each subclass has to filter its
 * callbacks by action name.
 */
public abstract class RootActivity extends Activity
{
    private FinishAllReceiver finishAllReceiver;
    /**
     * Created in onCreate, so it posts to the main thread's looper.
     */
    public Handler handler;
    /**
     * True between onPause and onResume; nothing in this class reads it.
     */
    protected boolean paused = false;
    protected QueryHelperReceiver queryStatusReceiver;
    /**
     * Non-null as soon as a bind is requested, while queryHelper is filled in only later, on
     * connect; the two fields together give bindQueryService its three cases.
     */
    protected ServiceConnection queryServiceConnection;
    /**
     * Set by QueryBindConnection on connect and cleared on disconnect; a request whose runnable
     * finds it null is dropped.
     */
    public IQueryHelper queryHelper;
    protected ServiceConnection syncConnection = new SyncBindConnection(this);
    public ISyncService syncService;
    public Runnable syncRunnable;
    /**
     * Set only by bindSyncService, so onDestroy unbinds sync only when a bind was made.
     */
    private boolean syncBound = false;

    /**
     * startService runs on every request, so the service keeps running after an unbind, as a
     * started service does. With no connection, a new QueryBindConnection holds the request until
     * connect; if bindService throws, the connection is cleared and the request is lost. Once
     * connected, the request runs at once, and a null request is simply skipped.
     */
    private void bindQueryService(Runnable queue)
    {
        startService(new Intent("com.quavitia.dalritec.plane.model.QueryHelper.QuavitiaPlane").setPackage(getPackageName()));
            if(null == queryServiceConnection)
            {
            	queryServiceConnection = new QueryBindConnection(this, queue);
                try
                {
                    bindService(new Intent("com.quavitia.dalritec.plane.model.QueryHelper.QuavitiaPlane").setPackage(getPackageName()), queryServiceConnection, BIND_AUTO_CREATE);
                }
                catch(Exception e)
                {
                    queryServiceConnection = null;
                    e.printStackTrace();
                }
            }else if(null == queryHelper) {
            	// Bound but not yet connected: the query waits with the earlier ones.
            	((QueryBindConnection) queryServiceConnection).add(queue);
            }else{
            	if(queue != null) {		//查询
            		queue.run();
                }
            }
    }

    /**
     * The field is cleared before unbindService, so even when that call throws, the next request
     * makes a fresh binding; queryHelper is left as it is.
     */
    private void unbindQueryService()
    {
    	try {
    		if(queryServiceConnection != null) {
    			ServiceConnection connection = queryServiceConnection;
    			queryServiceConnection = null;
    			unbindService(connection);
    		}
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Subclasses override this to name the page under which lifecycle steps are logged.
     */
    protected String getPageName()
    {
        return "";
    }

    protected abstract void onQueryEnd(String action, String data);

    /**
     * Starts the service first only when isStart is true. The stored run, which may be null, is
     * run by SyncBindConnection on every connect, not just the first.
     */
    protected void bindSyncService(boolean isStart, Runnable run)
    {
        this.syncRunnable = run;
        if(isStart) {
        	startService(new Intent("com.quavitia.dalritec.plane.model.SyncService").setPackage(getPackageName()));
        }
            bindService(new Intent("com.quavitia.dalritec.plane.model.SyncService").setPackage(getPackageName()), this.syncConnection, BIND_AUTO_CREATE);
            syncBound = true;
    }

    protected abstract void onQueryError(String action);

    /**
     * Does nothing while the service is not connected; a remote error is printed and ignored.
     */
    public void cancelQuery(String action)
    {
        if(queryHelper != null)
            try
            {
            	queryHelper.cancelQuery(action);
            }
            catch(RemoteException e)
            {
                e.printStackTrace();
            }
    }

    protected abstract void onQueryStart(String action);

    /**
     * Each lifecycle step logs the page name with its own suffix: -1 create, -2 resume, -3 pause,
     * -4 save state, -5 destroy. AppUtils.init and AppUtils.createPath run for every screen that
     * is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(AppUtils.logEnabled) {
            String pageName = getPageName();
            if(!AppUtils.isEmpty(pageName)) {
                EventLogger.log(this, pageName, pageName + "-1");
            }
        }
        finishAllReceiver = new FinishAllReceiver(this);
        // From TIRAMISU on, runtime receivers take an export flag, and RECEIVER_NOT_EXPORTED
        // limits them to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishAllReceiver, new IntentFilter("com.quavitia.dalritec.plane.RootActivity_FINISH_ALL"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishAllReceiver, new IntentFilter("com.quavitia.dalritec.plane.RootActivity_FINISH_ALL"));
        }
        handler = new Handler();
        AppUtils.init(this);
        AppUtils.createPath();
        queryStatusReceiver = new QueryHelperReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("query_status_start");
        filter.addAction("query_status_end");
        filter.addAction("query_status_error");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(queryStatusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(queryStatusReceiver, filter);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(AppUtils.logEnabled) {
            String pageName = getPageName();
            if(!AppUtils.isEmpty(pageName)) {
                EventLogger.log(this, pageName, pageName + "-5");
            }
        }
        unregisterReceiver(finishAllReceiver);
        unregisterReceiver(queryStatusReceiver);
        // The flag is cleared before unbinding so the sync connection is unbound at most once.
        if(syncBound) {
        	syncBound = false;
        	unbindService(syncConnection);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(AppUtils.logEnabled) {
            String pageName = getPageName();
            if(!AppUtils.isEmpty(pageName)) {
                EventLogger.log(this, pageName, pageName + "-3");
            }
        }
        paused = true;
        if(AppUtils.umengEnabled) {
        	MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(AppUtils.logEnabled) {
            String pageName = getPageName();
            if(!AppUtils.isEmpty(pageName)) {
                EventLogger.log(this, pageName, pageName + "-2");
            }
        }
        paused = false;
        if(AppUtils.umengEnabled) {
        	MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(AppUtils.logEnabled) {
            String pageName = getPageName();
            if(!AppUtils.isEmpty(pageName)) {
                EventLogger.log(this, pageName, pageName + "-4");
            }
        }
    }

    /**
     * The query binding lasts only until the screen stops; the next request after that binds
     * again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unbindQueryService();
	}

    /**
     * Returns false when the service is not connected or the call fails.
     */
    public boolean queryIsRunning(String action)
    {
        boolean running = false;
        if(queryHelper != null)
            try
            {
                boolean result = queryHelper.isQueryRunning(action);
                running = result;
            }
            catch(RemoteException e)
            {
                e.printStackTrace();
            }
        return running;
    }

    protected void finishActivity()
    {
        finish();
    }

    /**
     * The input and next helpers play different transition pairs; RootInputAnimActivity and
     * RootNextAnimActivity add their own pairs on finish.
     */
    public void startInputActivity(Intent intent)
    {
        super.startActivity(intent);
        overridePendingTransition(R.anim.pull_down_in, R.anim.push_up_out);
    }

    public void startInputActivityForResult(Intent intent, int requestCode)
    {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.pull_down_in, R.anim.push_up_out);
    }

    public void startNextActivity(Intent intent)
    {
        super.startActivity(intent);
        overridePendingTransition(R.anim.pull_right_in, R.anim.push_left_out);
    }

    public void startNextActivityForResult(Intent intent, int requestCode)
    {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.pull_right_in, R.anim.push_left_out);
    }

    /**
     * The request is captured now but sent only when its runnable runs, which may be after the
     * binding connects.
     */
    public void startPost(String action, String params, String[] values, String body)
    {
        bindQueryService(new PostRunnable(this, action, params, values, body));
    }

    public void startQuery(String action, String params, String[] values)
    {
        bindQueryService(new QueryRunnable(this, action, params, values));
    }

    /** Closes the screen when the app asks all its screens to close. */
    private static class FinishAllReceiver extends BroadcastReceiver {
        private final RootActivity activity;

        FinishAllReceiver(RootActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.finish();
        }
    }

    /** Takes the query service's binder, then runs the query waiting for it. */
    private static class QueryBindConnection implements ServiceConnection {
        private final RootActivity activity;
        /**
         * Requests waiting for the connection, chained by add into one Runnable; null when nothing
         * is waiting.
         */
        private Runnable queue;

        QueryBindConnection(RootActivity activity, Runnable queue) {
            this.activity = activity;
            this.queue = queue;
        }

        /**
         * Example: with A queued, add(B) makes the queue run A then B, and a later add(C) runs A,
         * B, C in that order. A null next leaves the queue unchanged, and an empty queue simply
         * takes next.
         */
        void add(final Runnable next) {
            final Runnable prev = queue;
            if (prev == null || next == null) {
                queue = prev == null ? next : prev;
                return;
            }
            queue = new Runnable() {
                @Override
                public void run() {
                    prev.run();
                    next.run();
                }
            };
        }

        /**
         * The cast holds only when the service returns a binder object that itself implements
         * IQueryHelper. The queue is cleared before it runs, so a repeated connect cannot run the
         * same requests twice.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            activity.queryHelper = (IQueryHelper) service;
            if (queue != null) {
                Runnable run = queue;
                queue = null;
                run.run();
            }
        }

        /**
         * The connection field stays set, so requests made before a reconnect queue up through
         * add.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            activity.queryHelper = null;
        }
    }

    /** Queues a GET of the action with the query service. */
    private static class QueryRunnable implements Runnable {
        private final RootActivity activity;
        private final String action;
        private final String params;
        private final String[] values;

        QueryRunnable(RootActivity activity, String action, String params, String[] values) {
            this.activity = activity;
            this.action = action;
            this.params = params;
            this.values = values;
        }

        /**
         * The helper is checked when the runnable runs, not when it is built; if it is null, the
         * request vanishes without any callback.
         */
        @Override
        public void run() {
            if (activity.queryHelper != null) {
                try {
                    activity.queryHelper.startQuery(action, params, values);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Queues a POST of the action, the body sent as its content. */
    private static class PostRunnable implements Runnable {
        private final RootActivity activity;
        private final String action;
        private final String params;
        private final String[] values;
        private final String body;

        PostRunnable(RootActivity activity, String action, String params, String[] values, String body) {
            this.activity = activity;
            this.action = action;
            this.params = params;
            this.values = values;
            this.body = body;
        }

        @Override
        public void run() {
            if (activity.queryHelper != null) {
                try {
                    activity.queryHelper.startPost(action, params, values, body);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Takes the sync service's binder, then runs what waited for it. */
    private static class SyncBindConnection implements ServiceConnection {
        private final RootActivity activity;

        SyncBindConnection(RootActivity activity) {
            this.activity = activity;
        }

        /**
         * Runs syncRunnable again after every reconnect as well.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            activity.syncService = (ISyncService) service;
            if (activity.syncRunnable != null) {
                activity.syncRunnable.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            activity.syncService = null;
        }
    }

    protected static class QueryHelperReceiver extends BroadcastReceiver
    {
        final RootActivity activity;
	
        protected QueryHelperReceiver(RootActivity rootActivity)
        {
            super();
            activity = rootActivity;
        }

        /**
         * The data comes from the "query_data" extra or, when that is empty, from
         * QueryHelper.readStringFromFile(). The broadcast action chooses the callback, and only
         * the end callback receives the data.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String status = intent.getAction();
            String queryAction = intent.getStringExtra("query_action");
            String queryData = intent.getStringExtra("query_data");
            if(AppUtils.isEmpty(queryData))
            	queryData = QueryHelper.readStringFromFile();
        
            if("query_status_start".equals(status)) {
            	activity.onQueryStart(queryAction);
            } else if("query_status_error".equals(status)) {
            	activity.onQueryError(queryAction);
            } else if ("query_status_end".equals(status)) {
            	activity.onQueryEnd(queryAction, queryData);
            }
        }
    }
}
