/*
 * Lets a UI module bind to the query service named by queryServiceAction, and submit, cancel or
 * check queries on it. Submit and cancel both go through bindQueryService. It runs the request at
 * once when the service is connected, queues it while a bind is in progress, or else starts and
 * binds the service first. Queued requests run in onServiceConnected, after the module's
 * QueryStatus callback is registered with the service. setQueryServiceAction must be called before
 * any query, and unbindQueryService drops queued work and detaches the callback.
 */
package com.quavitia.core.query;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.quavitia.core.KxApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * ActQueryModel class
 * Activity开发要使用查询服务时，需要继承此类。
 * 所有使用到查询的Activity都需要继承此类。需要实现IQueryStatus接口的常执行查询更新和
 * 查询失败方法。通常在BaseActivity中需要继承ActQueryModel子类，并在BaseActivity实现
 * 查询状态的回调方法。
 */
public abstract class ActQueryModel extends BroadcastReceiver {

	/**
	 * 查询服务
	 * 用于通信查询状态(QueryStatus)和控制查询(Query)
	 */
	protected KxQueryService2 queryService = null;
	/**
	 * 查询服务连接
	 * 用于接收查询结果、更新状态的回调使用
	 */
	protected ServiceConnection queryServiceConnection = null;
	/**
	 * 所在Android应用KxApplication当前运行实例
	 */
	protected KxApplication app = null;
	/**
	 * 查询状态
	 * 用于查询成功或失败的回调函数，需要在Activity,Fragement,Service等UI中实现具体操作
	 * queryStatus需要在所有需要使用到查询服务的模块下实现
	 */
	protected QueryStatus queryStatus = null;
	/**
	 * 查询Action
	 * 用于查询服务银显式意图（Intent）
	 * 查询Action需要在每个应用查询模块ActQueryModel的子类中设置，
	 * 开发者设置(setQueryServiceAction()方法)
	 */
	protected String queryServiceAction = null;
	/**
	 * 查询服务连接建立前等待执行的查询
	 */
	private final List<Runnable> pendingRuns = new ArrayList<Runnable>();

	/**
	 * 创建ActQueryModel实例，用于加载查询服务并执行查询操作。
	 * ActQueryModel实际上是用于在模块（Activity、Fragement、Service）绑定并使用查询服务的
	 * 查询模块，通常所有在查询机票、酒店、团购等模块中都需要使用到查询功能，都是需要绑定到
	 * 查询服务中才接入成功。因此，这么看来使用到查询服务的模块（Activity、Fragement、Service等）则都需要
	 * 继承ActQueryModel用于绑定查询服务并使用服务。
	 * 
	 * 需要注意的是，ActQueryModel加载查询服务需要参数queryServiceAction，这个参数
	 * 用于设置查询服务在AndroidManifest.xml中的显式的过滤器，明白说就是Service中的
	 * android:name="....."信息。
	 * 
	 * 接受查询的读取和更新状态回调，因此传入的这个参数queryStatus应该在所有的模块中实现接口IQueryStatus。
	 * 回调实际上是将查询过程中的各种状态通过实现IQueryStatus接口的queryStatus主动传出，然后由模块处理。
	 * 
	 * @param app
	 *            所在Android应用KxApplication当前运行实例
	 * @param qs
	 *            查询状态
	 *            用于查询成功或失败的回调函数，需要在Activity,Fragement,Service等UI中实现具体操作
	 */
	protected ActQueryModel(KxApplication app, QueryStatus qs) {
		this.app = app;
		this.queryStatus = qs;
	}

	/**
	 * 设置查询服务IntentAction，例如：在AndroidManifest.xml中设置服务信息如下：
	 * 
	 * <service android:name="com.quavitia.flight.QueryService_Flight_AirPort"
	 * android:permission="" android:enabled="true">
	 * <intent-filter><action android:name=
	 * "com.quavitia.flight.QueryService_Flight_AirPort" /></intent-filter>
	 * </service>
	 * 
	 * 它QueryServiceIntentAction可以是：com.quavitia.flight.QueryService_Flight_AirPort
	 * 同时在JAVA代码中要使用public void
	 * setQueryServiceAction(String queryServiceAction)
	 * "com.quavitia.flight.QueryService_Flight_AirPort"的字符串设置此参数：
	 * 
	 * this.setQueryServiceAction
	 * ("com.quavitia.flight.QueryService_Flight_AirPort");
	 * 
	 * 每个模块所使用的查询服务都不一样，在每个子类中都需要重新实现此方法，或在实例中设置新值。
	 * 
	 * @param action
	 */
	public void setQueryServiceAction(final String action) {
		queryServiceAction = action;
	}

	/**
	 * 绑定查询服务
	 * @param run
	 * @throws QueryErrorException
	 *             此方法内部使用，绑定查询服务，并将回调方法传递给run，通过在onServiceConnected执行
	 *             具体执行的成功后的方法，具体见startQuery()调用部分
	 */
	private void bindQueryService(Runnable run) throws QueryErrorException {
		// This check comes before any binding. Callers such as startQuery catch the exception and
		// only print it.
		if (queryServiceAction == null) {
			throw new QueryErrorException("没有设定QueryServiceIntentAction，无法启动查询服务；" + "请调用setQueryServiceAction()进行设置");
		}
		// There are three states: both fields set means connected and the request runs now;
		// connection set but service null means a bind is pending and the request is queued;
		// neither set starts a new bind.
		if (queryServiceConnection != null && queryService != null) {
			if (run != null) {
				run.run();
			}
		} else if (queryServiceConnection != null) {
			if (run != null) {
				pendingRuns.add(run);
			}
		} else {
			queryServiceConnection = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {
					// The connection object is kept, so later requests queue until the service
					// reconnects instead of starting a second bind.
					queryService = null;
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					queryService = KxQueryService2.KxQueryServiceStub.asInterface(service);
					try {
						// The callback is registered before any request runs, so results from the
						// first queries already reach queryStatus.
						queryService.addQueryStatus(queryStatus);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					if (run != null) {
						run.run();
					}
					// The request that triggered the bind runs first, then the queued ones in the
					// order they arrived; the queue is then emptied.
					for (Runnable pending : pendingRuns) {
						pending.run();
					}
					pendingRuns.clear();
				}
			};

			if (app != null) {
				Intent implicitIntent = new Intent(queryServiceAction);
				Intent explicitIntent = createExplicitFromImplicitIntent(app, implicitIntent);
				if (explicitIntent == null) {
					// Clearing the connection lets a later call retry the lookup instead of
					// queueing behind a bind that never started.
					queryServiceConnection = null;
					throw new QueryErrorException("无法找到唯一的查询服务：" + queryServiceAction);
				}
				// Starting the service before binding keeps it running after this module unbinds,
				// as Android does for started services.
				app.startService(explicitIntent);
				app.bindService(explicitIntent, queryServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * 将一个Intent隐式意图转换为显式的意图，通过PackageManager查询当前应用安装的android中的
	 * intent-filter是否与隐式Intent一致，如果存在，将会返回一个显示的Intent。
	 * 
	 * @param context
	 * @param implicitIntent
	 */
	private Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
		// Only a single match is used. Zero matching services, or two or more, give null.
		if (resolveInfo != null && resolveInfo.size() == 1) {
			Intent explicitIntent = null;
			ResolveInfo serviceInfo = resolveInfo.get(0);
			String packageName = serviceInfo.serviceInfo.packageName;
			String className = serviceInfo.serviceInfo.name;
			ComponentName component = new ComponentName(packageName, className);
			// Copying the implicit intent keeps its action and extras and only adds the resolved
			// component.
			explicitIntent = new Intent(implicitIntent);
			explicitIntent.setComponent(component);
			return explicitIntent;
		} else {
			return null;
		}
	}

	/**
	 * 解除对查询服务的绑定 用于在所使用的Activity停止或销毁时解除对查询服务的绑定
	 */
	public void unbindQueryService() {
		// Queued requests are dropped so none runs after the module has unbound.
		pendingRuns.clear();
		if (queryService != null) {
			try {
				queryService.removeQueryStatus(queryStatus);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		try {
			if (queryServiceConnection != null && app != null) {
				app.unbindService(queryServiceConnection);
			}
			queryServiceConnection = null;
		} catch (IllegalArgumentException e) {
			queryServiceConnection = null;
		}
	}

	/**
	 * 开始一个查询请求
	 * @param method
	 *            查询方法，其实这里只要查询请求的信息都没有，没有查询请求信息，
	 *            也就无从查询。
	 */
	public void startQuery(final QueryInfo method) {
		if (method != null) {
			// An empty or null action is only logged, and the query is still submitted.
			if (method.getAction() == null || method.getAction().length() <= 0) {
				try {
					throw new QueryErrorException("查询Action不能为null");
				} catch (QueryErrorException e) {
					e.printStackTrace();
				}
			}
			try {
				bindQueryService(new Runnable() {
					@Override
					public void run() {
						
						String engine = method.getEngine();
						// A non-empty engine name selects the calls that take an engine class
						// name; otherwise the plain add calls are used.
						boolean customEngine = engine != null && engine.length() > 0;

						// 1 = GET, 2 = POST
						if (1 == method.getMethod()) {
							// For GET, each map entry becomes "&key=?", and its value goes to args
							// at the same index. Keys and values come from one pass, so they stay
							// aligned: {a:"1", b:"2"} could give "a=?&b=?" with args ["1","2"].
							StringBuffer psb = new StringBuffer();
							HashMap<String, String> phm = method.getParams();

							String[] args = new String[phm.size()];

							Iterator<String> iterator = phm.keySet().iterator();
							int index = 0;
							while (iterator.hasNext()) {
								String key = iterator.next();
								String val = phm.get(key);
								psb.append("&" + key + "=?");
								args[index++] = val;
							}

							String params = psb.toString();
							if (params != null && params.length() > 0) {
								// This drops the leading "&". An empty map gives null params and
								// null args.
								params = params.substring(1);
							} else {
								params = null;
							}

							if (args == null || args.length <= 0) {
								args = null;
							}

							if (customEngine) {
								try {
									queryService.addGetQueryWithQueryEngineClassName(
											method.getAction(),
											method.getEngine(),
											method.getFullUrl(),
											params,
											args);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							} else {
								try {
									queryService.addGetQuery(
											method.getAction(),
											method.getFullUrl(),
											params,
											args);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						} else if (2 == method.getMethod()) {
							// For POST, the whole map is passed as the form body, with null params
							// and args. A method code other than 1 or 2 submits nothing, although
							// the bind still takes place.
							if (customEngine) {
								try {
									queryService.addPostQueryWithQueryEngineClassName(
											method.getAction(),
											method.getEngine(),
											method.getFullUrl(),
											null,
											null,
											method.getParams());
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							} else {
								try {
									queryService.addPostQuery(
											method.getAction(),
											method.getFullUrl(),
											null,
											null,
											method.getParams());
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
		} else {
			try {
				throw new QueryErrorException("startQuery的参数Method不能为null");
			} catch (QueryErrorException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取消某个Action查询
	 * 
	 * @param queryAction
	 *            查询的QueryAction
	 */
	public void cancelQuery(final String queryAction) {
		if (queryAction == null || queryAction.length() <= 0) {
			try {
				throw new QueryErrorException("查询Action不能为null");
			} catch (QueryErrorException e) {
				e.printStackTrace();
			}
		}
		try {
			// A cancel goes through the same queue, so one issued before the connection completes
			// runs after any queries queued earlier.
			bindQueryService(new Runnable() {
				@Override
				public void run() {
					try {
						queryService.cancelQuery(queryAction);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (QueryErrorException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 指定的查询查询是否正在执行的查询
	 * 
	 * @param queryAction
	 *            查询的QueryAction
	 * @return 是否还在查询
	 */
	public boolean isQuerying(final String queryAction) {
		if (queryAction == null || queryAction.length() <= 0) {
			try {
				throw new QueryErrorException("查询Action不能为null");
			} catch (QueryErrorException e) {
				e.printStackTrace();
			}
		}
		// This never binds. Before a connection exists, or after a disconnect, it reports false.
		if (queryService != null) {
			try {
				return queryService.isQueryRunning(queryAction);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

	}

}
