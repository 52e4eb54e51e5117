/*
 * Drives the search tab: two input panels (one-way search and the tao panel) switched by tab
 * buttons, a cached ad image, bottom banners and a history button. Cities typed or swapped in
 * either panel are written to the SEARCH_INPUT_DATA preferences, which fill the panels again on
 * the next construction. The hosting screen supplies the search, swap and city/date click
 * listeners through the setters; the nested listeners update the stored values and then forward to
 * those hosts. checkAdViewShow reads an online config entry to decide whether the ad shows and to
 * queue its image download.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.AppUtils;
import unnamed.EventLogger;
import unnamed.ImageAttachmentList;
import unnamed.ImageDownloadTask;
import unnamed.SearchHistoryDatabase;
import android.view.MotionEvent;
import com.quavitia.dalritec.plane.WebViewActivity;

public class TabContentSearchView extends RelativeLayout {

	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private Button historyButton;
	private Button searchTabButton;
	private Button taoTabButton;
	private TabSelectorView tabSelector;
	private TabSearchInputView searchInput;
	private TabTaoInputView taoInput;
	private BannersView bannersView;
	/**
	 * -1 means no panel is shown yet, so the first switchTab(0, false) always applies; afterwards
	 * it is 0 for the search panel and 1 for the tao panel.
	 */
	private int currentTab = -1;
	
	/**
	 * These four hold the host's listeners. The listeners attached to the buttons below forward to
	 * them, choosing by the current tab or after persisting the swapped cities.
	 */
	private View.OnClickListener searchClickListener;
	private View.OnClickListener taoSearchClickListener;
	private View.OnClickListener swapClickListener;
	private View.OnClickListener taoSwapClickListener;
	private RelativeLayout adLayout;
	private Button adButton;
	/**
	 * Set by checkAdViewShow from the config's page_url; the ad click does nothing while it is
	 * null or empty.
	 */
	private String adPageUrl;

	
	private View.OnTouchListener tabTouchListener = new TabTouchListener(this);

	private View.OnClickListener searchSwapListener = new SearchSwapClickListener(this);
	private View.OnClickListener taoSwapListener = new TaoSwapClickListener(this);
	private View.OnClickListener searchButtonListener = new SearchButtonClickListener(this);
	private View.OnClickListener dateClickListener = new SearchDateClickListener(this);
	private View.OnClickListener adClickListener = new AdClickListener(this);

	public TabContentSearchView(Context context) {
		super(context);
		initView(context);
	}

	public TabContentSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public TabContentSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {

		this.context = context;

		// The editor is created once and reused by every setter, each of which commits right after
		// its put.
		preferences = this.context.getSharedPreferences("SEARCH_INPUT_DATA", Context.MODE_PRIVATE);
		if (preferences != null) {
			preferencesEditor = preferences.edit();
		}

		View view = LayoutInflater.from(context).inflate(R.layout.tab_content_search, null);
		addView(view);
		
		adLayout = (RelativeLayout)view.findViewById(R.id.ad_layout);
		adButton = (Button)view.findViewById(R.id.ad_button);
		adButton.setOnClickListener(adClickListener);
		
		bannersView = (BannersView) view.findViewById(R.id.bottom_banners);
		// The banners refresh once now and once more 5000 ms later through the timer task below;
		// the Timer is not kept, so it cannot be cancelled from here.
		updateBottomBanners();
		
		new Timer().schedule(new BannerRefreshTimerTask(this), 5000L);

		searchTabButton = (Button) view.findViewById(R.id.search_1);
		taoTabButton = (Button) view.findViewById(R.id.tao_1);
		searchTabButton.setOnTouchListener(tabTouchListener);
		taoTabButton.setOnTouchListener(tabTouchListener);

		tabSelector = (TabSelectorView) view.findViewById(R.id.selector);
		
		Button dateButton = (Button) view.findViewById(R.id.date_button);
		dateButton.setOnClickListener(dateClickListener);

		historyButton = (Button) view.findViewById(R.id.history_button);
		updateSearchHistoryVisibility();

		Button searchButton1 = (Button) view.findViewById(R.id.search_button1);
		searchButton1.setOnClickListener(searchButtonListener);

		Button searchButton2 = (Button) view.findViewById(R.id.search_button2);
		searchButton2.setOnClickListener(searchButtonListener);

		searchInput = (TabSearchInputView) view.findViewById(R.id.search_view);
		taoInput = (TabTaoInputView) view.findViewById(R.id.tao_view);

		searchInput.setSwapClickListener(searchSwapListener);
		taoInput.setSwapClickListener(taoSwapListener);
		
		// Saved cities fill both panels; first use falls back to the two default cities.
		if (preferences != null) {
			searchInput.setDepart(preferences.getString("SEARCH_DEPART", "北京"));
			searchInput.setArrive(preferences.getString("SEARCH_ARRIVE", "上海"));
			taoInput.setDepart(preferences.getString("TAO_DEPART", "北京"));
			taoInput.setArrive(preferences.getString("TAO_ARRIVE", "上海"));
		}

		switchTab(0, false);
	}

	/**
	 * When the host is MainActivity, its startNextActivity is used; any other context starts the
	 * intent directly.
	 */
	private void startActivityIntent(Intent intent) {
		if (context instanceof MainActivity) {
			((MainActivity) context).startNextActivity(intent);
		} else {
			context.startActivity(intent);
		}
	}
	
	/**
	 * Same routing as startActivityIntent, but through MainActivity's startInputActivity.
	 */
	private void startInputActivity(Intent intent) {
		if (context instanceof MainActivity) {
			((MainActivity) context).startInputActivity(intent);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * Expects year-month-day separated by dashes, with a 1-based month. Only a date before today's
	 * midnight is replaced, by today's date written without zero padding. A string that does not
	 * split into three parts, or has a non-numeric part, is returned unchanged.
	 */
	private String normalizeDate(String date) {
		
		String[] dates = date.split("-");
		if (dates.length == 3) {
			try {
				// 1. Input date
				int year = Integer.parseInt(dates[0]);
				// Calendar months are 0-based, so a month field of 3 becomes Calendar month 2.
				int month = Integer.parseInt(dates[1]) - 1;
				int day = Integer.parseInt(dates[2]);
				Calendar inputDate = Calendar.getInstance();
				inputDate.set(year, month, day, 0, 0, 0);
				// Both calendars are cut to midnight so the comparison is by day: a date equal to
				// today gives an interval of 0 and is kept.
				inputDate.set(Calendar.MILLISECOND, 0);
				// 2. Now date
				Calendar nowDate = Calendar.getInstance();
				nowDate.set(Calendar.HOUR_OF_DAY, 0);
				nowDate.set(Calendar.MINUTE, 0);
				nowDate.set(Calendar.SECOND, 0);
				nowDate.set(Calendar.MILLISECOND, 0);
				// Interval
				long interval = inputDate.getTimeInMillis() - nowDate.getTimeInMillis();
				if (interval < 0) {
					date = nowDate.get(Calendar.YEAR) + "-" + (nowDate.get(Calendar.MONTH) + 1) + "-" + nowDate.get(Calendar.DAY_OF_MONTH);
				}
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		}
		
		return date;
	}

	private void switchTab(int which, boolean animate) {
		// Switching to the panel already shown does nothing, so no repeat animation or event log
		// happens; an index other than 0 or 1 is ignored.
		if (currentTab != which) {
			switch (which) {
			case 0:
				currentTab = which;
				searchTabButton.setTextColor(getResources().getColor(R.color.tab_button_select_color));
				taoTabButton.setTextColor(getResources().getColor(R.color.tab_button_normal_color));
				searchInput.show(animate);
				taoInput.hide(animate);
				tabSelector.showLeft();
				if (AppUtils.eventLogEnabled) {
					EventLogger.log(getContext(), "A", "A1");
				}
				break;
			case 1:
				currentTab = which;
				searchTabButton.setTextColor(getResources().getColor(R.color.tab_button_normal_color));
				taoTabButton.setTextColor(getResources().getColor(R.color.tab_button_select_color));
				searchInput.hide(animate);
				taoInput.show(animate);
				tabSelector.showRight();
				if (AppUtils.eventLogEnabled) {
					EventLogger.log(getContext(), "A", "A8");
				}
				break;
			default:
				break;
			}
		}
	}

	public void checkAdViewShow(){
		SharedPreferences adShowed = null;	
		adShowed = context.getSharedPreferences("AdShowed", Context.MODE_PRIVATE);
		MobclickAgent.updateOnlineConfig(context);
		// The ad stays hidden unless the config switch is on and a cached image decodes.
		adLayout.setVisibility(View.GONE);
		String TitleAdResult = MobclickAgent.getConfigParams(context, "activity40");
		if (AppUtils.debugLog) Log.i("TabContentSearchView", "TitleAdResult = " + TitleAdResult+" ----------------------------------");
		// The config value must be non-empty and JSON before parsing; a JSONException or a missing
		// image_url or page_url leaves the ad hidden.
		if(!AppUtils.isEmpty(TitleAdResult)&&AppUtils.isJsonString(TitleAdResult)){
			try {
				JSONTokener tokener = null;				
				tokener = new JSONTokener(TitleAdResult);
				JSONObject jsonObject  = null;
				jsonObject = (JSONObject)tokener.nextValue();
				if(jsonObject != null){
					String AD_IMAGE_URL = null;
					String AD_IMAGE_NAME = null;
					boolean isTitleAdShow = jsonObject.optBoolean("on");
					if(isTitleAdShow){
												
						AD_IMAGE_URL = jsonObject.getString("image_url");
						// The image is stored in the cache directory under the MD5 of its URL, so
						// a new URL gives a new file name.
						AD_IMAGE_NAME = AppUtils.MD5(AD_IMAGE_URL);
						adPageUrl = jsonObject.getString("page_url");
						String AdShowedImageName = adShowed.getString("AD_IMAGE_NAME", "");
						// The file shown is the one named in the AdShowed preferences, which can
						// be an earlier image than the current URL names.
						Bitmap adBitmap = BitmapFactory.decodeFile(AppUtils.getCachePath()+"/"+AdShowedImageName);
						if(adBitmap != null){
							adButton.setBackgroundDrawable(new BitmapDrawable(adBitmap));	
							adLayout.setVisibility(View.VISIBLE);
						}	
						
						if (AppUtils.debugLog) Log.i("TabContentSearchView", "AD_IMAGE_URL = " + AD_IMAGE_URL +" ----------------------------------");						
						if (AppUtils.debugLog) Log.i("TabContentSearchView", "AD_PAGE_URL = " + adPageUrl +" ----------------------------------");
						// Download the ad image again when it changed or the cached file is unusable
						if(!AdShowedImageName.equals(AD_IMAGE_NAME)||adBitmap == null){
							ImageAttachmentList imageAttachmentList = new ImageAttachmentList(context);
							ImageDownloadTask imageDownloadTask = new ImageDownloadTask();
							imageDownloadTask.silent = false;
							imageDownloadTask.flag = "TITLEADDOWNIMAGE_FLAG";
							imageDownloadTask.fileName = AD_IMAGE_NAME;
							imageDownloadTask.savePath = AppUtils.getCachePath();
							imageDownloadTask.url = AD_IMAGE_URL;
							imageAttachmentList.appendImage(imageDownloadTask);
							
							// The new name is saved as soon as the download is queued, so the next
							// call looks for that file.
							adShowed.edit().putString("AD_IMAGE_NAME", AD_IMAGE_NAME).commit();
						}
					}
				}				 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}
	
	public String getSearchArrive() {
		return searchInput.getArrive();
	}

	public String getSearchDate() {
		return searchInput.getDate();
	}

	/**
	 * Returns year, 0-based month and day. On a malformed date the result keeps zeros: all three
	 * if the split fails, and any fields not yet parsed if one is non-numeric.
	 */
	public int[] getSearchDateYearMonthDay() {
		int[] result = new int[3];
		String date = searchInput.getDate();
		String[] dates = date.split("-");
		if (dates.length == 3) {
			try {
				result[0] = Integer.parseInt(dates[0]);
				result[1] = Integer.parseInt(dates[1]) - 1;
				result[2] = Integer.parseInt(dates[2]);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	public String getSearchDepart() {
		return searchInput.getDepart();
	}

	public String getTaoArrive() {
		return taoInput.getArrive();
	}

	public String getTaoDepart() {
		return taoInput.getDepart();
	}
	
	public boolean isSearchTab() {
		return currentTab == 0;
	}

	public boolean isTaoTab() {
		return currentTab == 1;
	}
	
	public void moveToSearchTab() {
		switchTab(0, true);
	}
	
	/**
	 * This setter and the three other city setters update the panel and then commit the value to
	 * preferences; the date setter persists nothing.
	 */
	public void setSearchArrive(String arrive) {
		searchInput.setArrive(arrive);
		if (preferencesEditor != null) {
			preferencesEditor.putString("SEARCH_ARRIVE", arrive);
			preferencesEditor.commit();
		}
	}
	
	public void setSearchArriveClickListener(View.OnClickListener listener) {
		searchInput.setArriveClickListener(listener);
	}
	
	public void setSearchDate(String date) {
		searchInput.setDate(date);
	}
	
	public void setSearchDateClickListener(View.OnClickListener listener) {
		searchInput.setDateClickListener(listener);
	}
	
	public void setSearchDepart(String depart) {
		searchInput.setDepart(depart);
		if (preferencesEditor != null) {
			preferencesEditor.putString("SEARCH_DEPART", depart);
			preferencesEditor.commit();
		}
	}
	
	public void setSearchDepartClickListener(View.OnClickListener listener) {
		searchInput.setDepartClickListener(listener);
	}
	
	/**
	 * Fills both panels from a history entry: the search panel gets the cities and the normalized
	 * date, so a past date becomes today, and the tao panel gets the same cities.
	 */
	public void setSearchHistory(String depart, String arrive, String leaveDate) {
		setSearchDepart(depart);
		setSearchArrive(arrive);
		setSearchDate(normalizeDate(leaveDate));
		setTaoDepart(depart);
		setTaoArrive(arrive);
	}
	
	public void setSearchHistoryClickListener(View.OnClickListener listener) {
		historyButton.setOnClickListener(listener);
	}
	
	public void setSearchOnSwapClickListener(View.OnClickListener listener) {
		swapClickListener = listener;
	}

	public void setSearchSearchClickListener(View.OnClickListener listener) {
		searchClickListener = listener;
	}
	
	public void setTaoArrive(String arrive) {
		taoInput.setArrive(arrive);
		if (preferencesEditor != null) {
			preferencesEditor.putString("TAO_ARRIVE", arrive);
			preferencesEditor.commit();
		}
	}
	
	public void setTaoArriveClickListener(View.OnClickListener listener) {
		taoInput.setArriveClickListener(listener);
	}
	
	public void setTaoDepart(String depart) {
		taoInput.setDepart(depart);
		if (preferencesEditor != null) {
			preferencesEditor.putString("TAO_DEPART", depart);
			preferencesEditor.commit();
		}
	}

	public void setTaoDepartClickListener(View.OnClickListener listener) {
		taoInput.setDepartClickListener(listener);
	}

	public void setTaoOnSwapClickListener(View.OnClickListener listener) {
		taoSwapClickListener = listener;
	}

	public void setTaoSearchClickListener(View.OnClickListener listener) {
		taoSearchClickListener = listener;
	}
	
	/**
	 * A null bitmap clears the background and hides the ad as INVISIBLE, which keeps its layout
	 * space, unlike the GONE used in checkAdViewShow.
	 */
	public void showAdImage(Bitmap adBitmap){
		if(adBitmap != null){
			adButton.setBackgroundDrawable(new BitmapDrawable(adBitmap));
			adLayout.setVisibility(View.VISIBLE);	
		}else{
			adButton.setBackgroundColor(Color.TRANSPARENT);
			adLayout.setVisibility(View.INVISIBLE);
		}
	}
	public void updateBottomBanners() {
		if (bannersView != null) {
			bannersView.updateBanners();
		}
	}

	/**
	 * Opens the history database only for the check: the button shows while there is any history
	 * and is removed from layout otherwise.
	 */
	public void updateSearchHistoryVisibility() {
		SearchHistoryDatabase db = new SearchHistoryDatabase(context);
		db.open();
		historyButton.setVisibility(db.hasSearchHistory() ? View.VISIBLE : View.GONE);
		db.close();
	}

	/** Touching a panel's tab button shows that panel. */
	private static class TabTouchListener implements View.OnTouchListener {
		private final TabContentSearchView view;

		TabTouchListener(TabContentSearchView view) {
			this.view = view;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The panel switches on finger down; returning false leaves the touch to the button's
			// own handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				view.switchTab(v == view.taoTabButton ? 1 : 0, true);
			}
			return false;
		}
	}

	/** After the search panel's cities swapped: keeps them, then tells the screen. */
	private static class SearchSwapClickListener implements View.OnClickListener {
		private final TabContentSearchView view;

		SearchSwapClickListener(TabContentSearchView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Reading each city back and setting it again writes the swapped values to preferences
			// before the host is told.
			view.setSearchDepart(view.getSearchDepart());
			view.setSearchArrive(view.getSearchArrive());
			if (view.swapClickListener != null) {
				view.swapClickListener.onClick(v);
			}
		}
	}

	/** After the bargain panel's cities swapped: keeps them, then tells the screen. */
	private static class TaoSwapClickListener implements View.OnClickListener {
		private final TabContentSearchView view;

		TaoSwapClickListener(TabContentSearchView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			view.setTaoDepart(view.getTaoDepart());
			view.setTaoArrive(view.getTaoArrive());
			if (view.taoSwapClickListener != null) {
				view.taoSwapClickListener.onClick(v);
			}
		}
	}

	/** The search button searches the panel shown: flights of a day, or bargain fares. */
	private static class SearchButtonClickListener implements View.OnClickListener {
		private final TabContentSearchView view;

		SearchButtonClickListener(TabContentSearchView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// The tao panel's search goes to the tao listener; in every other state, including
			// before any tab is set, the search listener is used.
			View.OnClickListener listener = view.isTaoTab() ? view.taoSearchClickListener : view.searchClickListener;
			if (listener != null) {
				listener.onClick(v);
			}
		}
	}

	/** The date belongs to the one-way search: its button brings that panel forward. */
	private static class SearchDateClickListener implements View.OnClickListener {
		private final TabContentSearchView view;

		SearchDateClickListener(TabContentSearchView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Tapping the date always returns to the one-way panel, with animation.
			view.switchTab(0, true);
		}
	}

	/** The ad opens its page. */
	private static class AdClickListener implements View.OnClickListener {
		private final TabContentSearchView view;

		AdClickListener(TabContentSearchView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			if (!AppUtils.isEmpty(view.adPageUrl)) {
				Intent intent = new Intent(view.context, WebViewActivity.class);
				intent.putExtra("title", "活动");
				intent.putExtra("load_url", view.adPageUrl);
				view.startActivityIntent(intent);
			}
		}
	}

	/** Refreshes the banners once, on the view's thread. */
	private static class BannerRefreshTimerTask extends java.util.TimerTask {
		private final TabContentSearchView view;

		BannerRefreshTimerTask(TabContentSearchView view) {
			this.view = view;
		}

		@Override
		public void run() {
			// TimerTask.run executes on the Timer's background thread, so the banner update is
			// posted to the view's message queue to run on the UI thread.
			view.post(new Runnable() {
				@Override
				public void run() {
					view.updateBottomBanners();
				}
			});
		}
	}
}
