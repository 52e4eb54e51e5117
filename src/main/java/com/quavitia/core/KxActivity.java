/*
 * Base activity that connects each screen to a KxActModel and a loading overlay. onCreate takes
 * the model from the application's cache keyed by the activity class name, or creates and caches
 * one, then attaches and notifies it; lifecycle events are forwarded and onDestroy detaches. Every
 * setContentView path wraps the content in a root layout with a hidden overlay that showLoading
 * and hideLoading toggle through the handler. A receiver for the application's kill broadcast
 * finishes the activity.
 */
package com.quavitia.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavitia.core.download.DownloadInfo;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.util.AppUtils;
import com.quavitia.plane.view.PlaneLoadView;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class KxActivity extends SwipeBackActivity
{
	protected KxApplication application = null;

	/**
	 * Created in onCreate; showLoading and hideLoading post to it and the model's
	 * notifyActivityAttached uses it, so they need onCreate to have run.
	 */
	protected Handler handler = null;

	protected KxActModel actModel;

	/**
	 * 初始化ActModel，如果子类没有通过createActModel创建，则使用默认的ActModel
	 */
	private void initActModel(KxApplication app)
	{
		// Subclasses supply their model here; a null return falls back to a plain DefaultActModel.
		actModel = createActModel();
		if (actModel == null)
		{
			actModel = new DefaultActModel(app);

			try
			{
				// The exception is thrown and caught only to log its message as a warning naming
				// this activity.
				throw new KxException("\u91cd\u5199KxActivity\u7684onCreateActModel\u65b9\u6cd5\uff0c\u53ef\u4ee5\u6269\u5c55\u9488\u5bf9\u6b64Activity\u7684KxActModel");
			}
			catch (KxException e)
			{
				Log.w(getComponentName().getShortClassName(), e.getMessage());
			}
		}
	}

	private class DefaultActModel extends KxActModel
	{
		public DefaultActModel(KxApplication app)
		{
			super(app);
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private FinishReceiver finishReceiver = new FinishReceiver();

	private class FinishReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			KxActivity.this.finish();
		}

	}

    // 加载部分
    private RelativeLayout rootLayout;

    private RelativeLayout loadingLayout;

    private boolean loading;

    private PlaneLoadView loadView;
    
    private View userContent;
    
    @Override 
    public void setContentView(int layoutId)
    {
        // Inflated with a null root, then wrapped by setContentView(View).
        setContentView(LayoutInflater.from(this).inflate(layoutId, null));
    }
    
	@Override
	public void setContentView(View view, LayoutParams params)
	{
	    view.setLayoutParams(params);
        setContentView(view);
	}
    
    /**
     * Children are stacked in order: user content first, then the overlay on top. The overlay's
     * full-size button absorbs touches, so the content beneath cannot be tapped while loading
     * shows.
     */
    @Override
    public void setContentView(View view)
    {
        userContent = view;
    	rootLayout = new RelativeLayout(this);
	    ViewGroup.LayoutParams p1 = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    rootLayout.setLayoutParams(p1);
	    
	    RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        userContent.setLayoutParams(p4);
        rootLayout.addView(userContent);
	    
        loadingLayout = new RelativeLayout(this);
        
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        loadingLayout.setLayoutParams(p2);
        rootLayout.addView(loadingLayout);
        
        Button backgroundButton = new Button(this);
        RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        backgroundButton.setLayoutParams(p3);
        // ARGB colour: black with alpha 0xaa, about two-thirds opaque.
        backgroundButton.setBackgroundColor(0xaa000000);
        loadingLayout.addView(backgroundButton);
        
        // Subclasses return a PlaneLoadView from createLoadView; null gives an overlay with no
        // indicator.
        loadView = (PlaneLoadView) createLoadView();
        
        if(loadView!=null){
        	// The indicator is 260dp wide, sized to its content in height, and centred.
        	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this, 260.0F),LayoutParams.WRAP_CONTENT);
        	p.addRule(RelativeLayout.CENTER_IN_PARENT);
        	loadView.setLayoutParams(p);
            loadingLayout.addView(loadView);
        }
        
        loadingLayout.setVisibility(View.INVISIBLE);
        
        super.setContentView(rootLayout);
        
        Log.d("kx", "activity name ---"+this.getComponentName());
    }
    
    @Override
    public View findViewById(int resId)
    {
        // Searches only the user's content, not the overlay, so setContentView must have been
        // called first.
        return userContent.findViewById(resId);
    }
    
    protected View createLoadView(){
    	return null;
    }

    public boolean isLoading()
    {
        return loading;
    }

    public void showLoading()
    {
        showLoadingMessages();
    }

    public void showLoadingMessage(final String message)
    {
        showLoadingMessages(message);
    }

    public void showLoadingMessages(final String... messages)
    {
        // The flag is set at once while visibility changes later on the handler, so a second call
        // during loading returns early and its messages are not shown.
        if (loading)
            return;
        loading = true;
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Null or empty messages keep whatever text the indicator already had.
                if (loadView != null && messages != null && messages.length > 0)
                {
                    loadView.setData(messages);
                }
                if (loadView != null)
                    loadView.restartFlipping();
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideLoading()
    {
        if (loading)
        {
            loading = false;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    loadingLayout.setVisibility(View.INVISIBLE);
                    if (loadView != null)
                        loadView.pauseFlipping();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While loading, every key, including Back, is consumed.
        return loading?true:super.onKeyDown(keyCode, event);
    }
    
	public Handler getHandler()
	{
		return handler;
	}

	public KxActModel getActModel()
	{
		return actModel;
	}

	public void onDownloadStart(DownloadInfo db)
	{
	}

	public void onDownloadFinish(DownloadInfo db)
	{
	}

    public void onImageLoaded(String load_flag) {}
	public void onStringEvent(String key)
	{
	}

	public void onQueryResult(QueryResponse response)
	{
	}

	/**
	 * 创建ActModel对象，此函数将在onCreate方法中调用，请在子类重写这个方法，并返回一个KxActModel对象
	 */
	protected KxActModel createActModel()
	{
		return null;
	}

	/**
	 * 当Activity初始化创建完毕时，此函数会被调用，同时回传一个初始化完毕的ActModel对象 <br>
	 * 如果多个Activity共用一个ActModel，那么此事件会被调用<b>多次</b>
	 * 
	 * @param model
	 *            初始化完毕的ActModel
	 */
	public void onActModelReady(KxActModel model)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Created before the model is attached, because notifyActivityAttached posts to it.
		handler = new Handler();

		// 注册自毁接收器
		IntentFilter iFilter = new IntentFilter("KxApplication.KillSelf");
		// Any kill broadcast finishes this activity.
		registerReceiver(finishReceiver, iFilter);

		// 初始化事件处理中心 ActModel
		Application app = this.getApplication();
		if (app != null)
		{
			if (app instanceof KxApplication)
			{
				application = (KxApplication) app;
			}
		}
		if (application == null)
		{
			try
			{
				throw new KxException("\u8bf7\u4e3a\u5e94\u7528\u8bbe\u7f6e\u4e00\u4e2a\u4eceKxApplication\u7ee7\u627f\u6765\u7684Application");
			}
			catch (KxException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// 尝试从Application 中获取ActModel 对象，如不能，则新建一个ActModel
			KxActModel mb = application.getActModel(getComponentName().getClassName());
			// Keyed by class name, so all instances of one activity class share a model until the
			// cache evicts it.
			if (mb == null)
			{
				// 创建一个ActModel对象
				initActModel(application);
				// 将ActModel缓存起来，以备以后的复用
				application.cacheActModel(getComponentName().getClassName(), actModel);

			}
			else
			{
				// 直接使用缓存中的ActModel对象
				actModel = mb;
			}
			// Attach comes before notify, since notifyActivityAttached posts only when an activity
			// is set.
			actModel.attachActivity(this);
			actModel.notifyActivityAttached();
		}
		
		// Enables swipe-back from the left edge only.
		this.getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (actModel != null)
		{
			actModel.onActivityResume();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (actModel != null)
		{
			actModel.onActivityPause();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(finishReceiver);
		if (actModel != null)
		{
			// Detach clears the model's reference only if it still points at this instance.
			actModel.detachActivity(this);
		}
	}

	/**
	 * 执行下载任务，交由ActModel处理
	 * 
	 * @param info
	 */
	protected void addDownloadTask(DownloadInfo info)
	{
		if (actModel!=null)
		{
			actModel.addDownloadTask(info);
		}
	}
}
