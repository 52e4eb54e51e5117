/*
 * Base application that holds a static LRU cache of activity models by tag, a map of shared extras
 * and a kill broadcast for all KxActivity instances. The cache is created in onCreate, so the
 * static accessors work only after the application has been created.
 */
package com.quavitia.core;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 标准的Application类
 */
public abstract class KxApplication extends Application
{

	/**
	 * 获取当前应用的渠道名称
	 */
	public abstract String getChannelId();

	/**
	 * 获取当前应用中默认的包标识
	 */
	public abstract String getPackageTag();

	/**
	 * Static, so shared by the whole process; it holds at most 200 models, counting each entry as
	 * one, and drops the least recently used beyond that.
	 */
	protected static LruCache<String, KxActModel> actModelCache;

	private Map<String, Object> extras = new HashMap<String, Object>();

	public void putExtra(String key, Object object)
	{
		extras.put(key, object);
	}

	public Object getExtra(String key)
	{
		return extras.get(key);
	}

	public void removeExtra(String key)
	{
		extras.remove(key);
	}

	/**
	 * 存入一个ActModel对象，其中请确保key的唯一性
	 * 
	 * @param tag
	 * @param mb
	 */
	public static void cacheActModel(String tag, KxActModel mb)
	{
		// A second model stored under the same tag replaces the first.
		actModelCache.put(tag, mb);
	}

	/**
	 * 根据Tag获取一个ActModel对象
	 * 
	 * @param tag
	 */
	public static KxActModel getActModel(String tag)
	{
		return actModelCache.get(tag);
	}

	/**
	 * 根据Class获取一个ActModel列表
	 * 
	 * @param cls
	 */
	public static ArrayList<KxActModel> getActModelsByClass(Class<? extends KxActModel> cls)
	{
		ArrayList<KxActModel> actArr = new ArrayList<KxActModel>();
		// snapshot() iterates a copy; the exact-class check leaves out subclasses of cls.
		for (KxActModel mb : actModelCache.snapshot().values())
		{
			if (mb.getClass().equals(cls))
			{
				actArr.add(mb);
			}
		}
		return actArr;
	}

	/**
	 * 向所有的Activity发送自毁事件广播，请在退出程序的时候执行此操作。
	 */
	public void sendKillSelfBroadcast()
	{
		// This action string matches the filter every KxActivity registers in onCreate, so all
		// live activities finish.
		sendBroadcast(new Intent("KxApplication.KillSelf"));
	}

	/**
	 * 此事件在Application创建的时候被调用，请在子类重写 创建应用程序初始化配置
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		// The capacity is a count of entries, not memory size.
		actModelCache = new LruCache<String, KxActModel>(200);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}

}
