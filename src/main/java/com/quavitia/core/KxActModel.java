/*
 * Backs one or more activities with data work: the model reads manifest meta-data, owns a query
 * client, a download service starter and an image queue, and is itself a BroadcastReceiver
 * registered on the application. Query callbacks arrive through QueryResultListener, which drops
 * any not recorded by addQuery and posts the rest to messageHandler so model hooks and then the
 * attached activity's hooks run on the handler's thread. Download broadcasts are filtered by the
 * groups recorded in addDownloadTask; image-loaded broadcasts are passed on unfiltered. Activities
 * attach and detach; one cached model can serve several instances of an activity class over time.
 */
package com.quavitia.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quavitia.core.download.DownloadBean;
import com.quavitia.core.download.DownloadInfo;
import com.quavitia.core.download.DownloadServiceStarter;
import com.quavitia.core.download.ImageLoadQueue;
import com.quavitia.core.query.QueryClient;
import com.quavitia.core.query.QueryInfo;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.query.QueryStatus.QueryStatusStub;
import com.quavitia.framework.app.AppConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity的数据模型，所有与数据相关的操作都封装在此，Activity只负责界面，数据操作都由此Model完成
 */
public abstract class KxActModel extends BroadcastReceiver
{

    /**
     * When null, the constructor skips all setup, leaving queryModel, downloadModel and downloader
     * null.
     */
    protected KxApplication app = null;

    /**
     * Only one activity is attached at a time; null between detach and the next attach, and every
     * callback checks for it.
     */
    protected KxActivity activity = null;

    protected ArrayList<String> queryKeys = new ArrayList<String>();

    /**
     * Download groups added through addDownloadTask; start and finish broadcasts for any other
     * group are ignored.
     */
    protected ArrayList<String> downloadKeys = new ArrayList<String>();

    // 站点根路径
    protected String siteRoot = "";

    // 默认的应用名称
    protected String appName = "";

    // 默认的访问接口的版本号
    protected String interfaceVersion = "android/1";

    /**
     * Per-query interface versions read from meta-data keys of the form INTERFACE_VERSION_<name>.
     */
    protected HashMap<String, String> versionMap = new HashMap<String, String>();

    // 友盟参数
    protected String userAgentInfo = "||";

    public KxActModel(KxApplication app)
    {
        this.app = app;

        if (this.app != null)
        {
            // Must run first: it fills queryServiceAction and downloadServiceAction, which the
            // init calls below pass on. Those fields are declared further down with ""
            // initializers, but all field initializers run before this body, so they do not
            // overwrite the meta-data values.
            loadMetaData();

            downloadModel = new DownloadActModel(this.app);
            queryModel = new QueryActModel(this.app);
            downloader = new ImageLoadQueue(this.app);

            initQueryService(queryServiceAction);
            initDownloadService(downloadServiceAction);
            
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quavitia.core.download.BROADCAST_DOWNLOADED_START");
            intentFilter.addAction("com.quavitia.core.download.BROADCAST_DOWNLOADED_FINISH");
            // The same receiver is registered twice, once per filter; each registration adds its
            // own filter.
            this.app.registerReceiver(this, intentFilter);
            
			IntentFilter kxIntentFilter = new IntentFilter();
			kxIntentFilter.addAction("com.quavitia.dalritec.BROADCAST_IMAGE_LOADED_FINISH");
			this.app.registerReceiver(this, kxIntentFilter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        if ("com.quavitia.core.download.BROADCAST_DOWNLOADED_START".equals(action))
        {
            // The bean travels as a Parcelable extra under this key; db.group decides whether this
            // model cares about it.
            DownloadBean db = intent.getParcelableExtra("com.quavitia.core.download.KxDownloadService.DownloadBean");
            if (downloadKeys.contains(db.group))
            {
                // The model's own hook runs before the activity's, so a subclass can update data
                // the activity then reads.
                onDownloadStart(db);
                if (activity != null)
                {
                    activity.onDownloadStart(db);
                }
            }
        }
        else if ("com.quavitia.core.download.BROADCAST_DOWNLOADED_FINISH".equals(action))
        {
            DownloadBean db = intent.getParcelableExtra("com.quavitia.core.download.KxDownloadService.DownloadBean");
            if (downloadKeys.contains(db.group))
            {
                onDownloadFinish(db);
                if (activity != null)
                {
                    activity.onDownloadFinish(db);
                }
            }
        }
        else if ("com.quavitia.dalritec.BROADCAST_IMAGE_LOADED_FINISH".equals(action))
        {
            // Image-loaded broadcasts are not filtered, so every live model and its activity hear
            // about every loaded image.
            String uri = intent.getStringExtra("load_flag");
            onImageLoaded(uri);
            if (activity != null)
            {
                activity.onImageLoaded(uri);
            }
        }
    }

    /**
     * 关联Activity，此操作一般在Activity的onCreate事件中执行
     * 
     * @param activity
     */
    public KxActModel attachActivity(KxActivity activity)
    {
        // Returns this so attach can be chained.
        this.activity = activity;
        return this;
    }

    /**
     * 去关联Activity，此操作将在Activity关闭的时候执行
     * 
     * @param activity
     */
    public void detachActivity(KxActivity activity)
    {
        // Clears only when the same activity detaches. A cached model may already be attached to a
        // newer instance of the activity, and the older instance's onDestroy must not clear it.
        if (this.activity == activity)
        {
            this.activity = null;
        }
    }

    protected void onActivityResume()
    {
    }

    protected void onActivityPause()
    {
    }

    // --------------------------------------------------------------------------------------
    // 消息传递系统

    private final int MSG_KEY_CHANGED = 0;

    private final int MSG_RESULT_UPDATED = 1;

    private final int MSG_RESULT_ADDED = 2;

    /**
     * new Handler() binds to the Looper of the thread that constructed the model, and all
     * delivered events run there.
     */
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_KEY_CHANGED:
                    onStringEvent((String) msg.obj);
                    if (activity != null)
                    {
                        activity.onStringEvent((String) msg.obj);
                    }
                    break;
                case MSG_RESULT_UPDATED:
                // Results and errors both reach onQueryResult; the hook gets no marker of which
                // one it was.
                case MSG_RESULT_ADDED:
                    onQueryResult((QueryResponse) msg.obj);
                    if (activity != null)
                    {
                        activity.onQueryResult((QueryResponse) msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * 此事件函数，提供给回调用，传递String类型信息，将在ui线程中回调
     * 
     * @param key
     */
    protected void onStringEvent(String key)
    {
    };

    /**
     * 当有任务被执行，并获取到查询结果时调用
     * 
     * @param response
     *            查询结果
     */
    protected void onQueryResult(QueryResponse response)
    {
    };

    protected class QueryResultListener extends QueryStatusStub
    {

        @Override
        public void onStarted(String key)
        {
        }

        @Override
        public void onProgress(String key, String progress)
        {
            // Progress is filtered by the key argument, while results and errors are filtered by
            // the parser's action.
            if (queryKeys.contains(key))
            {
                Message msg = Message.obtain();
                msg.obj = progress;
                msg.what = MSG_KEY_CHANGED;
                messageHandler.sendMessage(msg);
            }
        }

        @Override
        public void onResult(String key, QueryResponse result)
        {
            // Responses without a parser or an action cannot be matched to a key and are dropped.
            if (result == null || result.getParser() == null || result.getParser().getAction() == null)
            {
                return;
            }
            if (queryKeys.contains(result.getParser().getAction()))
            {
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = MSG_RESULT_ADDED;
                messageHandler.sendMessage(msg);
            }
        }

        @Override
        public void onError(String key, QueryResponse result)
        {
            if (result == null || result.getParser() == null || result.getParser().getAction() == null)
            {
                return;
            }
            if (queryKeys.contains(result.getParser().getAction()))
            {
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = MSG_RESULT_UPDATED;
                messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 加载meta内容，可以由子类重写
     */
    protected void loadMetaData()
    {

        if (app != null)
        {
            try
            {
                ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo != null)
                {
                    Bundle bundle = appInfo.metaData;
                    if (bundle != null)
                    {
                        // Bundle.getString returns null for a missing key, so siteRoot and appName
                        // become null, while interfaceVersion keeps its default through the
                        // two-argument form.
                        siteRoot = bundle.getString("URL_SITE_ROOT");
                        appName = bundle.getString("APP_NAME");
                        interfaceVersion = bundle.getString("INTERFACE_VERSION", interfaceVersion);

                        versionMap.clear();

                        for (String key : bundle.keySet())
                        {
                            String value = bundle.getString(key);
                            if (key.startsWith("INTERFACE_VERSION_"))
                            {
                                // Example: "INTERFACE_VERSION_search" splits into three parts and
                                // maps "search" to its value; "INTERFACE_VERSION_hotel_list"
                                // splits into four and is skipped.
                                String[] ar = key.split("_");
                                if (ar.length == 3)
                                {
                                    String ver = ar[2];
                                    if (ver.length() > 0)
                                    {
                                        versionMap.put(ver, value);
                                    }
                                }
                            }
                        }

                        queryServiceAction = bundle.getString("QUERY_SERVICE_ACTION");
                        downloadServiceAction = bundle.getString("DOWNLOAD_SERVICE_ACTION");

                        // Built as channel|versionName|OS release, then URL-encoded so the
                        // separators become %7C, letting the value sit safely in a URL path
                        // segment.
                        userAgentInfo = AppConfig.getMetaData("UMENG_CHANNEL") + "|"
                                + app.getPackageManager().getPackageInfo(app.getPackageName(), 2).versionName + "|"
                                + android.os.Build.VERSION.RELEASE;

                        userAgentInfo = URLEncoder.encode(userAgentInfo);
                    }
                }
            }
            catch (PackageManager.NameNotFoundException e1)
            {
                e1.printStackTrace();
            }

        }
    }

    /**
     * 获取站点根目录地址,此地址的获取 通过读取Manifest文件中的参数来设置
     * 
     * @return 站点根目录的地址
     */
    public String getSiteRoot()
    {
        return siteRoot;
    }

    /**
     * 获取应用名称
     * 
     * @return 应用名称
     */
    public String getAppName()
    {
        return appName;
    }

    public String getInterfaceVersion(String queryName)
    {
        String ver = versionMap.get(queryName);
        // Falls back to the default version when no per-query override exists.
        return ver == null ? interfaceVersion : ver;
    }

    /**
     * 获取UserAgent的内容
     */
    public String getUserAgentInfo()
    {
        return userAgentInfo;
    }

    /**
     * 前端接口路径
     * 
     * @param action
     */
    public String buildUrlPrefix(String action)
    {
        // Example: siteRoot "R", action "search" with no override, user agent "U" gives
        // "R/search/android/1/U/".
        return getSiteRoot() + "/" + action + "/" + getInterfaceVersion(action) + "/" + getUserAgentInfo() + "/";
    }

    // --------------------------------------------------------------------------------------
    // 查询组件

    protected String queryServiceAction = "";

    protected QueryClient queryModel = null;

    private class QueryActModel extends QueryClient
    {
        protected QueryActModel(KxApplication app)
        {
            // Binds the client to a new QueryResultListener, so every query callback passes
            // through this model's filters.
            super(app, new QueryResultListener());
        }
    }

    /**
     * 初始化QueryService组件，此操作在加载MetaData后进行
     * 
     * @param action
     *            自定义查询组件的Action，需要在Manifest指定
     */
    public void initQueryService(String action)
    {
        queryModel.setAction(action);
    }

    /**
     * 添加一个新的Query，并在Key中记录此次查询
     * 
     * @param rq
     */
    public void addQuery(QueryInfo rq)
    {
        // The action is recorded before the query starts, so an early result already passes the
        // listener's filter; duplicates are not added twice.
        if (rq != null && rq.getAction() != null)
        {
            if (!queryKeys.contains(rq.getAction()))
            {
                queryKeys.add(rq.getAction());
            }
        }
        queryModel.startQuery(rq);
    }

    /**
     * 删除一个Query，并从Key中移除此次查询
     * 
     * @param action
     */
    public void removeQuery(String action)
    {
        if (action != null)
        {
            // Removing the key first makes late callbacks for the cancelled query get dropped.
            // Since addQuery never adds duplicates, one removal clears it.
            queryKeys.remove(action);
        }
        queryModel.cancelQuery(action);
    }

    /**
     * 判断某一个Query是否正在执行
     * 
     * @param action
     */
    public boolean hasQuery(String action)
    {
        return queryModel.isQueryRunning(action);
    }

    // --------------------------------------------------------------------------------------
    // 下载组件

    protected String downloadServiceAction = "";

    protected DownloadServiceStarter downloadModel = null;

    protected ImageLoadQueue downloader;

    private class DownloadActModel extends DownloadServiceStarter
    {
        protected DownloadActModel(KxApplication app)
        {
            super(app);
        }
    }

    /**
     * 初始化Download组件，此操作在加载MetaData后进行
     * 
     * @param action
     *            自定义下载组件的Action，需要在Manifest指定
     */
    public void initDownloadService(String action)
    {
        downloadModel.setAction(action);
    }

    /**
     * 添加一个新的下载任务
     * 
     * @param rq
     */
    public void addDownloadTask(DownloadInfo rq)
    {
        if (rq != null&&rq.getGroup() != null)
        {
            // Duplicate groups are recorded once; removing no group here means broadcasts for it
            // keep arriving for the model's life.
            if (!downloadKeys.contains(rq.getGroup()))
            {
                downloadKeys.add(rq.getGroup());
            }
        }
        downloadModel.startDownload(rq);
    }


    /**
     * 将一个图片加入下载队列
     * 
     * @param item
     */
    public void setDownloadListener(ImageLoadQueue.ImageItem item)
    {
        if (item != null)
        {
            // Null items are ignored; completion comes back through the image-loaded broadcast
            // handled in onReceive.
            downloader.enqueue(item);
        }
    }

    /**
     * 当下载开始的时候回调，请在子类重写，子类无需重载receiver
     * 
     * @param db
     */
    protected void onDownloadStart(DownloadInfo db)
    {
    }

    /**
     * 当下载结束的时候回调，请在子类重写，子类无需重载receiver
     * 
     * @param db
     */
    protected void onDownloadFinish(DownloadInfo db)
    {
    }

	protected void onImageLoaded(String load_flag) {}

    // ----------------------------------------------------------
    // 系统回调

    /**
     * 获取设备ID，请求中作为deviceid发送
     */
    public String getDefaultChannel()
    {
        return AppConfig.DeviceInfo.deviceId;
    }

    /**
     * 由Activity回调通知，activity初始化已经完成，处于可用状态，在Activity的onCreate方法中执行
     */
    public void notifyActivityAttached()
    {
        if (activity != null)
        {
            // Posting delays onActModelReady until the activity's handler runs it, after the
            // current step such as onCreate returns. The inner null check covers a detach that
            // happens before the runnable runs.
            activity.getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (activity != null)
                        activity.onActModelReady(KxActModel.this);
                }
            });
        }
    }


    // --------------------------------------------------------------------------------------
    // Names the older models call for the members above

    public boolean isQuerying(String action)
    {
        // These older names only delegate; for example notifyDataSetChanged posts onActModelReady
        // again.
        return hasQuery(action);
    }

    public void startQuery(QueryInfo rq)
    {
        addQuery(rq);
    }

    public void cancelQuery(String action)
    {
        removeQuery(action);
    }

    public String getFullUrl(String action)
    {
        return buildUrlPrefix(action);
    }

    public String getAPPNAME()
    {
        return getAppName();
    }

    public String getDEVICEID()
    {
        return getDefaultChannel();
    }

    public void notifyDataSetChanged()
    {
        notifyActivityAttached();
    }

}
