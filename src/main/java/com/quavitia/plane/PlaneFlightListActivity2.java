/*
 * Shows the flights found for one route and date, lets the user sort them by price or by time,
 * narrow them with a filter panel of time labels and airlines, switch dates from a price strip,
 * open a flight's details or pick a return date. All data lives in the PlaneFlightListModel made
 * by createModel. Clicks call its query, sort and filter methods, and it answers through the
 * FlightListListener callbacks and onModelChanged, which redraw the title, list, date strip and
 * sort icons. onRequestSent shows the loading overlay and onQueryFinished hides it. onCreate binds
 * views and reads the intent before super.onCreate, and reads the model only after that call.
 */
package com.quavitia.plane;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.quavitia.core.KxActModel;
import com.quavitia.core.imageloader.ImageLoader;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.util.AppUtils;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PlaneFlightListModel;
import com.quavitia.model.plane.bean.CardExpiry;
import com.quavitia.model.plane.bean.PlaneFlightInfo;
import com.quavitia.model.plane.bean.PlaneTicketInfo;
import com.quavitia.plane.adapter.FlightListAdapter;
import com.quavitia.plane.view.DateStripView;
import com.quavitia.plane.view.PlaneFlightListFilterView;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.plane.view.PriceDateTab;
import com.quavitia.plane2.bean.FavourNotification;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.controller.FavourNotificationController;
import com.quavitia.plane2.ui.activity.view.FavourNotifyView;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the two sort buttons and the filter button itself and receives the model's
 * FlightListListener callbacks; the anonymous listeners below serve the title bar, list rows, list
 * scrolling, the date strip and the filter panel.
 */
public class PlaneFlightListActivity2 extends BaseActivity 
	implements android.view.View.OnClickListener, PlaneFlightListModel.FlightListListener {
	
	// state
	private String departCity; 
	private String arriveCity;
	private String departDate;
	/**
	 * Taken from the intent extra atonce, which is true when the extra is absent.
	 */
	private boolean searchAtOnce;

	// views
	private KxTitleView titleView;
	private ListView flightListView;
	
	/**
	 * Null until onCreate builds it, which is why onModelChanged checks it before notifying.
	 */
	private FlightListAdapter flightListAdapter;
	
	private Button sortPriceButton;
	private Button sortDateButton;
	private Button filterButton;
	
	private FrameLayout priceDateRoot;
	private FavourNotifyView favourNotifyView;
	
	private PlaneFlightListFilterView filterView;
	/**
	 * Stays null until onPriceCalendarLoaded builds the strip, so every other method that reads it
	 * checks it first.
	 */
	private DateStripView priceDateView;

	private ImageLoader imageLoader;
	
	/**
	 * Icons composed in onCreate, each a square of 20 dp with a source image centred in it;
	 * updateSortButtons and updateFilterText embed them in the button text.
	 */
	private Bitmap sortNeutralIcon;
	private Bitmap sortUpIcon;
	private Bitmap sortDownIcon;
	private Bitmap filterIcon;
	private Bitmap filterActiveIcon;
	
	/**
	 * Every cast of getModel() to PlaneFlightListModel in this class assumes it returns the object
	 * made here.
	 */
	@Override
	protected KxActModel createModel() {
		return new PlaneFlightListModel(application);
	}
	
	// called by base activity class when activity model changes
	@Override
	public void onModelChanged(KxActModel actModel) {
		super.onModelChanged(actModel);	
		
		// Refreshes each view that mirrors the model: the title, as depart-arrive (cities A and B
		// give A-B), the list rows, the highlighted date tab and the sort arrows.
		final PlaneFlightListModel model = (PlaneFlightListModel)actModel;
		titleView.setTitle(String.format("%s-%s", model.getDepartCity(), model.getArriveCity()));

		// The adapter is missing until onCreate creates it, and the strip is missing until the
		// price calendar arrives.
		if (flightListAdapter != null) {
			flightListAdapter.notifyDataSetChanged();
		}

		if (priceDateView != null) {
			priceDateView.selectDate(model.getDate());
		}
		
		// The sort buttons' click handler does not redraw them; their arrows change here, once the
		// model reports its new sort type.
		updateSortButtons();
	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/** The city as the date picker and the flight list it opens read it. */
	private static PlaneCity2 city(String name, String code) {
		// Only name and code are set; every other field keeps the value a new PlaneCity2 starts
		// with.
		PlaneCity2 city = new PlaneCity2();
		city.setName(name);
		city.setCode(code);
		return city;
	}

	private View.OnClickListener returnFlightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final PlaneFlightListModel model = (PlaneFlightListModel)getModel();
			
			// Opens the return date picker with flag 3, the current model date and the route's two
			// cities, each built from the model's name and code pair.
			Intent intent = new Intent(PlaneFlightListActivity2.this, PlaneBackSelectDateActivity.class);
			intent.putExtra("PlaneSelectDateActivity.SelectedFlag", 3);
			intent.putExtra("PlaneSelectDateActivity.SelectedDate", model.getDate());
			intent.putExtra("PlaneSelectDateActivity.SelectedArrive", city(model.getArriveCity(), model.getArriveCode()));
			intent.putExtra("PlaneSelectDateActivity.SelectedDepart", city(model.getDepartCity(), model.getDepartCode()));
			startActivity(intent);
			
			AnalystManager.trackPage("jipiao.bookflight.flightlist", "click_returnflight");
			MobclickAgent.onEvent(PlaneFlightListActivity2.this, "flight_list_filter_return");
		}
	};
		
	private View.OnClickListener flightItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rows carry their data in the view tag. A flight row opens detail for that flight; a
			// ticket row writes its sign onto the already selected flight as its OTA and opens
			// detail for that flight.
			Object tag = v.getTag();
			
			if (tag instanceof PlaneFlightInfo) {
				PlaneFlightInfo flight = (PlaneFlightInfo)tag; 
				((PlaneFlightListModel)getModel()).setSelectedFlight(flight);
				
				openFlightDetail();
				
				AnalystManager.trackPage("jipiao.bookflight.flightlist", "select_flightitem");
				MobclickAgent.onEvent(PlaneFlightListActivity2.this, "flight_click_list");
			} else if (tag instanceof PlaneTicketInfo) {
				// A ticket row has no flight of its own, so this branch relies on
				// getSelectedFlight() being set, as the long-click handler does before it queries
				// tickets.
				PlaneTicketInfo ticket = (PlaneTicketInfo)tag;
				((PlaneFlightListModel)getModel()).getSelectedFlight().setOta(ticket.sign);

				openFlightDetail();
				
				AnalystManager.trackPage("jipiao.bookflight.flightlist", "select_ota");
			}
		}
	};
	
	private View.OnLongClickListener flightItemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			Object tag = v.getTag();
			
			// Only flight rows react, but the long click returns true for any tag, so Android
			// fires no normal click after it.
			if (tag instanceof PlaneFlightInfo) {
				// get the flight information
				PlaneFlightInfo flight = (PlaneFlightInfo)tag;
				
				// Moves the list's selection to the index the adapter reports for this flight.
				flightListView.setSelection(flightListAdapter.indexOfFlight(flight));

				final PlaneFlightListModel model = (PlaneFlightListModel)getModel();
				
				model.setSelectedFlight(flight);

				// A flight whose isVisible() is true only needs updateSelection(false), with no
				// request. Otherwise queryOta fetches tickets, and onOtaLoaded later calls
				// updateSelection(true).
				if (flight.isVisible()) {
					model.updateSelection(false);
				} else {
					model.queryOta();
				}
								
				MobclickAgent.onEvent(PlaneFlightListActivity2.this, "OTA_view");
				
				AnalystManager.trackPage("jipiao.bookflight.flightlist", "longtouch_flightitem");				
				MobclickAgent.onEvent(PlaneFlightListActivity2.this, "flight_list_longpress");
			}
			
			return true;
		}	
	};
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Once scrolling stops, the strip is told again which date the model holds. The post
			// runs this on a later turn of the UI message queue instead of inside the scroll
			// callback.
			if (scrollState == SCROLL_STATE_IDLE) {
				if (priceDateView != null) {
					priceDateView.post(new Runnable() {
						public void run() {
							final PlaneFlightListModel model = (PlaneFlightListModel)getModel();
							priceDateView.selectDate(model.getDate());
						}
					});
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	
	private View.OnClickListener priceDateClickListener = new View.OnClickListener() { 
		@Override
		public void onClick(View v) {
			// Attached only to the strip built in onPriceCalendarLoaded, so priceDateView already
			// exists when a tab is clicked; the tab's tag is its CardExpiry.
			final CardExpiry data = (CardExpiry)v.getTag();
			
			if (data != null) {
				// The date string is year, month and day joined by hyphens, in that order.
				String date = data.year + "-" + data.month + "-" + data.day;
				
				// Year, month and day are joined as they are, with no padding added here. The
				// model date changes first, and the list query runs only after the strip has
				// selected the new tab.
				final PlaneFlightListModel model = (PlaneFlightListModel)getModel();
				model.setDate(date);
				
				if (priceDateView != null) {
					priceDateView.selectDateAndRun(date, new Runnable() {
						public void run() {
							model.queryFlightList();
						}
					});
				}
										
				AnalystManager.trackPage("jipiao.bookflight.flightlist", "search_flightbydate");
			}
		}
	};
	
	private PlaneFlightListFilterView.CompleteListener filterConfirmListener = new PlaneFlightListFilterView.CompleteListener() {
		@Override
		public boolean confirm(PlaneFlightListFilterView view, final ArrayList<String> times, final ArrayList<String> cos) {
			final PlaneFlightListModel model = (PlaneFlightListModel)getModel();
			// Matches are checked before anything is applied, so applyFilter runs only when some
			// flight passes. With no match, reapplyFilter runs and a dialog asks for other
			// conditions.
			boolean hasResults = model.hasFilteredFlights(times, cos);
			if (hasResults) {
				model.applyFilter(times, cos);
				
				// New filter results start at the top of the list.
				flightListView.setSelection(0);

				if (times != null && times.size() > 0) {
					AnalystManager.trackPage("jipiao.bookflight.flightlist", "select_timebucket");
				}
				
				if (cos != null && cos.size() > 0) {
					AnalystManager.trackPage("jipiao.bookflight.flightlist", "select_airline");
				}
				
				AnalystManager.trackPage("jipiao.bookflight.flightlist", "confirm_filter");
			} else {
				model.reapplyFilter();
				
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(PlaneFlightListActivity2.this).create();
				alertDialog.setMessage("筛选无结果，请更换其他筛选条件！");
				alertDialog.setButton("关闭", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
				
				MobclickAgent.onEvent(PlaneFlightListActivity2.this, "flight_list_filter_fail");
			}
			
			// Runs on both branches so the filter icon follows model.isFiltered() whichever one
			// ran.
			updateFilterText();
			
			return hasResults;
		}
	};
	
	@Override
	protected void onCreate(Bundle state) {
		setContentView(R.layout.activity_plane_flight_list);
		// Source images: arrowup01 becomes the neutral sort icon, arrowup02 the up icon and
		// arrowdown02 the down icon, and the two filter images become the plain and active filter
		// icons.
		Bitmap iconUp = BitmapFactory.decodeResource(getResources(), R.drawable.arrowup01);
		Bitmap iconUpActive = BitmapFactory.decodeResource(getResources(), R.drawable.arrowup02);
		Bitmap iconDownActive = BitmapFactory.decodeResource(getResources(), R.drawable.arrowdown02);
		Bitmap iconFilter = BitmapFactory.decodeResource(getResources(), R.drawable.filter01);
		Bitmap iconFilterActive = BitmapFactory.decodeResource(getResources(), R.drawable.filter02);

		// Each composed icon is a size-by-size square. With size 60 px and an image 24 px wide,
		// the image is drawn at x = (60 - 24) / 2 = 18, so it sits centred. An image larger than
		// size gets a negative offset and is clipped at the edges.
		final int size = AppUtils.dpToPx(PlaneFlightListActivity2.this, 20.0F);
		sortNeutralIcon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		sortUpIcon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		sortDownIcon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		filterIcon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		filterActiveIcon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		
		Canvas canvasSortNeutral = new Canvas(sortNeutralIcon);
		Canvas canvasSortUp = new Canvas(sortUpIcon);
		Canvas canvasSortDown = new Canvas(sortDownIcon);
		Canvas canvasFilter = new Canvas(filterIcon);
		Canvas canvasFilterActive = new Canvas(filterActiveIcon);
		
		Paint p = new Paint();
		p.setAntiAlias(true);
		// The paint is fully transparent, so the rectangles drawn with it leave the new bitmaps'
		// transparent pixels unchanged.
		p.setColor(Color.TRANSPARENT);
		canvasSortNeutral.drawRect(0, 0, size, size, p);
		canvasSortNeutral.drawBitmap(iconUp, (size - iconUp.getWidth()) / 2, (size - iconUp.getHeight()) / 2, null);
		canvasSortUp.drawRect(0, 0, size, size, p);
		canvasSortUp.drawBitmap(iconUpActive, (size - iconUpActive.getWidth()) / 2, (size - iconUpActive.getHeight()) / 2, null);
		canvasSortDown.drawRect(0, 0, size, size, p);
		canvasSortDown.drawBitmap(iconDownActive, (size - iconDownActive.getWidth()) / 2, (size - iconDownActive.getHeight()) / 2, null);

		canvasFilter.drawRect(0, 0, size, size, p);
		canvasFilter.drawBitmap(iconFilter, (size - iconFilter.getWidth()) / 2, (size - iconFilter.getHeight()) / 2, null);
		canvasFilterActive.drawRect(0, 0, size, size, p);
		canvasFilterActive.drawBitmap(iconFilterActive, (size - iconFilterActive.getWidth()) / 2, (size - iconFilterActive.getHeight()) / 2, null);
		
		// In the title bar, the left button closes the screen and the second right button opens
		// the return date picker. The title set here is replaced by the route once onModelChanged
		// runs.
		titleView = (KxTitleView)findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);		
		titleView.setTitle("航班列表");
		titleView.setLeftButtonOnClickListener(backClickListener);
		titleView.setRightButton2Text("返程机票");
		titleView.setRightButton2TextSize(15);
		titleView.setRightButton2TextColor(Color.WHITE);
		titleView.setRightButton2BackgroundResource(R.drawable.btn_select);
		titleView.setRightButton2OnClickListener(returnFlightClickListener);
		
		// view layout
		flightListView = (ListView)findViewById(R.id.ListViewResultList);
		flightListView.setOnScrollListener(scrollListener);
		flightListView.setSelected(true);
		
		sortPriceButton = (Button) findViewById(R.id.mSortPriceBtn);
		sortDateButton = (Button) findViewById(R.id.sort_date);
		filterButton = (Button) findViewById(R.id.filter);
		
		sortPriceButton.setOnClickListener(this);
		sortDateButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);

		// When atonce is true or absent, these three values start the search at the end of this
		// method.
		searchAtOnce = getIntent().getBooleanExtra("atonce", true);
		departCity = getIntent().getStringExtra("depart");
		arriveCity = getIntent().getStringExtra("arrive");
		departDate = getIntent().getStringExtra("date");

		// The views above are already bound at this point; onModelChanged uses titleView and,
		// through updateSortButtons, the sort buttons without null checks.
		super.onCreate(state);
		
		// get flight list data model
		final PlaneFlightListModel model = (PlaneFlightListModel)getModel();
		// Gives the filter button the icon that matches the model's current filter state.
		updateFilterText();

		// The header is added before setAdapter below, because older ListView versions reject a
		// header added after the adapter.
		favourNotifyView = new FavourNotifyView(this);
		flightListView.addHeaderView(favourNotifyView);
		
		model.queryFlightWithQushi();
		
		// Container that receives the date strip once the price calendar arrives.
		priceDateRoot = (FrameLayout)findViewById(R.id.price_date_root);
		
		// initialize list
		imageLoader = ImageLoader.newBuilder()
			.setDownloadQueue(model)
			.setContext(getApplication())
			.setMemorySize(1000000)
			.setDownloadType(1)
			.build();
		
		// The adapter reads rows from the model, sends taps and long presses to the listeners
		// above, and loads images through imageLoader, which uses the model as its download queue.
		flightListAdapter = new FlightListAdapter(this, model);
		flightListAdapter.setItemClickListener(flightItemClickListener);
		flightListAdapter.setItemLongClickListener(flightItemLongClickListener);
		flightListAdapter.setImageLoader(imageLoader);
		flightListView.setAdapter(flightListAdapter);
		
		// filter panel, hidden until requested
		filterView = (PlaneFlightListFilterView)findViewById(R.id.filter_root);
		// The panel starts invisible. Time labels come from the model, and airlines are set only
		// when the model has at least one, so an empty list leaves the panel's airline items
		// untouched.
		filterView.setVisibility(View.INVISIBLE);
		filterView.setCompleteListener(filterConfirmListener);
		filterView.setTimeItems(model.getTimeFilterLabels());
		
		if (model.getAirlines() != null && model.getAirlines().size() > 0) {
			filterView.setCoItems(model.getAirlines());
		}
		
		// Registers this activity for the model's callbacks before the query below is started;
		// onResume registers it again.
		model.setDownloadListener(this);
		
		// search flight automatically
		if (searchAtOnce) {
			model.setRoute(departCity, arriveCity, departDate);
			model.queryFlightList();
		}
	}
	
	// called when the activity is visible to the user
	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the notification header each time the screen comes back.
		refreshFavourNotify();
		
		// set to listen download events
		final PlaneFlightListModel model = (PlaneFlightListModel)getModel();
		if (model != null) {
			model.setDownloadListener(this);
		}
		
		// The selected date tab shows the model's lowest price as plain text, so a price of 560
		// reads 560.
		if (priceDateView != null) {
			PriceDateTab tab = priceDateView.getCurrentSelectedDate();
			
			if (tab != null) {
				tab.setPriceText("" + model.getLowestPrice());
			}
		}
	}
	
	// called when another activity in foreground
	@Override
	protected void onPause() {
		super.onPause();

		// Closes the filter panel so it is not left open while another screen is in front.
		filterView.hide();
	}
	
	@Override
	protected void onStop() {
		// Page-exit tracking runs before super.onStop, just as onStart records page entry before
		// its super call.
		AnalystManager.validatePageExit(this, "jipiao.bookflight.flightlist");

		MobclickAgent.onPageEnd("flight_list_view");
		
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		AnalystManager.validatePageEntry(this, "jipiao.bookflight.flightlist");

		MobclickAgent.onPageStart("flight_list_view");		
		super.onStart();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		
		// Back first closes an open filter panel and is consumed; it gets the default handling
		// only when the panel is closed.
		if (keyCode == KeyEvent.KEYCODE_BACK && filterView.isShowing()) {
			filterView.hide();
			handled = true;
		} else { handled = super.onKeyDown(keyCode, event); }
		
		return handled; 
	}
	
	private void updateFilterText() {
		// fromHtml calls the ImageGetter for the img tag while it parses, so the icon reflects
		// isFiltered() at call time and this method must run again after the filter changes.
		// Bounds equal to the bitmap make it draw at its pixel size.
		final PlaneFlightListModel model = (PlaneFlightListModel)getModel();
		
        filterButton.setText(Html.fromHtml("筛选<img src='grade' /> ", new Html.ImageGetter() {
            public Drawable getDrawable(String source) {
            	Bitmap bitmap = model.isFiltered() ? filterActiveIcon : filterIcon;
            	Drawable d = new BitmapDrawable(bitmap);
				d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				return d;
            }
          }, null));

	}
	
	// override the method to provide a custom loading view
	@Override
	protected View createLoadingView() {
		PlaneLoadView loadView = new PlaneLoadView(PlaneFlightListActivity2.this, "正在加载中");
		
    	// Closing the overlay cancels both requests, hides the overlay and leaves the screen.
    	loadView.setCloseClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final PlaneFlightListModel model = (PlaneFlightListModel)getModel();
				model.cancelFlightList();
				model.cancelOta();
				
				hideLoading();
				
				finish();
			}
		});
		
		return loadView;
	}
	
	@Override
	public void onRequestSent(String params) {
		super.onRequestSent(params);
		
		try {
			// params must be JSON. Its action field selects the loading message, and a missing
			// action gives an empty string that matches neither branch, so the message stays as it
			// was.
			JSONObject json = new JSONObject(params);
			String action = json.optString("action");
			
			if ("PlaneFlightListActModel.HttpPlaneFlightList_QueryAction".equals(action)) {
				setLoadingMessage("正在加载航班信息，请稍候..");
			} else if ("PlaneFlightListActModel.HttpPlaneOtaList_QueryAction".equals(action)) {
				setLoadingMessage("正在加载更多机票代理商信息..");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The overlay is shown in every case, including when params fail to parse.
			showLoading();
		}
	}
	
	// scroll back to the top unless only the OTA list was queried
	@Override
	public void onQueryFinished(QueryResponse cmd) {
		super.onQueryFinished(cmd);

		String action = cmd.getParser().getAction();
		if (!action.equals("PlaneFlightListActModel.HttpPlaneOtaList_QueryAction")) {
			// Only the scroll is posted to the UI handler; hideLoading below runs at once.
			getUiHandler().post(new Runnable() {
				public void run() {
					flightListView.setSelection(0);
				}
			});
		}

		hideLoading();
	}
	
	// FlightListListener interface
	@Override
	public void onFlightListError() {
		
	}
	
	// FlightListListener interface
	@Override
	public void onFlightsLoaded(String jsonText, ArrayList<PlaneFlightInfo> flights) {
		// Only the exact text 10000 triggers the refresh below; any other value records a failure
		// event.
		if ("10000".equals(jsonText)) {
			// Filter items, the filter icon and the selected tab's price are refreshed on the UI
			// handler. Airlines are replaced only when the new list is non-empty, so an empty
			// result keeps the previous airline items.
			getUiHandler().post(new Runnable() {
				public void run() {
					final PlaneFlightListModel model = (PlaneFlightListModel)getModel();
					filterView.setTimeItems(model.getTimeFilterLabels());
					
					if (model.getAirlines() != null && model.getAirlines().size() > 0) {
						filterView.setCoItems(model.getAirlines());
					}
					
					updateFilterText();
					
					if (priceDateView != null) {
						PriceDateTab tab = priceDateView.getCurrentSelectedDate();
						if (tab != null) {
							tab.setPriceText("" + model.getLowestPrice());
						}
					}
				}
			});			
		} else {
			MobclickAgent.onEvent(this, "flight_view_fail");
		}	
	}
	
	// FlightListListener interface
	@Override
	public void onOtaError() {
		
	}

	// FlightListListener interface
	@Override
	public void onOtaLoaded(String jsonText, ArrayList<PlaneTicketInfo> otaList) {
		// Same check as in onFlightsLoaded. On a match the model's selection is updated with true,
		// which finishes the long-press path that called queryOta.
		if ("10000".equals(jsonText)) {
			((PlaneFlightListModel)getModel()).updateSelection(true);
		} else {
			MobclickAgent.onEvent(this, "OTA_view_fail");
		}
		
		// The timing event is sent whatever the result.
		MobclickAgent.onEvent(this, "interface_OTA_time");
	}
	
	// open selected flight detail
	private void openFlightDetail() {
		final PlaneFlightListModel model = (PlaneFlightListModel)getModel();
		
		// Passes the model's selected flight to the detail screen; both click paths set or update
		// that selection right before they call this method.
		Intent fdi = new Intent(PlaneFlightListActivity2.this, PlaneFlightDetailActivity.class);
		fdi.putExtra("PlaneFlightDetailActivity.Flight", model.getSelectedFlight());
		startActivity(fdi);
	}

	// View.OnClickListener method
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mSortPriceBtn:
			final PlaneFlightListModel pfm = ((PlaneFlightListModel)getModel());
			// This button maps sort types 0, 2, 3 and 4 to sortByPriceAsc and type 1 to
			// sortByPriceDesc. Any other type does nothing. updateSortButtons shows the arrow for
			// types 1 and 2 on this button.
			switch (pfm.getSortType()) {
			case 0:
			case 2:
				pfm.sortByPriceAsc();
				break;
				
			case 1:
				pfm.sortByPriceDesc();
				break;
				
			case 3:
			case 4:
				pfm.sortByPriceAsc();
				break;
			}
			
			AnalystManager.trackPage("jipiao.bookflight.flightlist", "sort_byprice");
			MobclickAgent.onEvent(PlaneFlightListActivity2.this, "flight_list_sort_price");
			break;
		
		case R.id.sort_date:
			final PlaneFlightListModel dfm = ((PlaneFlightListModel)getModel());
			// This button maps type 3 to sortByTimeDesc and types 0, 1, 2 and 4 to
			// sortByTimeAsc. Types 3 and 4 put the arrow on this button.
			switch (dfm.getSortType()) {
			case 0:
			case 1:
			case 2:
			case 4:
				dfm.sortByTimeAsc();
				break;
				
			case 3:
				dfm.sortByTimeDesc();
				break;
			}
			
			MobclickAgent.onEvent(PlaneFlightListActivity2.this, "flight_list_filter_time");
			AnalystManager.trackPage("jipiao.bookflight.flightlist", "sort_bydate");
			break;
			
		case R.id.filter:
			final PlaneFlightListModel mFlightModel = ((PlaneFlightListModel)getModel());
			
			// The panel is loaded with the model's current time and airline filters before it
			// opens, so each opening starts from what the model holds.
			filterView.restoreSelection(mFlightModel.getTimeFilters(), mFlightModel.getAirlineFilters());
			filterView.show();

			MobclickAgent.onEvent(this, "flight_list_filter");
			
			AnalystManager.trackPage("jipiao.bookflight.flightlist", "click_filter");			
			break;
		}	
	}
	
	private void updateSortButtons() {
		PlaneFlightListModel pfm = (PlaneFlightListModel)getModel();
		
		// The sort type picks the icons: 0 leaves both neutral, 1 and 2 put the up and down icons
		// on price, and 3 and 4 put them on time. Any other value leaves both texts unchanged.
		// Each getter returns a new drawable sized to its bitmap.
		switch (pfm.getSortType()) {
		case 0:
	        sortPriceButton.setText(Html.fromHtml("价格<img src='grade' /> ", new Html.ImageGetter() {
	            public Drawable getDrawable(String source) {
	            	Drawable d = new BitmapDrawable(sortNeutralIcon);
					d.setBounds(0, 0, sortNeutralIcon.getWidth(), sortNeutralIcon.getHeight());
					return d;
	            }
	          }, null));
	        
	        sortDateButton.setText(Html.fromHtml("时间<img src='grade' /> ", new Html.ImageGetter() {
	            public Drawable getDrawable(String source) {
	            	Drawable d = new BitmapDrawable(sortNeutralIcon);
					d.setBounds(0, 0, sortNeutralIcon.getWidth(), sortNeutralIcon.getHeight());
					return d;
	            }
	          }, null));
	        
			break;
			
		case 1:
	        sortPriceButton.setText(Html.fromHtml("价格<img src='grade' /> ", new Html.ImageGetter() {
	            public Drawable getDrawable(String source) {
	            	Drawable d = new BitmapDrawable(sortUpIcon);
					d.setBounds(0, 0, sortUpIcon.getWidth(), sortUpIcon.getHeight());
					return d;
	            }
	          }, null));
	        
	        sortDateButton.setText(Html.fromHtml("时间<img src='grade' /> ", new Html.ImageGetter() {
	            public Drawable getDrawable(String source) {
	            	Drawable d = new BitmapDrawable(sortNeutralIcon);
					d.setBounds(0, 0, sortNeutralIcon.getWidth(), sortNeutralIcon.getHeight());
					return d;
	            }
	          }, null));

			break;
			
		case 2:
	        sortPriceButton.setText(Html.fromHtml("价格<img src='grade' /> ", new Html.ImageGetter() {
	            public Drawable getDrawable(String source) {
	            	Drawable d = new BitmapDrawable(sortDownIcon);
					d.setBounds(0, 0, sortDownIcon.getWidth(), sortDownIcon.getHeight());
					return d;
	            }
	          }, null));
	        
	        sortDateButton.setText(Html.fromHtml("时间<img src='grade' /> ", new Html.ImageGetter() {
	            public Drawable getDrawable(String source) {
	            	Drawable d = new BitmapDrawable(sortNeutralIcon);
					d.setBounds(0, 0, sortNeutralIcon.getWidth(), sortNeutralIcon.getHeight());
					return d;
	            }
	          }, null));

			break;
			
		case 3:
	        sortPriceButton.setText(Html.fromHtml("价格<img src='grade' /> ", new Html.ImageGetter() {
	            public Drawable getDrawable(String source) {
	            	Drawable d = new BitmapDrawable(sortNeutralIcon);
					d.setBounds(0, 0, sortNeutralIcon.getWidth(), sortNeutralIcon.getHeight());
					return d;
	            }
	          }, null));
	        
	        sortDateButton.setText(Html.fromHtml("时间<img src='grade' /> ", new Html.ImageGetter() {
	            public Drawable getDrawable(String source) {
	            	Drawable d = new BitmapDrawable(sortUpIcon);
					d.setBounds(0, 0, sortUpIcon.getWidth(), sortUpIcon.getHeight());
					return d;
	            }
	          }, null));

			break;
			
		case 4:
	        sortPriceButton.setText(Html.fromHtml("价格<img src='grade' /> ", new Html.ImageGetter() {
	            public Drawable getDrawable(String source) {
	            	Drawable d = new BitmapDrawable(sortNeutralIcon);
					d.setBounds(0, 0, sortNeutralIcon.getWidth(), sortNeutralIcon.getHeight());
					return d;
	            }
	          }, null));
	        
	        sortDateButton.setText(Html.fromHtml("时间<img src='grade' /> ", new Html.ImageGetter() {
	            public Drawable getDrawable(String source) {
	            	Drawable d = new BitmapDrawable(sortDownIcon);
					d.setBounds(0, 0, sortDownIcon.getWidth(), sortDownIcon.getHeight());
					return d;
	            }
	          }, null));

			break;
		}
	}

	@Override
	public void onPriceCalendarLoaded(String jsonText, ArrayList<CardExpiry> goPrices, ArrayList<CardExpiry> backPrices) {
		final PlaneFlightListModel model = (PlaneFlightListModel)getModel();
		
		// initialize the price and date view
		priceDateView = new DateStripView(this);
		priceDateView.setItemClickListener(priceDateClickListener);
		
		priceDateView.updatePrices(goPrices);
		priceDateView.selectDate(searchAtOnce ? departDate : model.getDate());

		// Only adding the strip to its container is posted; the price text below is set on the
		// strip at once, before it is attached.
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				priceDateRoot.addView(priceDateView);
			}
		});
		
		PriceDateTab tab = priceDateView.getCurrentSelectedDate();
		if (tab != null) {
			tab.setPriceText("" + model.getLowestPrice());
		}
	}

	@Override
	public void onLoadFailed() {
		
	}
	
	private void refreshFavourNotify() {
        // The notification is read at once through fetchNotification, and the callback can also
        // deliver one later. Both paths show the header with the content, or hide it when there is
        // none.
        FavourNotificationController controller = new FavourNotificationController(this, null);
        controller.setListener(new FavourNotificationCallback());
        FavourNotification fn = controller.fetchNotification();
		
		if (fn != null) {
			favourNotifyView.setVisibility(View.VISIBLE);
			favourNotifyView.setContent(fn);
		} else {
			favourNotifyView.setVisibility(View.GONE);
		}
	}
	
	class FavourNotificationCallback implements FavourNotificationController.FavourNotificationListener {
        @Override
        public void onNotificationReceived(FavourNotification notify) {
            // Same show-or-hide rule as refreshFavourNotify, for a notification delivered through
            // the listener.
            if (notify != null) {
                favourNotifyView.setVisibility(View.VISIBLE);
                favourNotifyView.setContent(notify);
            } else {
            	favourNotifyView.setVisibility(View.GONE);
            }
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the image loader built in onCreate, after the base teardown.
		imageLoader.close();
	}
}
