/*
 * Runs a bound Android service that queues HTTP query requests from clients and runs each one
 * through a query engine created by reflection from the request's engine class name. Binder calls
 * append requests to pendingQueries under lock and cancel any running engine with the same action.
 * They then call startNextQuery, which takes the head of the queue and wires its engine through
 * setQueryService, setQuery and startQuery. Engines report through the notifyListeners methods
 * and, when finished, call removeEngine and startNextQuery to free their slot. When nothing is
 * pending or running, an idle timer counts down and stops the service.
 */
package com.quavitia.core.query;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public abstract class KxQueryService extends Service {
	/**
	 * Set from getAction on each onStartCommand, so it stays null while the service is only bound
	 * and never started.
	 */
	protected String action;
	/**
	 * Together with checkInterval this sets the idle countdown length: 300000 / 30000 = 10 ticks.
	 */
	private final long idleTimeout = 300000L;
	private final long checkInterval = 30000L;
	/**
	 * Connection and socket timeout in milliseconds that engines read; onCreate replaces this
	 * initial 30000 with getDefaultTimeout.
	 */
	private int timeout = 30000;
	/**
	 * Remaining idle ticks, decremented on the timer's own thread.
	 */
	private int idleCountdown = 0;
	/**
	 * Null whenever no idle countdown is scheduled.
	 */
	private Timer idleTimer = null;
	/**
	 * Monitor shared by the binder's enqueue steps and startNextQuery's dequeue.
	 */
	protected byte[] lock = {0};
	/**
	 * Remote callbacks, each held at most once through addListener and dropped when a call to it
	 * throws RemoteException.
	 */
	protected ArrayList<QueryStatus> listeners;
	/**
	 * Requests run in FIFO order, because startNextQuery always takes index 0.
	 */
	protected ArrayList<QueryRequest> pendingQueries = new ArrayList<QueryRequest>();
	/**
	 * Engines whose startQuery returned without exception; together with idleEngines their count
	 * is capped at 4 by startNextQuery.
	 */
	protected ArrayList<Object> runningEngines = new ArrayList<Object>();
	protected ArrayList<Object> idleEngines = new ArrayList<Object>();

	/**
	 * QueryEngine reads this to log each query's start URL and its result body.
	 */
	protected abstract boolean isLoggingEnabled();
	/**
	 * Read once in onCreate to seed the timeout, in milliseconds.
	 */
	protected abstract int getDefaultTimeout();

	/**
	 * Sends onProgress to each listener; QueryEngine calls it just before a request, passing the
	 * query serialized by toJson.
	 */
	public void notifyListenersWithData(String queryAction, String data) {
	    // Each listener is called in its own try; one that throws RemoteException is dropped and
	    // the rest are still notified.
	    for (QueryStatus l : new ArrayList<QueryStatus>(listeners)) {
	    	try {
	    	    l.onProgress(queryAction, data);
	    	} catch (RemoteException e) {
	    	    e.printStackTrace();
	    	    listeners.remove(l);
	    	}
	    }
	}

	/**
	 * Sends onStarted with the action to every listener; QueryEngine.cancelQuery is the caller
	 * here, so this is what listeners receive on a cancel. Like the other notify methods, it loops
	 * over a copy so that removing a failing listener does not disturb the iteration.
	 */
	public void notifyListenersMessage(String queryAction) {
	    for (QueryStatus l : new ArrayList<QueryStatus>(listeners)) {
	    	try {
	    	    l.onStarted(queryAction);
	    	} catch (RemoteException e) {
	    	    e.printStackTrace();
	    	    listeners.remove(l);
	    	}
	    }
	}

	/**
	 * Delivers the final QueryResponse; QueryEngine.onPostExecute calls it only for queries that
	 * were not cancelled.
	 */
	public void notifyListenersResult(String queryAction, QueryResponse result) {
	    for (QueryStatus l : new ArrayList<QueryStatus>(listeners)) {
	    	try {
	    	    l.onResult(queryAction, result);
	    	} catch (RemoteException e) {
	    	    e.printStackTrace();
	    	    listeners.remove(l);
	    	}
	    }
	}

	/**
	 * The duplicate check uses equals, so registering the same callback twice still gives one call
	 * per event.
	 */
	protected void addListener(QueryStatus listener) {
	    if (!listeners.contains(listener)) {
	    	listeners.add(listener);
	    }
	}

	@Override
	public IBinder onBind(Intent intent) {
	    // Each bind gets a new binder object, but every binder shares this service's queue,
	    // engines and listeners.
	    return new QueryServiceBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
	    return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
	    super.onCreate();
	    // Must be created before any binder call, because addListener and every notify method
	    // dereference it.
	    listeners = new ArrayList<QueryStatus>();
	    // Seeds the timeout from the subclass; later setTimeout calls replace it.
	    setTimeout(getDefaultTimeout());
	}

	@Override
	public void onDestroy() {
	    // Cancels the idle timer so its task cannot call stopSelf after the service is destroyed.
	    stopIdleTimer();
	    super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // Re-reads the action on every start so the field follows the subclass's current getAction
	    // result.
	    refreshAction();
	    return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Clone params.
	 * 
	 * @param params
	 *            The raw request params.
	 * @return Cloned string params.
	 */
	protected HashMap<String, String> copyStringParams(Map params) {
	    HashMap<String, String> cloneParams = new HashMap<String, String>();
	    if (params != null) {
	    	Set<?> keys = params.keySet();
	    	for (Object key : keys) {
	    	    Object value = params.get(key);
	    	    // Keeps only entries whose key and value are both Strings, so {"a":"1", "b":2}
	    	    // yields {"a":"1"}; null params give an empty map.
	    	    if (key instanceof String && value instanceof String) {
	    	    	cloneParams.put((String) key, (String) value);
	    	    }
	    	}
	    }
	    return cloneParams;
	}
	
	/**
	 * set query connection timeout.
	 * @param timeout unit: millisecond((= 1 / 1000 second.)
	 */
	public void setTimeout(int timeout) {
		// No range check; the value goes straight into HttpConnectionParams as both the connection
		// and the socket timeout.
		this.timeout = timeout;
	}
	
	/**
	 * get query connection timeout.
	 * @return timeout unit: millisecond((= 1 / 1000 second.)
	 */
	public int getTimeout() {
		return this.timeout;
	}
	
	/**
	 * Starts at most one request per call and recurses when that start fails, so a run of
	 * unstartable requests is drained in a single call. With 4 engines in use nothing starts, and
	 * the request waits until a finishing engine calls this again. Afterwards the idle timer is
	 * started if the queue and the running list are both empty, and stopped otherwise.
	 */
	boolean startNextQuery() {
	    if (pendingQueries.size() > 0 && runningEngines.size() + idleEngines.size() < 4) {
	    	synchronized (lock) {
	    	    // Always takes the head. If createEngine returns null, the request is dropped and
	    	    // the next one is tried.
	    	    QueryRequest query = pendingQueries.remove(0);
	    	    // Null here means the request named no engine, an unknown class, or a class that
	    	    // is not a QueryEngine.
	    	    Object engine = createEngine(query);
	    	    if (engine != null) {
	    			Class<?> engineClass = engine.getClass();
	    	    	try {
	        	    	// All three methods are looked up by name on the runtime class, so an
	        	    	// engine must expose them publicly. The order matters: startQuery executes
	        	    	// only once both the service and the query are set.
	        	    	Method setQueryServiceMethod =
	        	    			engineClass.getMethod("setQueryService", KxQueryService.class);
	        	    	setQueryServiceMethod.invoke(engine, this);
	        	    	Method setQueryMethod =
	        	    			engineClass.getMethod("setQuery", QueryRequest.class);
	        	    	setQueryMethod.invoke(engine, query);
	        	    	Method startQueryMethod =
	        	    			engineClass.getMethod("startQuery");
	        	    	startQueryMethod.invoke(engine);
	    	    	    // Counted as running only after startQuery returns without exception; on
	    	    	    // any reflection failure the request is dropped.
	        	    	runningEngines.add(engine);
	    			} catch (SecurityException e) {
	    				e.printStackTrace();
	    			} catch (NoSuchMethodException e) {
	    				e.printStackTrace();
	    			} catch (IllegalArgumentException e) {
	    				e.printStackTrace();
	    			} catch (IllegalAccessException e) {
	    				e.printStackTrace();
	    			} catch (InvocationTargetException e) {
	    				e.printStackTrace();
	    			}
	    	    }
	    	    // A null engine is never in the list either, so both failure paths move on to the
	    	    // next request.
	    	    if (!runningEngines.contains(engine)) {
	    	    	return startNextQuery();
	    	    }
	    	}
	    }
	    // Each idle call restarts the countdown at 10 ticks; a busy state cancels the timer.
	    if (pendingQueries.size() <= 0 && runningEngines.size() <= 0) {
	    	this.startIdleTimer();
	    } else {
	    	this.stopIdleTimer();
	    }
	    return false;
	}

	void removeEngine(QueryEngine engine) {
	    // Drops every pending request with the finished engine's action, so queued duplicates of
	    // that action never run. A cancelled engine drops none: a request sent again with its
	    // action cancelled it and must still run.
	    QueryRequest query = engine.getQuery();
	    // Iterates over a snapshot so that removing from pendingQueries does not break the loop;
	    // for example, pending [A, B, A] after a finished A engine becomes [B].
	    ArrayList<QueryRequest> queriesToRemove = new ArrayList<QueryRequest>(
		    pendingQueries);
	    for (QueryRequest q : queriesToRemove) {
	    	if (!engine.isQueryCancelled() && q.getAction().equals(query.getAction())) {
	    	    pendingQueries.remove(q);
	    	}
	    }
	    // Removing the engine from both lists frees the slot that startNextQuery counts against
	    // its limit of 4.
	    this.runningEngines.remove(engine);
	    idleEngines.remove(engine);
	}

	/**
	 * Instantiated by createEngine when the request names the base QueryEngine class itself.
	 */
	private class QueryEngineImp extends QueryEngine {}

	/**
	 * 根据QueryRequest的engine值创建查询引擎对象实例
	 * 
	 * <br>
	 * 若engine值为com.quavitia.core.query.QueryEngine,
	 * 则创建QueryEngine的子类QueryEngineImp对象实例;
	 * <br>
	 * 其他情况则通过反射根据engine值创建QueryEngine子类对象（若存在）
	 * 
	 * @param request
	 * @return 查询要使用的引擎对象，创建失败时为null
	 */
	protected Object createEngine(QueryRequest request) {
	    Object engine = null;
	    try {
	    	if (request != null) {
	    	    String engineClassName = request.getEngine();
	    	    if (engineClassName != null && engineClassName.length() > 0) {
	    	    	if ("com.quavitia.core.query.QueryEngine"
	    	    		.equals(engineClassName)) {
	    	    	    engine = new QueryEngineImp();
	    	    	} else {
	    	    	    // Loads the class without initializing it, through this class's loader; a
	    	    	    // class that is not a QueryEngine subtype is reported as not found, so the
	    	    	    // caller gets null.
	    	    	    Class<?> engineClass = Class.forName(engineClassName, false,
	    	    		    KxQueryService.class.getClassLoader());
	    	    	    if (!QueryEngine.class.isAssignableFrom(engineClass)) {
	    	    	    	throw new ClassNotFoundException(engineClassName);
	    	    	    }
	    	    	    // Needs an accessible no-argument constructor; otherwise the
	    	    	    // IllegalAccessException or InstantiationException is printed and null is
	    	    	    // returned.
	    	    	    engine = engineClass.newInstance();
	    	    	}
	    	    } else{
	    	    	// A null or empty engine name also ends with null; a null request skips
	    	    	// everything and returns null.
	    	    	throw new ClassNotFoundException();
	    	    }
	    	}
	    } catch (ClassNotFoundException e) {
	    	e.printStackTrace();
	    } catch (IllegalAccessException e) {
	    	e.printStackTrace();
	    } catch (InstantiationException e) {
	    	e.printStackTrace();
	    }
	    return engine;
	}

	private void resetIdleCountdown() {
	    // With 300000 and 30000 this yields 10 ticks, about five minutes at the timer's 30-second
	    // period.
	    this.idleCountdown = (int) (this.idleTimeout / this.checkInterval);
	}
	
	private void startIdleTimer() {
	    this.resetIdleCountdown();
	    // java.util.Timer runs its task on a background thread, so the decrement and the stopSelf
	    // call happen off the main thread.
	    idleTimer = new Timer();
	    TimerTask idleTimeoutTask = new TimerTask() {
	      @Override
	      public void run() {
	        idleCountdown--;
	        if (idleCountdown <= 0) {
	          KxQueryService.this.stopSelf();
	        }
	      }
	    };
	    // The first tick comes after 30 seconds and then every 30 seconds; the tenth tick reaches
	    // 0 and calls stopSelf.
	    idleTimer.schedule(idleTimeoutTask, 30000L, 30000L);
	}
	
	private void stopIdleTimer() {
	    if (this.idleTimer != null) {
	      this.idleTimer.cancel();
	    }
	    // Resetting to null lets stopIdleTimer be called repeatedly without harm.
	    this.idleTimer = null;
	}
	/**
	 * 返回服务的action值
	 * <p>
	 * 每次onStartCommand触发时会调用该方法，并将结果保存到action字段
	 * 
	 * @return 服务Service的action
	 * 
	 */
	protected abstract String getAction();
	
	private void refreshAction() {
	    action = getAction();
	}
	
	/**
	 * Remote entry points. Each add method queues under lock, cancels running engines with the
	 * same action, and then tries to start the head of the queue.
	 */
	class QueryServiceBinder extends KxQueryService2.KxQueryServiceStub {

		@Override
	    	public boolean addPostQueryWithQueryEngineClassName(String queryAction, String engineClassName,
			String queryRawUrl, String queryParams, String[] queryValues,Map params) {
	    	// Requests missing an action, URL or engine name are ignored; the method returns false
	    	// whether or not it queued anything.
	    	if (queryRawUrl != null && queryAction != null && engineClassName!=null) {
	    	    QueryRequest query = new QueryRequest(queryAction, engineClassName, queryRawUrl, queryParams, queryValues,
		    	    copyStringParams(params));
	    	    synchronized (lock) {
	    		pendingQueries.add(query);
	    	    }
	    	    // The cancel runs after queueing, so only engines already running are affected.
	    	    // The cancelled engine's removeEngine skips dropping pending work, so this new
	    	    // request survives.
	    	    cancelQuery(queryAction);
	    	    // Starts this request at once if fewer than 4 engines are in use; otherwise it
	    	    // waits in the queue.
	    	    startNextQuery();
	    	}
	    	return false;
		}
		
	    @Override
	    public boolean addGetQuery(String queryAction, String queryRawUrl, String queryParams, 
	    	String[] queryValues) {
	    	if (queryRawUrl != null && queryAction != null) {
	    	    // Uses the QueryRequest constructor that takes no engine name and no form params.
	    	    QueryRequest query = new QueryRequest(queryAction, queryRawUrl, queryParams, queryValues);
	    	    synchronized (lock) {
	    		pendingQueries.add(query);
	    	    }
	    	    cancelQuery(queryAction);
	    	    startNextQuery();
	    	}
	    	return false;
	    }
	    
	    @Override
	    public boolean addGetQueryWithQueryEngineClassName(String queryAction, String engineClassName,
			String queryRawUrl, String queryParams, String[] queryValues) {
	    	if (queryRawUrl != null && queryAction != null && engineClassName!=null) {
	    	    QueryRequest query = new QueryRequest(queryAction, engineClassName, queryRawUrl, queryParams, queryValues);
	    	    synchronized (lock) {
	    		pendingQueries.add(query);
	    	    }
	    	    cancelQuery(queryAction);
	    	    startNextQuery();
	    	}
	    	return false;
	    }
	    
	    @Override
	    public boolean addPostQuery(String queryAction, String queryRawUrl, String queryParams, 
	    	String[] queryValues, Map params) {
	    	if (queryRawUrl != null && queryAction != null) {
	    	    // Only String-to-String entries of the caller's map reach the request.
	    	    QueryRequest query = new QueryRequest(queryAction, queryRawUrl, queryParams, queryValues,
		    	    copyStringParams(params));
	    	    synchronized (lock) {
	    		pendingQueries.add(query);
	    	    }
	    	    cancelQuery(queryAction);
	    	    startNextQuery();
	    	}
	    	return false;
	    }

	    @Override
	    public void addQueryStatus(QueryStatus statusListener) {
		addListener(statusListener);
	    }

	    @Override
	    public void removeQueryStatus(QueryStatus statusListener) {
		// Removal uses equals; an unknown listener leaves the list unchanged.
		listeners.remove(statusListener);
	    }

	    @Override
	    public boolean cancelQuery(String queryAction) {
	    	boolean result = false;
	    	for (Object engine : runningEngines) {
	    		if(engine != null) {
	    			Class<?> engineClass = engine.getClass();
		    	    try {
			    	    Method isQueryRunningMethod =
			    	    		engineClass.getMethod("isQueryRunning", String.class);
			    	    if((Boolean) isQueryRunningMethod.invoke(engine, queryAction)) {
				    	    Method cancelQueryMethod =
				    	    		engineClass.getMethod("cancelQuery");
				    	    cancelQueryMethod.invoke(engine);
				    	    result = true;
			    	    }
				    } catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
	    		}
	    	}
	    	return result;
	    }

	    @Override
	    public String getQueryResult(String queryAction) {
	    	return null;
	    }

	    @Override
	    public boolean isQueryRunning(String queryAction) {
	    	boolean running = false;
	    	for (Object engine : runningEngines) {
	    		if(engine == null)
	    			continue;
	    		Class<?> engineClass = engine.getClass();
	    		try {
	    			Method isQueryRunningMethod =
			    	    		engineClass.getMethod("isQueryRunning", String.class);
	    			
			    	running = (Boolean) isQueryRunningMethod.invoke(engine, queryAction);
			    	if (running) {
			    		break;
			    	}
			    } catch (SecurityException e) {
			    	e.printStackTrace();
			    } catch (NoSuchMethodException e) {
			    	e.printStackTrace();
			    } catch (IllegalArgumentException e) {
			    	e.printStackTrace();
			    } catch (IllegalAccessException e) {
			    	e.printStackTrace();
			    } catch (InvocationTargetException e) {
			    	e.printStackTrace();
			    }
	    	}
	    	return running;
	    }

	}
}
