package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.Bus;

import java.util.ArrayList;

import unnamed.Airport;
import unnamed.AirportDatabase;
import unnamed.AirportHelpDatabase;
import unnamed.BusAdapter;
import unnamed.BusPagerAdapter;
import unnamed.HelpBusListBackListener;
import unnamed.LeftItemClickListener;
import unnamed.RightItemClickListener;

/**
 * Lists buses for the airport whose code arrives as "airport_code", across two pages. The
 * "is_fast_track" extra selects which data the database query returns.
 */
public class HelpBusListActivity extends RootNextAnimActivity implements ViewPager.OnPageChangeListener {

	/* ListView to show help list data */
	private BusAdapter leftAdapter;
	private BusAdapter rightAdapter;
	
	private ListView leftListView;
	private ListView rightListView;
	
	/* Selected airport came in */
	private Airport airport;
	
	/* Indicate whether it is fast track */
	private boolean isFastTrack;
	
	/* Tab 1 & 2 stuff */
	private ViewPager viewPager;
	private BusPagerAdapter pagerAdapter;
	private String[] tabTitles = { "市区-机场", "机场-市区" };
	
	/* ListView item click listener */
	private AdapterView.OnItemClickListener leftItemClickListener = new LeftItemClickListener(this);
	private AdapterView.OnItemClickListener rightItemClickListener = new RightItemClickListener(this);
	
	/**
	 * These static accessors let the listener and pager adapter classes built with this activity
	 * reach its private fields.
	 */
	public static ListView getLeftListView(HelpBusListActivity activity) {
		return activity.leftListView;
	}
	
	/**
	 * The setters return the list view they were given, so a caller can assign and use it in one
	 * expression.
	 */
	public static ListView setLeftListView(HelpBusListActivity activity, ListView listView) {
		activity.leftListView = listView;
		return listView;
	}
	
	public static ListView setRightListView(HelpBusListActivity activity, ListView listView) {
		activity.rightListView = listView;
		return listView;
	}
	
	public static BusAdapter getLeftAdapter(HelpBusListActivity activity) {
		return activity.leftAdapter;
	}
	
	public static AdapterView.OnItemClickListener getLeftItemClickListener(HelpBusListActivity activity) {
		return activity.leftItemClickListener;
	}
	
	public static ListView getRightListView(HelpBusListActivity activity) {
		return activity.rightListView;
	}
	
	public static BusAdapter getRightAdapter(HelpBusListActivity activity) {
		return activity.rightAdapter;
	}
	
	public static AdapterView.OnItemClickListener getRightItemClickListener(HelpBusListActivity activity) {
		return activity.rightItemClickListener;
	}
	
	public static String[] getTabTitles(HelpBusListActivity activity) {
		return activity.tabTitles;
	}
	
	public static boolean getFastTrack(HelpBusListActivity activity) {
		return activity.isFastTrack;
	}
	
	@Override
	protected void onQueryStart(String apiCode) {
		
	}
	
	@Override
	protected void onQueryEnd(String apiCode, String result) {
	
	}
	
	@Override
	protected void onQueryError(String apiCode) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help_bus_list);
		
		/* Back trigger */
		Button backButton = (Button) findViewById(R.id.help_bus_list_back_button);
		backButton.setOnClickListener(new HelpBusListBackListener(this));
		
		/* Call to fetch airport */
		String code = getIntent().getStringExtra("airport_code");
		AirportDatabase ad = AirportDatabase.getInstance(this);
		ad.open();
		// The code must match an airport in the database, because the title below reads its name
		// without a null check.
		airport = ad.getAirportByCode(code);
		ad.close();
		
		/* Indicate whether is fast track */
		isFastTrack = getIntent().getBooleanExtra("is_fast_track", false);
		
		/* Title */
		TextView titleTextView = (TextView) findViewById(R.id.help_bus_list_title_textview);
		titleTextView.setText(airport.getName());
		
		/* Init view pager stuff */
		viewPager = (ViewPager) findViewById(R.id.help_bus_viewpager);
		pagerAdapter = new BusPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		/* Get the adapter */
		leftAdapter = new BusAdapter(this);
		rightAdapter = new BusAdapter(this);
		
		AirportHelpDatabase hd = AirportHelpDatabase.getInstance(this);
		hd.open();
		ArrayList<ArrayList<Bus>> lists = hd.getAirportHelpBusesWithCode(airport.getCode(), isFastTrack);
		hd.close();
		// The first list fills the left adapter and the second the right. With fewer than two
		// lists both adapters stay empty.
		if (lists.size() >= 2) {
			ArrayList<Bus> leftBuses = lists.get(0);
			ArrayList<Bus> rightBuses = lists.get(1);
			
			leftAdapter.setItems(leftBuses);
			rightAdapter.setItems(rightBuses);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}

}
