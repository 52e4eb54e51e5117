/*
 * Lets the user pick a flight city from an indexed list or a live search, stores the choice in the
 * CityDatabase model, then closes. onCreate reads the launch extras and wires the main list, the
 * search list, the search bar and the side index strip. Every listener afterwards branches on the
 * shared resultTag and showNone fields. Picking a city that is not hot records it as a recent city
 * on a background thread, stores it as the from- or to-city, sets a result for some tags and
 * finishes. Opening and cancelling search are mirror-image animation sequences, and each one
 * disables its own trigger until the other re-enables it.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.module.analyst.SwipeTracker;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.CityDatabase;
import com.quavitia.model.plane.bean.CityIndex;
import com.quavitia.plane.adapter.CityListAdapter;
import com.quavitia.plane.adapter.CitySearchAdapter;
import com.quavitia.plane.view.PlaneCitiesTouchSelectView;
import com.quavitia.plane.view.PlaneOpenSearchButton;
import com.quavitia.dalritec.plane.R;

import java.util.Timer;
import java.util.TimerTask;

public class PlaneSelectCityActivity extends BaseActivity {
	@Override
	protected KxActModel createModel() {
		CityDatabase model = new CityDatabase(this.application);
		return model;
	}
	@Override
	public void attachModel(KxActModel model) {
		super.attachModel(model);
	}
	
	private InputMethodManager inputMethodManager;
	
	private KxTitleView titleView;
	
	/**
	 * Which slot the choice fills, from the result_tag extra (default 1). Odd tags 1, 3 and 5 call
	 * setFromCity and even tags 2, 4 and 6 call setToCity. Any other value stores nothing and the
	 * screen just finishes.
	 */
	private int resultTag = 1;
	private ListView resultList;
	private CityListAdapter cityAdapter;
	
	/**
	 * True when the launch extra asks for the header row. The header then takes list position 0,
	 * so while this is set, list positions and adapter indexes differ by one.
	 */
	private boolean showNone = false;
	private View noneItemView;
	
	/**
	 * Title bar height in pixels. It is used as the search bar's height and, while search is
	 * closed, as the bar's top margin.
	 */
	private int titleHeight = 0;
	
	private ListView searchList;
	private CitySearchAdapter searchAdapter;
	private Button deleteSearchButton;
	private EditText searchInput;
	private FrameLayout searchLine;
	
	private RelativeLayout searchRoot;
	private PlaneOpenSearchButton openSearchButton;
	private Button searchOkButton;
	
	private PlaneCitiesTouchSelectView touchSelectView;
	private SwipeTracker gestureDetector;
	/**
	 * Page name for this screen's own analytics events; the city-selection events in the none and
	 * search handlers use other page names.
	 */
	String pageName = "m.jipiao.city";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		// Extras read here: result_tag, title, isBUXIAN (which picks the CityListAdapter
		// constructor taking an extra true flag), select_city and the show-none flag.
		resultTag = this.getIntent().getIntExtra("result_tag", 1);
		titleHeight = this.getResources().getDimensionPixelSize(R.dimen.title_view_height);
		setContentView(R.layout.activity_plane_select_city);
		
		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(this.getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setTitle(this.getIntent().getStringExtra("title"));
		titleView.setLeftButtonOnClickListener(backClickListener);
		// super.onCreate runs after the content view and title are set up, and the model is read
		// from getModel only after it returns.
		super.onCreate(savedInstanceState);
		
		CityDatabase db = (CityDatabase) getModel();
		
		resultList = (ListView) findViewById(R.id.mResultList);
		
		if(this.getIntent().getBooleanExtra("isBUXIAN", false)){
			cityAdapter = new CityListAdapter(this, db,true);
		}else{
			cityAdapter = new CityListAdapter(this, db);
		}
		cityAdapter.setSelectedCity(this.getIntent().getStringExtra("select_city"));
		
		// Inflated even when it is not shown. Its button, not a list row click, triggers
		// noneClickListener.
		noneItemView = LayoutInflater.from(this).inflate(R.layout.view_plane_select_city_none_item, null);
		((Button)noneItemView.findViewById(R.id.name)).setOnClickListener(noneClickListener);
		
		showNone = this.getIntent().getBooleanExtra("PlaneSelectCityActModel.PARAMS_SHOW_NONE", false);
		if(showNone){
			resultList.addHeaderView(noneItemView);
		}
		
		resultList.setAdapter(cityAdapter);
		resultList.setOnItemClickListener(resultItemClickListener);
		// Returning false lets the list keep handling the touch, so scrolling still works while
		// handleSlide only observes the gesture.
		resultList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handleSlide(event);
				return false;
			}
		});

		searchList = (ListView) findViewById(R.id.search_list);
		searchAdapter = new CitySearchAdapter(this, db);
		searchList.setAdapter(searchAdapter);
		searchList.setOnItemClickListener(searchItemClickListener);
		
		searchRoot = (RelativeLayout) findViewById(R.id.search_root);
		openSearchButton = (PlaneOpenSearchButton)findViewById(R.id.open_search);
		openSearchButton.setOnClickListener(openSearchClickListener);
		
		deleteSearchButton = (Button)findViewById(R.id.delete_search_input);
		deleteSearchButton.setOnClickListener(clearInputClickListener);
		searchOkButton = (Button)findViewById(R.id.search_ok);
		searchOkButton.setOnClickListener(cancelSearchClickListener);
		searchLine = (FrameLayout)findViewById(R.id.line);
		searchInput = (EditText)findViewById(R.id.search_input);
		searchInput.addTextChangedListener(this.searchWatcher);
		
		touchSelectView = (PlaneCitiesTouchSelectView)findViewById(R.id.touch_select);
		touchSelectView.setTouchSelectListener(this.touchSelectListener);
		touchSelectView.setTouchUpListener(this.touchUpListener);
		// The side strip shows the adapter's index letters; touching one ends up in
		// touchSelectListener.onSelected.
		touchSelectView.setChars(this.cityAdapter.getIndexLetters());
		
		// When the screen is recreated from saved state, it closes right after being built instead
		// of restoring the picker.
		if(savedInstanceState != null)finish();
	}
	@Override
	protected void onStart() {
		AnalystManager.trackPage(pageName, "citypage_in");
		super.onStart();
	}
	@Override
	protected void onStop() {
		AnalystManager.trackPage(pageName, "citypage_exit");
		super.onStop();
	}

	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String key = s.toString();
			if (StringUtils.isEmpty(key)) {
				PlaneSelectCityActivity.this.deleteSearchButton
						.setVisibility(View.INVISIBLE);
				PlaneSelectCityActivity.this.searchAdapter.loadAllCities();
			} else {
				PlaneSelectCityActivity.this.deleteSearchButton
						.setVisibility(View.VISIBLE);
				PlaneSelectCityActivity.this.searchAdapter.search(key);
			}

		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			AnalystManager.trackPage(pageName, "citypage_return");
			finish();
		}
	};
	
	/**
	 * The open button's listener is removed here and restored only by the expand callback in
	 * cancelSearchClickListener, so repeated taps during the animation do nothing.
	 */
	private View.OnClickListener openSearchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			AnalystManager.trackPage(pageName, "citypage_search");
			// Stops any animation left over from a quick cancel, so the new ones start from their
			// first frame.
			PlaneSelectCityActivity.this.searchList.clearAnimation();
			PlaneSelectCityActivity.this.searchOkButton.clearAnimation();
			PlaneSelectCityActivity.this.searchRoot.clearAnimation();
			// Clearing the input fires searchWatcher, which hides the clear button and loads all
			// cities.
			PlaneSelectCityActivity.this.searchInput.setText("");
			PlaneSelectCityActivity.this.openSearchButton.setOnClickListener(null);
			AlphaAnimation searchListAnim = new AlphaAnimation(0f, 1f);
			searchListAnim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
			searchListAnim.setInterpolator(new DecelerateInterpolator());
			searchListAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The list is refilled and made visible only once the fade-in ends; cancel
					// hides it at the start of its fade-out.
					searchAdapter.loadAllCities();
					searchList.setVisibility(View.VISIBLE);
				}
			});
			searchList.startAnimation(searchListAnim);
			
			AlphaAnimation searchOkAnim = new AlphaAnimation(0f, 1f);
			searchOkAnim.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
			searchOkAnim.setInterpolator(new AccelerateInterpolator());
			searchOkAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					searchLine.setVisibility(View.VISIBLE);
					searchOkButton.setVisibility(View.VISIBLE);
					// Re-arms the done button, whose listener cancelSearchClickListener removes.
					searchOkButton.setOnClickListener(cancelSearchClickListener);
				}
			});
			searchOkButton.startAnimation(searchOkAnim);
			
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			// Once the open button has collapsed, the swap to the input field is posted to the
			// input's queue, so it runs after the current callback returns. The input then takes
			// focus.
			openSearchButton.collapse(PlaneSelectCityActivity.this, new Runnable() {
				
				@Override
				public void run() {
					searchInput.post(new Runnable() {
						
						@Override
						public void run() {
							openSearchButton.setVisibility(View.INVISIBLE);
							searchInput.setVisibility(View.VISIBLE);
							searchInput.requestFocus();
						}
					});
				}
			});
			// Slides the bar up by its own height (-1 relative to self). At the end, new layout
			// params with no top margin make that position stick. For example, if the bar is
			// titleHeight tall at 48 px, it moves from top margin 48 to 0 and covers the title
			// bar.
			TranslateAnimation searchRootAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1f);
			searchRootAnim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
			searchRootAnim.setInterpolator(new DecelerateInterpolator());
			searchRootAnim.setFillEnabled(true);
			searchRootAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							titleHeight);
					searchRoot.setLayoutParams(params);
				}
			});
			searchRoot.startAnimation(searchRootAnim);
			
		}
	};
	
	/**
	 * Mirror of openSearchClickListener. It removes the done button's listener, which the next
	 * open restores when its fade-in ends. It fades out the list and the done button, swaps the
	 * input back for the open button, hides the keyboard and slides the bar down again.
	 */
	private View.OnClickListener cancelSearchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			AnalystManager.trackPage(pageName, "citypage_cancel");
			PlaneSelectCityActivity.this.searchList.clearAnimation();
			PlaneSelectCityActivity.this.searchOkButton.clearAnimation();
			PlaneSelectCityActivity.this.searchRoot.clearAnimation();
			PlaneSelectCityActivity.this.searchInput.setText("");
			PlaneSelectCityActivity.this.searchOkButton.setOnClickListener(null);
			AlphaAnimation searchListAnim = new AlphaAnimation(1f, 0f);
			searchListAnim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
			searchListAnim.setInterpolator(new DecelerateInterpolator());
			searchListAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// The list is hidden as soon as the fade-out starts, and its results are
					// cleared only once the fade-out finishes.
					searchList.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					searchAdapter.clearResults();
				}
			});
			searchList.startAnimation(searchListAnim);

			AlphaAnimation searchOkAnim = new AlphaAnimation(1f, 0f);
			searchOkAnim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			searchOkAnim.setInterpolator(new AccelerateInterpolator());
			searchOkAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					searchLine.setVisibility(View.INVISIBLE);
					searchOkButton.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
			});
			searchOkButton.startAnimation(searchOkAnim);
			
			searchInput.setVisibility(View.INVISIBLE);
			openSearchButton.setVisibility(View.VISIBLE);
			inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// The open button becomes tappable again only after it has fully expanded.
			openSearchButton.expand(PlaneSelectCityActivity.this, new Runnable() {
				
				@Override
				public void run() {
					openSearchButton.setOnClickListener(openSearchClickListener);
				}
			});
			// Slides the bar down by its own height. The end callback then fixes it at top margin
			// titleHeight, just below the title bar, where the open sequence starts from.
			TranslateAnimation searchRootAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,  1.0f);
			searchRootAnim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
			searchRootAnim.setInterpolator(new DecelerateInterpolator());
			searchRootAnim.setFillEnabled(true);
			searchRootAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
							titleHeight);
					params.topMargin = titleHeight;
					searchRoot.setLayoutParams(params);
				}
			});
			searchRoot.startAnimation(searchRootAnim);
		}
	};
	
	private View.OnClickListener clearInputClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			PlaneSelectCityActivity.this.searchInput.setText("");
		}
	};
	
	/**
	 * Header row choice: stores the fixed string in the from- or to-city slot chosen by resultTag,
	 * and logs analytics only for tags 1 and 2. It finishes without calling setResult, so no city
	 * extra is returned.
	 */
	private View.OnClickListener noneClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			CityDatabase db = (CityDatabase)getModel();
			if(resultTag == 1){
				db.setFromCity("不限",resultTag);
				AnalystManager.trackPage("jipiao.bookflight.fromcity", "select_fromcity");
			} else if(resultTag == 2){
				db.setToCity("不限",resultTag);
				AnalystManager.trackPage("jipiao.bookflight.tocity", "select_tocity");
			} else if(resultTag == 3){
				db.setFromCity("不限",resultTag);
			} else if(resultTag == 4){
				db.setToCity("不限",resultTag);
			} else if(resultTag == 5){
				db.setFromCity("不限",resultTag);
			} else if(resultTag == 6){
				db.setToCity("不限",resultTag);
			}
			PlaneSelectCityActivity.this.finish();
		}
	};
	
	/**
	 * Scrolls the city list to the row for the touched index entry and shows that entry as a large
	 * hint button.
	 */
	private PlaneCitiesTouchSelectView.TouchSelectListener touchSelectListener = new PlaneCitiesTouchSelectView.TouchSelectListener() {
		
		@Override
		public void onSelected(String s) {
			int index = PlaneSelectCityActivity.this.cityAdapter.positionOf(s);
			// Shifts by one for the header row. The range check then keeps setSelection within 0
			// to getCount() - 1.
			if(showNone)index++;
			if((index >= 0) && (index < PlaneSelectCityActivity.this.cityAdapter.getCount())){
				PlaneSelectCityActivity.this.resultList.setSelection(index);
			}
			
			// The three multi-character section names are shortened to one hint character each;
			// every other entry is shown as given.
			if ("常用城市".equals(s)) {
				s = "常";
			}else if ("热门城市".equals(s)) {
				s = "热";
			}else if ("旅游城市".equals(s)) {
				s = "游";
			}
			((Button)findViewById(R.id.Button_city_select_bg)).setText(s);
			((Button)findViewById(R.id.Button_city_select_bg)).setVisibility(View.VISIBLE);
			// Cancels a pending fade, so the hint stays up while the finger is still moving over
			// the strip.
			if(hintTimer != null) {
				hintTimer.cancel();
				hintTimer = null;
			}
		}
	};
	
	/**
	 * Pending hint-hiding timer, null when none is scheduled. The touch-up listener sets it, and
	 * onSelected or the timer's own run clears it.
	 */
	private Timer hintTimer;
	private View.OnClickListener touchUpListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// On finger lift, waits 500 ms before fading the hint. The view work is handed to
			// handler because a TimerTask runs on the Timer's own thread.
			hintTimer = new Timer();
			hintTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							AlphaAnimation anim = new AlphaAnimation(1f, 0f);
							anim.setDuration(1000);
							((Button)findViewById(R.id.Button_city_select_bg)).startAnimation(anim);
							findViewById(R.id.Button_city_select_bg).setVisibility(View.GONE);
							if(hintTimer != null) {
								hintTimer.cancel();
								hintTimer = null;
							}
						}
					});
				}
			}, 500);
		}
	};
	
	private AdapterView.OnItemClickListener resultItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Undoes the header offset: with showNone set, list position 3 is adapter index 2.
			int loc = showNone ? (position - 1) : position;
			final CityIndex city = PlaneSelectCityActivity.this.cityAdapter.getCity(loc);
			// An entry whose isHot is true is ignored entirely: nothing is written, no result is
			// set and the screen stays open.
			if( !city.isHot() ) {
			// The recent-city write runs on its own thread; it calls init, then addRecentCity with
			// an empty second argument, then close on the model. The click handler carries on
			// without waiting for it.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					CityDatabase db = (CityDatabase)getModel();
					db.init();
					db.addRecentCity(city.getTransfer(), "");
					db.close();
				}
			}).start();
			AnalystManager.trackPage(pageName, "citypage_click_city");
			CityDatabase db = (CityDatabase)getModel();
			// Result codes: 1002 carries a from-city (tags 1 and 3) and 1001 a to-city (tags 2 and
			// 4), each with the city's getTransfer value under the extra key city. Tags 5 and 6
			// only write the model and set no result.
			if( resultTag == 1 ) {
				db.setFromCity(city.getTransfer(),resultTag);
				Intent intent = new Intent();
				intent.putExtra("city", city.getTransfer());
				setResult(1002,intent);
			}else if( resultTag == 2 ) {
				db.setToCity(city.getTransfer(),resultTag);
				Intent intent = new Intent();
				intent.putExtra("city", city.getTransfer());
				setResult(1001,intent);
			}else if( resultTag == 3 ) {
				db.setFromCity(city.getTransfer(),resultTag);
				Intent intent = new Intent();
				intent.putExtra("city", city.getTransfer());
				setResult(1002,intent);
			}else if( resultTag == 4 ) {
				db.setToCity(city.getTransfer(),resultTag);
				Intent intent = new Intent();
				intent.putExtra("city", city.getTransfer());
				setResult(1001,intent);
			}else if( resultTag == 5 ) {
				db.setFromCity(city.getTransfer(),resultTag);
			}else if( resultTag == 6 ) {
				db.setToCity(city.getTransfer(),resultTag);
			}
			PlaneSelectCityActivity.this.finish();
			}
		}
	};
	
	/**
	 * Same flow as resultItemClickListener, except that positions map straight to searchAdapter
	 * with no header offset. Tags 1 and 2 also log the booking-page selection events instead of
	 * this page's click event.
	 */
	private AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final CityIndex city = PlaneSelectCityActivity.this.searchAdapter.getCity(position);
			if( !city.isHot() ) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					CityDatabase db = (CityDatabase)getModel();
					db.init();
					db.addRecentCity(city.getTransfer(), "");
					db.close();
				}
			}).start();
			CityDatabase db = (CityDatabase)getModel();
			if( resultTag == 1 ) {
				db.setFromCity(city.getTransfer(),resultTag);
				AnalystManager.trackPage("jipiao.bookflight.fromcity", "select_fromcity");
				Intent intent = new Intent();
				intent.putExtra("city", city.getTransfer());
				setResult(1002,intent);
			}else if( resultTag == 2 ) {
				db.setToCity(city.getTransfer(),resultTag);
				AnalystManager.trackPage("jipiao.bookflight.tocity", "select_tocity");
				Intent intent = new Intent();
				intent.putExtra("city", city.getTransfer());
				setResult(1001,intent);
			}else if( resultTag == 3 ) {
				db.setFromCity(city.getTransfer(),resultTag);
				Intent intent = new Intent();
				intent.putExtra("city", city.getTransfer());
				setResult(1002,intent);
			}else if( resultTag == 4 ) {
				db.setToCity(city.getTransfer(),resultTag);
				Intent intent = new Intent();
				intent.putExtra("city", city.getTransfer());
				setResult(1001,intent);
			}else if( resultTag == 5 ) {
				db.setFromCity(city.getTransfer(),resultTag);
			}else if( resultTag == 6 ) {
				db.setToCity(city.getTransfer(),resultTag);
			}
			PlaneSelectCityActivity.this.finish();
			}
		}
	};
	
	
	
	/**
	 * Reports the slide direction of the city list to analytics.
	 * 
	 * @param event
	 */
	public void handleSlide(MotionEvent event) {
		// Created on the first touch and reused for every later event the list reports.
		if (gestureDetector == null) {
			gestureDetector = new SwipeTracker(this);
		}
		// A detectDirection result of 0 logs a slide up and 1 logs a slide down; any other value
		// logs nothing.
		switch (gestureDetector.detectDirection(event)) {
		case 0:
			AnalystManager.trackPage(pageName, "citypage_slide_up");
			break;
		case 1:
			AnalystManager.trackPage(pageName, "citypage_slide_down");
			break;

		default:
			break;
		}
	}
}
