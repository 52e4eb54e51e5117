/*
 * Lists the airport bus lines of one airport on two swipeable pages, one for each direction, and
 * opens a line's detail when it is tapped. onCreate looks up the airport by the "airport_code"
 * extra. It then asks the help database for that airport's lines, filtered by the "is_fast_track"
 * flag, and fills one BusAdapter per direction. The pager builds each page's ListView on demand,
 * binds it to the matching adapter and click listener, and stores it in the activity. A tap passes
 * the line and its page title to HelpBusDetailActivity.
 */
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
import android.view.View;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.support.v4.view.PagerAdapter;
import unnamed.AppUtils;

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
	/**
	 * Index 0 names the left page and index 1 the right; the pager titles and the detail screen
	 * title both read from here.
	 */
	private String[] tabTitles = { "市区-机场", "机场-市区" };
	
	/* ListView item click listener */
	private AdapterView.OnItemClickListener leftItemClickListener = new LeftItemClickListener(this);
	private AdapterView.OnItemClickListener rightItemClickListener = new RightItemClickListener(this);
	
	/**
	 * Static accessors for code holding the activity. The list view fields stay null until the
	 * pager has built that page.
	 */
	public static ListView getLeftListView(HelpBusListActivity activity) {
		return activity.leftListView;
	}
	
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
	
	/**
	 * This screen makes no query, so the three callbacks are empty.
	 */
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
		// The airport record is read once: its name titles the screen and its code keys the bus
		// lookup below.
		AirportDatabase ad = AirportDatabase.getInstance(this);
		ad.open();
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
		// The first list feeds the left page and the second the right page. With fewer than two
		// lists, both pages stay empty.
		ArrayList<ArrayList<Bus>> lists = hd.getAirportHelpBusesWithCode(airport.getCode(), isFastTrack);
		hd.close();
		if (lists.size() >= 2) {
			ArrayList<Bus> leftBuses = lists.get(0);
			ArrayList<Bus> rightBuses = lists.get(1);
			
			leftAdapter.setItems(leftBuses);
			rightAdapter.setItems(rightBuses);
		}
	}

	/**
	 * Page changes need no handling, so the three listener methods are empty.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}

	private static class HelpBusListBackListener implements View.OnClickListener {
		private final HelpBusListActivity activity;

		HelpBusListBackListener(HelpBusListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** The lines of one direction: number and route, hours. */
	private static class BusAdapter extends BaseAdapter {
		private final Context context;
		private ArrayList<Bus> items = new ArrayList<Bus>();

		BusAdapter(Context context) {
			this.context = context;
		}

		void setItems(ArrayList<Bus> items) {
			// Keeps the caller's list rather than a copy; null becomes an empty list so that
			// getCount never fails.
			this.items = items == null ? new ArrayList<Bus>() : items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Bus getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only when it is a TextView. Each row shows the number and
			// departure-destination, then the departure time on a second line.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			int pad = AppUtils.dp2px(context, 12);
			row.setPadding(pad, pad, pad, pad);
			Bus bus = items.get(position);
			row.setText(bus.number + "  " + bus.departure + "-" + bus.destination + "\n" + bus.departureTime);
			return row;
		}
	}

	/** Two pages, "市区-机场" and "机场-市区", each the list of its lines. */
	private static class BusPagerAdapter extends PagerAdapter {
		private final HelpBusListActivity activity;

		BusPagerAdapter(HelpBusListActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Fixed at two pages, matching the two titles and the two adapters.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return activity.tabTitles[position];
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ListView itself as the page key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ListView is made each time the pager creates a page, and the activity field
			// for that side is overwritten to point at it.
			ListView list = new ListView(activity);
			if (position == 0) {
				activity.leftListView = list;
				list.setAdapter(activity.leftAdapter);
				list.setOnItemClickListener(activity.leftItemClickListener);
			} else {
				activity.rightListView = list;
				list.setAdapter(activity.rightAdapter);
				list.setOnItemClickListener(activity.rightItemClickListener);
			}
			container.addView(list);
			return list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page's ListView, but the activity field keeps the old reference until
			// the page is built again.
			container.removeView((View) object);
		}
	}

	/** A line opens its detail. */
	private static class LeftItemClickListener implements AdapterView.OnItemClickListener {
		private final HelpBusListActivity activity;

		LeftItemClickListener(HelpBusListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the left adapter, and the left page title becomes the detail
			// screen's title.
			activity.openBus(activity.leftAdapter.getItem(position), activity.tabTitles[0]);
		}
	}

	private static class RightItemClickListener implements AdapterView.OnItemClickListener {
		private final HelpBusListActivity activity;

		RightItemClickListener(HelpBusListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the right adapter, and the right page title is passed on.
			activity.openBus(activity.rightAdapter.getItem(position), activity.tabTitles[1]);
		}
	}

	/**
	 * Sends the Bus under "bus", which HelpBusDetailActivity reads with getParcelableExtra, and
	 * the page title under "title".
	 */
	private void openBus(Bus bus, String title) {
		Intent intent = new Intent(this, HelpBusDetailActivity.class);
		intent.putExtra("bus", bus);
		intent.putExtra("title", title);
		startNextActivity(intent);
	}
}
