/*
 * Application object that records main-thread handles in static fields when created, keeps a
 * static instance for getInstance, and creates empty booking state (orders, passengers, contacts,
 * search parameters) that screens read and replace through its accessors. It registers itself on
 * the default EventBus so that onEventMainThread reacts to EventInfo events. Module and metadata
 * setup is completed only in the main process. Storage paths come from the StorageModule through
 * getChannelId and getPackageTag, which getDbPath and getImagePath forward to.
 */
package com.quavitia.plane2.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.quavitia.FingerprintManagerProvider;
import com.quavitia.core.KxApplication;
import com.quavitia.core.util.Logs;
import com.quavitia.framework.app.AppConfig;
import com.quavitia.framework.app.AppContext;
import com.quavitia.framework.eventbus.EventInfo;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.model.ForceUpdateQueryAction;
import com.quavitia.model.plane.bean.Contact;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.model.plane.bean.PlaneOrder3;
import com.quavitia.model.plane.bean.PlanePassenger;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.module.StorageModule;
import com.quavitia.dalritec.plane.R;
import com.meituan.android.common.welmedex.WelmeDex;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@SuppressLint("SdCardPath")
public class MainApplication extends KxApplication {

	private static MainApplication instance;

    /** 主线程ID */
    private static int mainThreadId = -1;
    /** 主线程 */
    private static Thread mainThread;
    /** 主线程Handler */
    private static Handler mainHandler;
    /** 主线程Looper */
    private static Looper mainLooper;

	// 航班订票信息
	private ArrayList<PlaneOrder3> orderList;
	private ArrayList<PlanePassenger> passengers;
	private ArrayList<Contact> contacts;

	private PlaneOrder searchParams;
	private ForceUpdateQueryAction planeDataManager;

	public static int pendingState = -1;

	@Override
	public void onCreate() {
		super.onCreate();

		WelmeDex.init(this);
		Logs.init(this);
		
		
		// onCreate runs on the main thread, so these captures refer to it, including the
		// no-argument Handler, which binds to the current thread's looper.
		mainThreadId = Process.myTid();
		mainThread = Thread.currentThread();
		mainHandler = new Handler();
		mainLooper = this.getMainLooper();

		instance = this;

		this.setTheme(R.style.AppTheme);

		// 初始化机票预订信息对象
		orderList = new ArrayList<PlaneOrder3>();
		passengers = new ArrayList<PlanePassenger>();
		contacts = new ArrayList<Contact>();
		searchParams = new PlaneOrder();

		AppConfig.loadMetaBundle(this);
		FingerprintManagerProvider.init(this);

		// With this EventBus, the method named onEventMainThread is called on the main thread for
		// each posted EventInfo.
		EventBus.getDefault().register(this);

		planeDataManager = new ForceUpdateQueryAction(this);

		// Metadata, modules and the AppContext link are set up only in the main process; the app's
		// other processes skip them.
		if (AppConfig.isMainProcess(getApplicationContext())) {
			AppConfig.loadMetaData(this);

			ModuleRegistry.initModules(getApplicationContext());
			AppContext.getInstance().setApplication(this);
		}

	}

	/**
	 * Event code -3 shows the no-network toast. For every non-null event, whatever its code, the
	 * current activity's loading indicator is hidden if there is a current activity.
	 */
	public void onEventMainThread(EventInfo eventInfo) {
		if (eventInfo != null) {
			switch (eventInfo.eventCode) {
			case -3:
				Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
			if (AppContextUtils.getCurrentActivity() != null) {
				AppContextUtils.getCurrentActivity().hideLoading();
			}
		}
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public void refreshData() {
		planeDataManager.requestForceUpdate();
	}

	@Override
	@SuppressLint("SdCardPath")
	public String getChannelId() {
		// Relies on the modules registered by ModuleRegistry.initModules, which onCreate runs only
		// in the main process.
		return ModuleRegistry
				.getModule(StorageModule.class)
				.getFilesDir();
	}

	
	@Override
	@SuppressLint("SdCardPath")
	public String getPackageTag() {
		return ModuleRegistry
				.getModule(StorageModule.class)
				.getImageDir();

	}

	public ArrayList<PlaneOrder3> getOrderList() {
		return orderList;
	}

	public void setOrderList(ArrayList<PlaneOrder3> orderList) {
		// Stores the caller's list itself, so later changes to that list show through
		// getOrderList.
		this.orderList = orderList;
	}

	public ArrayList<PlanePassenger> getPassengers() {
		return passengers;
	}

	/**
	 * Replaces the passenger list and, when sendResultNotify is true, sends a broadcast with
	 * action "UP" to announce the change.
	 */
	public void setPassengers(ArrayList<PlanePassenger> passengers, boolean sendResultNotify) {
		this.passengers = passengers;
		if (sendResultNotify) {
			sendBroadcast(new Intent("UP"));
		}
	}

	public ArrayList<Contact> getContacts() {
		return contacts;
	}

	/**
	 * Same contract as setPassengers, but the broadcast action is "UC".
	 */
	public void setContacts(ArrayList<Contact> contacts, boolean sendResultNotify) {
		this.contacts = contacts;
		if (sendResultNotify) {
			sendBroadcast(new Intent("UC"));
		}
	}

	public PlaneOrder getSearchParams() {
		return searchParams;
	}

	public void setSearchParams(PlaneOrder searchParams) {
		this.searchParams = searchParams;
	}

	/**
	 * Assigns a fresh PlaneOrder rather than clearing the old one, so code still holding the
	 * previous object keeps its values.
	 */
	public void resetSearchParams() {
		searchParams = new PlaneOrder();
	}

	/** The current order: the search parameters object. */
	public PlaneOrder getOrder() {
		return getSearchParams();
	}

	/** Directory of the app's databases: the storage module's files directory. */
	public String getDbPath() {
		return getChannelId();
	}

	/** Directory of cached images and push message files: the storage module's image directory. */
	public String getImagePath() {
		return getPackageTag();
	}
}
