/*
 * Builds the flight-search page. It inflates its layout and wires the city, date, swap, deals and
 * search controls; each click either opens a picker or list activity with the current inputs, or
 * logs analytics events. City and date pickers are started with plain startActivity, so their
 * choices reach this view only through setCities and setCheckDate called from outside. Bottom
 * banners come from a remote config parameter and are kept in bannerList across loadBottomBanners
 * calls. As a TrackedPage it records page entry and refreshes the deals notice in onResume and
 * records exit in onPause, while flight-list callbacks are relayed to the SearchListener.
 */
package com.quavitia.apps.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.plane.PlaneFlightListModel;
import com.quavitia.model.plane.bean.BannerImage;
import com.quavitia.model.plane.bean.CardExpiry;
import com.quavitia.model.plane.bean.PlaneFlightInfo;
import com.quavitia.model.plane.bean.PlaneTicketInfo;
import com.quavitia.plane.PlaneDisActivity;
import com.quavitia.plane.PlaneFlightListActivity2;
import com.quavitia.plane.PlaneSelectCityActivity;
import com.quavitia.plane.PlaneSelectDateActivity;
import com.quavitia.plane.PlaneWebViewActivity;
import com.quavitia.plane.view.PlaneBannersView;
import com.quavitia.plane.view.PlaneCitiesSelectorView;
import com.quavitia.plane.view.PlaneDateInputView;
import com.quavitia.plane2.bean.FavourNotification;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.controller.FavourNotificationController;
import com.quavitia.plane2.ui.activity.PlaneFlightListActivity;
import com.quavitia.plane2.ui.activity.view.FavourNotifyView;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class PlaneMainSearchView extends FrameLayout implements TrackedPage, PlaneFlightListModel.FlightListListener, PlaneBannersView.OnBannerItemClickListener {

	private View rootView;

	private KxTitleView titleView;

	private PlaneCitiesSelectorView cityInput;

	private PlaneDateInputView dateInput;

	/**
	 * Receives the relayed onFlightsLoaded and onLoadFailed outcomes; while null, those outcomes
	 * are only handled locally.
	 */
	private SearchListener searchListener;

	private PlaneBannersView bannerView;
	
	/**
	 * The flight-list source that refresh cancels; refresh acts only while this is non-null.
	 */
	private PlaneFlightListModel presenter;

	/**
	 * Entries persist across loadBottomBanners calls, so a banner seen again reuses its stored
	 * instance and download state instead of starting over.
	 */
	private ArrayList<BannerImage> bannerList = new ArrayList<BannerImage>();

	private FavourNotifyView favourNotifyView;

	/**
	 * Calls setCities with the inputs' current depart and arrive, then passes the click to the
	 * listener set through setOnSwapClickListener, if any, before logging analytics.
	 */
	private OnClickListener swapClickListener = new OnClickListener() {
		public void onClick(View v) {
			setCities(cityInput.getDepart(), cityInput.getArrive());
			if (externalSwapListener != null) {
				externalSwapListener.onClick(v);
			}
			// 友盟交换城市
			MobclickAgent.onEvent(getContext(), "home_cityswitch_click");
			AnalystManager.trackPage("jipiao.bookflight",
					"search_flightsearch_flight");
		}
	};
	private OnClickListener departClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), PlaneSelectCityActivity.class);
			intent.putExtra("title", "选择出发城市");
			// Tag 1 marks this as the departure choice; arriveClickListener starts the same picker
			// with tag 2.
			intent.putExtra("result_tag", 1);
			intent.putExtra("select_city", cityInput.getDepart());
			getContext().startActivity(intent);

			// 统计出发城市
			MobclickAgent.onEvent(getContext(), "home_startcity_click");

			AnalystManager.trackPage("jipiao.bookflight",
					"click_flightsearch_fromcity");
		}

	};
	private OnClickListener arriveClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), PlaneSelectCityActivity.class);
			intent.putExtra("title", "选择到达城市");
			intent.putExtra("result_tag", 2);
			intent.putExtra("select_city", cityInput.getArrive());
			getContext().startActivity(intent);

			// 统计目的地城市
			MobclickAgent.onEvent(getContext(), "home_endcity_click");
			AnalystManager
					.trackPage("jipiao.bookflight", "click_flightsearch_tocity");
		}

	};
	private OnClickListener dateClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), PlaneSelectDateActivity.class);
			intent.putExtra("PlaneSelectDateActivity.SelectedFlag", 1);
			// Both cities are sent as PlaneCity2 objects built by city(), so the date picker gets
			// codes along with the names.
			intent.putExtra("PlaneSelectDateActivity.SelectedDate", dateInput.getDateByString());
			intent.putExtra("PlaneSelectDateActivity.SelectedArrive", city(cityInput.getArrive()));
			intent.putExtra("PlaneSelectDateActivity.SelectedDepart", city(cityInput.getDepart()));
			getContext().startActivity(intent);

			// 统计选择出发日期
			MobclickAgent.onEvent(getContext(), "home_calendar_click");
			AnalystManager.trackPage("jipiao.bookflight", "click_date");
		}
	};

	private OnClickListener favourClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The deals button in the title bar opens the discount activity with no extras.
			Intent intent = new Intent(getContext(), PlaneDisActivity.class);
			getContext().startActivity(intent);
			
			// 页面统计
			AnalystManager.trackPage("jipiao.bookflight", "jipiao.bookflight.onsale");
		}

	};
	
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the plane2 flight list directly with date, depart and arrive extras; this path
			// goes through neither presenter nor SearchListener.
			Intent intent = new Intent(getContext(), PlaneFlightListActivity.class);
			int[] date = dateInput.getDate();
			// date[1] is already one-based; month and day are zero-padded to two digits. For
			// example, {y, 1, 5} gives "y-01-05".
			String datestr = date[0]
					+ "-"
					+ (date[1] < 10 ? ("0" + date[1]) : date[1])
					+ "-"
					+ (date[2] < 10 ? ("0" + date[2]) : date[2]);
			Log.d("devuser", "datestr:"+datestr);
			intent.putExtra("date", datestr);
			intent.putExtra("arrive", city(cityInput.getArrive()));
			intent.putExtra("depart", city(cityInput.getDepart()));
		
			getContext().startActivity(intent);
		}
	};

	/** The city of this name with its code, as the date picker and the flight list read it. */
	private static PlaneCity2 city(String name) {
		PlaneCity2 city = new PlaneCity2();
		city.setNameThenQueryCode(name);
		return city;
	}

	/**
	 * Only the Context constructor exists, so this view is built in code and cannot be inflated
	 * from XML with attributes.
	 */
	public PlaneMainSearchView(Context context) {
		super(context);

		initViews(context);
	}

	public void setPlaneMainSearchViewListener(SearchListener listener) {
		searchListener = listener;
	}
	private void initViews(Context context) {
		// Its own layout: fragment_plane_main_search is plane2's search fragment, whose city input
		// is plane2's PlaneCitiesInputView, not the PlaneCitiesSelectorView cast to below.
		rootView = LayoutInflater.from(context).inflate(
				R.layout.view_plane_main_search, null);
		// Inflated with no parent, so the root's layout_* attributes are dropped and addView gives
		// it FrameLayout's default params.
		addView(rootView);
		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setTitle("机票搜索");
		// The title bar's second right button becomes the deals entry: white 15-size text on
		// btn_select, handled by favourClickListener.
		titleView.setRightButton2Text("特价机票");
		titleView.setRightButton2TextSize(15);
		titleView.setRightButton2TextColor(0xffffffff);
		titleView.setRightButton2BackgroundResource(R.drawable.btn_select);
		titleView.setRightButton2OnClickListener(favourClickListener);

		cityInput = (PlaneCitiesSelectorView) findViewById(R.id.input_cities);
		cityInput.setDepartClickListener(departClickListener);
		cityInput.setArriveClickListener(arriveClickListener);
		cityInput.setOnSwapClickListener(swapClickListener);

		// Its visibility is set only by getFavourNotify.
		favourNotifyView = (FavourNotifyView) findViewById(R.id.mypromo_notify);
		
		dateInput = (PlaneDateInputView) findViewById(R.id.input_date);
		dateInput.setDateClickListener(dateClickListener);
		bannerView = (PlaneBannersView) findViewById(R.id.banner);
		bannerView.setOnBannerItemClickListener(this);
		// Starts empty; later banner loads only add to this list or reuse its entries.
		bannerList.clear();
		
		Button searchBtn = (Button) findViewById(R.id.search_button);
		searchBtn.setOnClickListener(searchClickListener);
		
		
	}

	/**
	 * The title styling setters do nothing while titleView is null.
	 */
	public void setTitleBackgroundColor(int bgColor) {
		if (titleView != null) {
			titleView.setBackgroundColor(bgColor);
		}
	}
	public void setTitlesetBottomLineColor(int bgColor) {
		if (titleView != null) {
			titleView.setBottomLineColor(bgColor);
		}
	}
	
	public void setTitleColor(int titleColor) {
		if (titleView != null) {
			titleView.setTitleTextColor(titleColor);
		}
	}

	
	public void setTitle(CharSequence title) {
		if (titleView != null) {
			titleView.setTitle(title);
		}
	}

	/**
	 * Writes both cities into the input; swapClickListener calls this as well as outside callers.
	 */
	public void setCities(String depart, String arrive) {
		cityInput.setDepart(depart);
		cityInput.setArrive(arrive);
	}

	public String getDepart() {
		return cityInput.getDepart();
	}

	public String getArrive() {
		return cityInput.getArrive();
	}

	/**
	 * A later call replaces the earlier listener; swapClickListener invokes it after setCities.
	 */
	public void setOnSwapClickListener(OnClickListener l) {
		externalSwapListener = l;
	}

	/**
	 * The search and date buttons read this date back through dateInput.
	 */
	public void setCheckDate(Calendar calendar) {
		dateInput.setDate(calendar);
	}

	/**
	 * Reads config parameter bottom_banner_new4.4.3 as a flat JSON array, turns each group of
	 * entries into a banner and hands the list to bannerView. A null kxActModel means no images
	 * are requested; dir is stored on every banner built. A JSONException skips updateBanners, so
	 * the banners shown before stay.
	 */
	public void loadBottomBanners(KxActModel kxActModel, String dir) {
		try {
			String jsonstr;
			jsonstr = MobclickAgent.getConfigParams(getContext(),"bottom_banner_new4.4.3");
            JSONArray jsonArray = new JSONArray(jsonstr);
            boolean showBottomBanners = false;
            if (jsonArray != null) {
                // each banner takes four consecutive entries: key, image, title, link
                showBottomBanners = jsonArray.length()>=4;
            	for (int i=0; i<jsonArray.length(); i=i+4) {
            		int linkIndex = i+3;
            		int titleIndex = i+2;
            		int imgIndex = i+1;
            		// A group is used once its title exists; a missing link reads as an empty
            		// string from optString. With 7 entries, i=0 gives a full banner and i=4 gives
            		// one with an empty link; with 6 entries, the group at 4 is skipped.
            		if (titleIndex < jsonArray.length()) {
	            		BannerImage banner = new BannerImage();
	            		banner.setKey(jsonArray.optString(i));
	            		banner.setImageUrl(jsonArray.optString(imgIndex));
	            		banner.setTitle(jsonArray.optString(titleIndex));
	            		banner.setLink(jsonArray.optString(linkIndex));
	            		banner.setDirectory(dir);
	            		// Lookup relies on BannerImage's equals; on a match the stored instance is
	            		// kept so its bitmap and cache state carry over, and the new copy is
	            		// dropped.
	            		int ix = bannerList.indexOf(banner);
						if (ix == -1) {
							bannerList.add(banner);
						} else {
							banner = bannerList.get(ix);
						}
						// Only banners without a live bitmap get this listener, and of those only
						// uncached ones are queued for download.
						if (kxActModel!=null && (banner.getBitmapRef()==null || banner.getBitmapRef().get() == null)) { // 显示出图片
							kxActModel.setDownloadListener(banner);
							if (!banner.isCached()) {
							    kxActModel.addDownloadTask(banner);
							}
						}
            		}
            	}
            } 
            if (bannerView != null) { 
            	bannerView.updateBanners(showBottomBanners, bannerList);
            }
            
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBannerItemClick(BannerImage banner) {

		if (banner != null && !StringUtils.isEmpty(banner.getTitle2())) {

			Intent intent = new Intent(getContext(), PlaneWebViewActivity.class);
			intent.putExtra("title", banner.getKey());
			intent.putExtra("h5url", banner.getTitle2());
			// 点击Banner的标识
			intent.putExtra("Tag", 1);
			getContext().startActivity(intent);

			MobclickAgent.onEvent(getContext(), "home_bottom_banner_click",
					banner.getLink());
			AnalystManager.trackPage("jipiao.bookflight", "click_banner");
		}

	}
	
	/**
	 * Cancels pending flight-list loading on presenter; with a null presenter nothing happens.
	 */
	public void refresh(){
		if(presenter!=null) {
			presenter.cancelFlightList();
		}
	}
	

	@Override
	public void onFlightListError() {
		
	}

	@Override
	public void onFlightsLoaded(String respCode,
			ArrayList<PlaneFlightInfo> flightInfoList) {
		// SearchListener hears every result first; then code 10000 opens PlaneFlightListActivity2
		// with atonce false, and any other code only logs a no-data event.
		if (searchListener != null) {
			searchListener.onSearchResult(respCode, flightInfoList);
		}
		if ("10000".equals(respCode)) {
			Intent intent = new Intent(getContext(), PlaneFlightListActivity2.class);
			intent.putExtra("atonce", false);
			getContext().startActivity(intent);
		} else {
			// 无数据
			MobclickAgent.onEvent(getContext(), "home_search_nodata_count");
		}
	}

	@Override
	public void onOtaError() {
		
	}

	@Override
	public void onOtaLoaded(String respCode,
			ArrayList<PlaneTicketInfo> lowestTicketList) {
		
	}

	@Override
	public void onPriceCalendarLoaded(String respCode,
			ArrayList<CardExpiry> goCalendarList,
			ArrayList<CardExpiry> backCalendarList) {
		
	}

	@Override
	public void onLoadFailed() {
		// Load failures go only to SearchListener; nothing is shown by this view.
		if (searchListener != null) {
			searchListener.onSearchFailed();
		}
	}

	@Override
	public void onResume() {
		// Paired with onPause's validatePageExit for the same page key; the deals notice is also
		// refreshed on each resume.
		AnalystManager.validatePageEntry(getContext(), "jipiao.bookflight");
		// 统计机票
		MobclickAgent.onEvent(getContext(), "home_flight");
		getFavourNotify();
	}
	
	/**
	 * Creates a new controller on each call. The view shows what fetchNotification returns now and
	 * also registers a listener that updates it later; a null notification hides the view in both
	 * paths.
	 */
	private void getFavourNotify() {
		FavourNotificationController favourController = new FavourNotificationController(getContext(), null);
		favourController.setListener(new FavourNotificationController.FavourNotificationListener() {
			
			@Override
			public void onNotificationReceived(FavourNotification favourNotify) {
				if (favourNotify != null) {
					favourNotifyView.setVisibility(View.VISIBLE);
					favourNotifyView.setContent(favourNotify);
				} else {
					favourNotifyView.setVisibility(View.GONE);
				}
			}
		});
		FavourNotification favourNotify = favourController.fetchNotification();
		if (favourNotify != null) {
			favourNotifyView.setVisibility(View.VISIBLE);
			favourNotifyView.setContent(favourNotify);
		} else {
			favourNotifyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPause() {
		AnalystManager.validatePageExit(getContext(), "jipiao.bookflight");
	}

	/**
	 * Set by setOnSwapClickListener; while null, a swap click only runs setCities and logs.
	 */
	private View.OnClickListener externalSwapListener;


	/**
	 * Implemented by the host to hear flight-list outcomes relayed from onFlightsLoaded and
	 * onLoadFailed.
	 */
	public interface SearchListener {
		void onSearchResult(String respCode, ArrayList<PlaneFlightInfo> flightInfoList);
		
		void onSearchFailed();
	}
}
