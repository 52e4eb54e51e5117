/*
 * Shows an airport's bus or fast-track routes on two swipeable pages, city-to-airport first and
 * airport-to-city second. Both lists come from one AirportHelpDbHelper query, chosen by the
 * "is_fast_track" extra. The ListPagerAdapter constructor creates the two ListViews and stores
 * them in the activity fields, so the adapter must be built before onCreate attaches the
 * BusListAdapters to them. Tapping a row opens PlaneBusDetailActivity with that Bus and a title
 * matching the transport type.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.AirportHelpDbHelper;
import com.quavitia.model.plane.bean.Bus;
import com.quavitia.plane.adapter.BusListAdapter;
import com.quavitia.plane2.bean.PlaneAirport2;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

public class PlaneBusListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private PlaneAirport2 airport;
	private boolean isFastTrack;
	private KxTitleView titleView;
	/**
	 * Page titles by pager position; their order must match the order in which the adapter adds
	 * its two lists.
	 */
	private String[] directionTitles = new String[] { "市区-机场", "机场-市区" };
	private ViewPager pager;
	private ListPagerAdapter pagerAdapter;
	private BusListAdapter departAdapter;
	private BusListAdapter arriveAdapter;
	private ListView departList;
	private ListView arriveList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_plane_bus_list);
		airport = com.quavitia.model.plane.bean.Airport.airportExtra(getIntent(), "airport");
		// Defaults to false, meaning buses; the flag selects both the database query and the
		// detail screen's title.
		isFastTrack = getIntent().getBooleanExtra("is_fast_track", false);

		// 获取标题栏
		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setTitle(airport.getName());
		titleView.setLeftButtonOnClickListener(backListener);

		super.onCreate(savedInstanceState);
		// 初始化，两个列表页
		pager = (ViewPager) findViewById(R.id.pager);
		// This constructor assigns departList and arriveList, which are used further down. Because
		// departAdapter and arriveAdapter are still null at this point, the lists first get null
		// adapters; the real ones are set a few lines later.
		pagerAdapter = new ListPagerAdapter();
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		// 初始化列表内容
		departAdapter = new BusListAdapter(this);
		arriveAdapter = new BusListAdapter(this);
		AirportHelpDbHelper db = AirportHelpDbHelper.getInstance(this);
		db.open();
		// Index 0 holds city-to-airport routes and index 1 airport-to-city routes, matching pages
		// 0 and 1.
		ArrayList<ArrayList<Bus>> result = db.getFastTrackOrBusLists(airport.getCode(), isFastTrack);
		db.close();
		// With fewer than two lists, setBuses is called on neither adapter.
		if (result.size() >= 2) {
			departAdapter.setBuses(result.get(0));
			arriveAdapter.setBuses(result.get(1));
		}
		departList.setAdapter(departAdapter);
		arriveList.setAdapter(arriveAdapter);

		pager.setAdapter(pagerAdapter);
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Two-page adapter whose pages are the stored ListViews. They live as long as the adapter and
	 * are only added to or removed from the container.
	 */
	private class ListPagerAdapter extends PagerAdapter {

		private ArrayList<View> views = new ArrayList<View>();

		public ListPagerAdapter() {
			// 初始化界面
			// 出发列表
			departList = new ListView(PlaneBusListActivity.this);
			departList.setSelector(R.drawable.list_selector);
			departList.setDivider(new ColorDrawable(0xFFCCCCCC));
			departList.setDividerHeight(1);
			departList.setBackgroundColor(Color.TRANSPARENT);
			departList.setCacheColorHint(Color.TRANSPARENT);
			departList.setAdapter(departAdapter);
			departList.setOnItemClickListener(departItemListener);
			views.add(departList);
			// 到达列表
			arriveList = new ListView(PlaneBusListActivity.this);
			arriveList.setSelector(R.drawable.list_selector);
			arriveList.setDivider(new ColorDrawable(0xFFCCCCCC));
			arriveList.setDividerHeight(1);
			arriveList.setBackgroundColor(Color.TRANSPARENT);
			arriveList.setCacheColorHint(Color.TRANSPARENT);
			arriveList.setAdapter(arriveAdapter);
			arriveList.setOnItemClickListener(arriveItemListener);
			views.add(arriveList);
		}

		@Override
		public int getCount() {
			// Always 2, the number of lists the constructor adds, so getPageTitle's index stays
			// within directionTitles.
			return views.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return directionTitles[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			// The stored view is returned as the page key, and isViewFromObject matches it by
			// identity.
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view without discarding it, so instantiateItem can add the same instance
			// back later.
			container.removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlaneBusListActivity.this.finish();
		}
	};

	/**
	 * Row positions map straight to the adapter's buses. The detail title is "快轨详情" for fast track
	 * and "大巴详情" otherwise.
	 */
	private AdapterView.OnItemClickListener departItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bus bus = departAdapter.getBus(position);
			Intent intent = new Intent(PlaneBusListActivity.this, PlaneBusDetailActivity.class);
			intent.putExtra("title", isFastTrack ? "快轨详情" : "大巴详情");
			intent.putExtra("bus", bus);
			startActivity(intent);
		}
	};
	
	/**
	 * Same as departItemListener, but for the airport-to-city page and arriveAdapter.
	 */
	private AdapterView.OnItemClickListener arriveItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bus bus = arriveAdapter.getBus(position);
			Intent intent = new Intent(PlaneBusListActivity.this, PlaneBusDetailActivity.class);
			intent.putExtra("title", isFastTrack ? "快轨详情" : "大巴详情");
			intent.putExtra("bus", bus);
			startActivity(intent);
		}
	};

}
