/*
 * Connects an app component to the query service: it resolves the configured action to a single
 * service, starts and binds it, and sends query calls through the binder. Calls made before the
 * connection exists are queued as Runnables and run in order once onServiceConnected has
 * registered the callback. startQuery turns a QueryInfo into the service's GET or POST add calls,
 * choosing the engine-named variant when an engine class name is present. setAction must be called
 * first; otherwise bindServiceThen throws, and the public methods only print the exception.
 */
package com.quavitia.core.query;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.quavitia.core.KxApplication;

public abstract class QueryClient extends BroadcastReceiver {
	//查询服务接口
	protected KxQueryService2 service = null;
	//服务连接
	protected ServiceConnection serviceConnection = null; 
	protected KxApplication context = null;
	protected QueryStatus callback = null;
	protected String action = null;
	//等待连接完成后执行的任务
	private List<Runnable> pendingTasks = new ArrayList<Runnable>();
	
	protected QueryClient(KxApplication context, QueryStatus callback){
		super();
		this.context = context;
		this.callback = callback;
	}
	
	/***
	 * 设置查询服务Action
	 * @param action
	 */
	public void setAction(String action){
	    // Takes effect on the next bind, where it becomes the action of the Intent used to find
	    // the service.
	    this.action = action;
	}
	
	//连接服务后执行任务；已连接时直接执行
	private void bindServiceThen(final Runnable task) throws QueryErrorException{
	    //action为null时无法启动查询服务，抛异常
	    if(this.action == null){
	    	throw new QueryErrorException("没有设定QueryServiceIntentAction，无法启动查询服务；请调用setQueryServiceAction()进行设置");
	    }
	    
	    // Rebinds when either the connection or the binder proxy is missing. A stale connection is
	    // unbound first, and an IllegalArgumentException from unbinding is printed and ignored.
	    if (serviceConnection == null || service == null) {
	      if (serviceConnection != null && context != null) {
	    	  try {
	    		  context.unbindService(serviceConnection);
	    	  } catch (IllegalArgumentException e) {
	    		  e.printStackTrace();
	    	  }
	      }
	      // Every call made before the connection arrives queues its task, but each call also
	      // replaces serviceConnection and binds again.
	      if (task != null)
	    	  pendingTasks.add(task);
	      serviceConnection = new ServiceConnection() {
	    	@Override
			public void onServiceDisconnected(ComponentName name) {
			    service = null;
			}
	
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			    // Converts the raw IBinder into the interface proxy, then registers the callback
			    // so that progress and results reach it.
			    QueryClient.this.service =  KxQueryService2.KxQueryServiceStub.asInterface(service);
			    try {
					QueryClient.this.service.addQueryStatus(callback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			    // Queued tasks are deferred until the connection is made.
			    List<Runnable> tasks = new ArrayList<Runnable>(pendingTasks);
			    pendingTasks.clear();
			    for (Runnable t : tasks)
			    	t.run();
			}
	      };
	      if (context != null) {
	    	  Intent intent = new Intent(action);
	    	  Intent eintent = resolveServiceIntent(context, intent);
	    	  // No match, or several matches, gives null: the queued tasks are discarded and the
	    	  // connection is reset so the next call starts over.
	    	  if (eintent == null) {
	    		  pendingTasks.clear();
	    		  serviceConnection = null;
	    		  throw new QueryErrorException("No unique query service found for action: " + action);
	    	  }
	    	  //启动Service，然后去绑定
	    	  context.startService(eintent);
	    	  context.bindService(eintent, serviceConnection, Context.BIND_AUTO_CREATE);
	      }
	    } else {
	      // Already connected: the task runs at once on the caller's thread.
	      if (task != null)
	    	  task.run();
	    }
	}
	
	//将Intent解析为指定组件的Intent；无唯一匹配的服务时返回null
	private Intent resolveServiceIntent(Context context, Intent intent){
		// Flags 0 return every matching service, and exactly one is required; two matching
		// services give a list of size 2 and therefore null.
		List<ResolveInfo> ris = context.getPackageManager().queryIntentServices(intent, 0);
		Intent rintent=null;
		if(ris != null && ris.size() == 1){
			ResolveInfo info = ris.get(0);
			String packageName = info.serviceInfo.packageName;
			String className = info.serviceInfo.name;
			ComponentName componentName = new ComponentName(packageName, className);
			// Copies the original Intent, keeping its action, and pins it to the found component.
			rintent = new Intent(intent);
			rintent.setComponent(componentName);
		}
		return rintent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
	/**
	 * 发起查询请求
	 * @param info
	 */
	public void startQuery(final QueryInfo info) {
		// A null info is reported by printing an exception, and the call ends.
		if (info == null) {
			try {
				throw new QueryErrorException("startQuery的参数Method不能为null");
			}catch (QueryErrorException e) {
				e.printStackTrace();
			}
			return;
		}
		// An empty action is only printed; the call still proceeds to the service.
		if (info.getAction() == null || info.getAction().length() <= 0) {
			try {
				throw new QueryErrorException("查询Action不能为null");
			} catch (QueryErrorException ex) {
				ex.printStackTrace();
			}
		}
		try {
			bindServiceThen(new Runnable() {
			    @Override
			    public void run() {
			    	String engine = info.getEngine();
			    	boolean withEngine = false;
			    	
			    	if(engine != null && engine.length() > 0){
			    		withEngine = true;
			    	}
		
				    // Method 1 is GET. Each map entry becomes a "name=?" placeholder plus a value
				    // in the map's iteration order, so entries q=a and n=2 give "q=?&n=?" with [a,
				    // 2]; substring(1) drops the leading &.
				    if (1 == info.getMethod()) {
					StringBuffer queryParams = new StringBuffer();
					HashMap<String, String> paramsinfo = info.getParams();
					String[] queryParamValues = new String[paramsinfo.size()];
					int i = 0;
					for(String name : paramsinfo.keySet()){
						final String value = paramsinfo.get(name);
						queryParams.append("&" + name + "=?");
					    queryParamValues[i] = value;
					    i++;
					}
					String tmpStr = queryParams.toString();
						String paramsStr = (tmpStr != null && tmpStr.length() > 0)
							? tmpStr.substring(1) : null;
					// An empty map sends null for both the placeholder string and the value array.
					if (queryParamValues != null && queryParamValues.length <= 0) {
					    queryParamValues = null;
					}
					if (withEngine) {
					    try {
							service.addGetQueryWithQueryEngineClassName(info.getAction(), 
									info.getEngine(), info.getFullUrl(), paramsStr, queryParamValues);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}else {
					    try {
							service.addGetQuery(info.getAction(), info.getFullUrl(), paramsStr, queryParamValues);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				    } else if (2 == info.getMethod()) {
					if (withEngine) {
					    try {
							service.addPostQueryWithQueryEngineClassName(info.getAction(), 
									info.getEngine(), info.getFullUrl(), null, null, info.getParams());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else {
					    try {
							service.addPostQuery(info.getAction(), info.getFullUrl(), null, null, info.getParams());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				    }
			    }
			});
		} catch (QueryErrorException e) {
			e.printStackTrace();
		}
    }

    //取消查询。如果action不存在或已经完成，则表现为未执行任何操作。
    public void cancelQuery(final String queryAction) {
		// An empty action is only printed; the cancel is still sent once the service is bound.
		if (queryAction == null || queryAction.length() <= 0) {
		    try {
				throw new QueryErrorException("查询Action不能为null");
		    } catch (QueryErrorException ex) {
		    	ex.printStackTrace();
		    }
		}
		try {
			bindServiceThen(new Runnable() {
		    @Override
			    public void run() {
				try {
				    service.cancelQuery(queryAction);
				} catch (RemoteException e) {
				    e.printStackTrace();
				}
		    }
			});
		} catch (QueryErrorException ex) {
		    ex.printStackTrace();
		}
    }

	//该查询是否在进行联网查询操作
    public boolean isQueryRunning(String queryAction) {
		// Does not bind: returns false while there is no connection, and also on a remote failure.
		if (queryAction == null || queryAction.length() <= 0) {
		    try {
			throw new QueryErrorException("查询Action不能为null");
		    } catch (QueryErrorException ex) {
			ex.printStackTrace();
		    }
		}
		if (service != null) {
		    try {
		    	return service.isQueryRunning(queryAction);
		    } catch (RemoteException e) {
		    	e.printStackTrace();
		    }
		}
		return false;
    }
	
	
}
