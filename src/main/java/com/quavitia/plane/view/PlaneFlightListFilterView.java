/*
 * Shows a full-screen overlay where the user picks departure-time bands and carriers to narrow a
 * flight list, and filters flight lists by those picks. It hosts a two-page HorizontalPager. Page
 * 0 is a transparent button and page 1 is the inflated filter panel. Moving to page 0, by a swipe
 * or by hide(), makes onPageSelected hide the view once scrolling is idle. Each item list keeps a
 * catch-all entry at index 0, and the click listeners keep it exclusive with the specific entries.
 * Setting items rebuilds the adapter and every row view, so restoreSelection only takes effect
 * after setTimeItems/setCoItems. On confirm, carrier short names are mapped back to codes and
 * passed to the CompleteListener; applyFilter then narrows flights and stores the accepted
 * selection for reapplyFilter.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavitia.core.HorizontalPager;
import com.quavitia.core.util.AppUtils;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.module.analyst.SwipeTracker;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.model.plane.AirlineCache;
import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.module.StorageModule;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.Collection;

public class PlaneFlightListFilterView extends FrameLayout implements HorizontalPager.OnPageChangeListener {

    /**
     * Page tag for most analytics events raised here; hide() reports under its own tag instead.
     */
    String pageTag = "m.jipiao.result";

	private Context context;
	
	private HorizontalPager pager;
	private FilterPagerAdapter pagerAdapter;
	
	/**
	 * Last state reported by onPageScrollStateChanged; onPageSelected reads it so the view hides
	 * only when the pager is idle on page 0.
	 */
	private int scrollState;
	
	/**
	 * Model lists; after setTimeItems/setCoItems index 0 is the catch-all item and real entries
	 * start at index 1.
	 */
	private ArrayList<FilterItem> timeItems = new ArrayList<FilterItem>();
	private ArrayList<FilterItem> coItems = new ArrayList<FilterItem>();
	
	/**
	 * Row views kept index-for-index with the item lists; each view shares its FilterItem, so
	 * setChecked updates the flag that getSelectedFilter...Items reads.
	 */
	private ArrayList<FilterItemView> timeViews = new ArrayList<FilterItemView>();
	private ArrayList<FilterItemView> coViews = new ArrayList<FilterItemView>();
	
	private View contentView;
	private ScrollView filterScroll;
	private LinearLayout timeContainer;
	private LinearLayout coContainer;
	
	private HorizontalPager.OnScrollEndPageListener scrollEndListener;
	private CompleteListener completeListener;
	
	/**
	 * Runs after FilterItemView has already toggled the clicked row, so the counts below include
	 * this click. Example: with four time items (catch-all plus three) and two specific rows
	 * checked, checking the third gives 3 == size-1, so the group collapses back to the catch-all
	 * alone.
	 */
	private View.OnClickListener timeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

            AnalystManager.trackPage(pageTag, "resultpage_choosepage_company");

			// The tag is the row index set in FilterPagerAdapter; 0 is the catch-all row.
			int pos = (Integer) v.getTag();
			if(pos==0) {
				// 不限
				timeViews.get(0).setChecked(true);
				for(int i=1; i<timeViews.size(); i++) {
					timeViews.get(i).setChecked(false);
				}
			}else {
				ArrayList<FilterItem> selectedItems = getSelectedFilterTimeItems();
				// Unchecking the last specific row would leave nothing chosen, so the catch-all is
				// re-checked.
				if(selectedItems.size()==0) {
					if(timeItems.size()>0) {
						timeViews.get(0).setChecked(true);
					}
				}else if(selectedItems.size()==timeItems.size()-1){
					if(timeItems.size()==2 && pos==1) {
						timeViews.get(0).setChecked(false);
						timeViews.get(1).setChecked(true);
					}else {
						timeViews.get(0).setChecked(true);
						for(int i=1; i<timeViews.size(); i++) {
							timeViews.get(i).setChecked(false);
						}
					}
				}else {
					// Some but not all specific entries are chosen, so the catch-all must be off.
					timeViews.get(0).setChecked(false);
				}
			}
		}
	};
	
	/**
	 * Applies the same exclusivity rules as the time listener to the carrier rows.
	 */
	private View.OnClickListener coClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

            AnalystManager.trackPage(pageTag, "resultpage_choosepage_depart");

			int pos = (Integer) v.getTag();
			if(pos==0) {
				// 不限
				coViews.get(0).setChecked(true);
				for(int i=1; i<coViews.size(); i++) {
					coViews.get(i).setChecked(false);
				}
			}else {
				ArrayList<FilterItem> selectedItems = getSelectedFilterCoItems();
				if(selectedItems.size()==0) {
					if(coItems.size()>0) {
						coViews.get(0).setChecked(true);
					}
				}else if(selectedItems.size()==coItems.size()-1){
					if(coViews.size()==2 && pos==1) {
						coViews.get(0).setChecked(false);
						coViews.get(1).setChecked(true);
					}else {
						coViews.get(0).setChecked(true);
						for(int i=1; i<coViews.size(); i++) {
							coViews.get(i).setChecked(false);
						}
					}
				}else {
					coViews.get(0).setChecked(false);
				}
			}
		}
	};

    /**
     * Forwards touches on the filter scroll area to swipe tracking and returns false so the
     * ScrollView still scrolls.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            trackTouch(event);
            return false;
        }
    };

	/**
	 * On the confirm button, collects the selection for the listener; with no listener set it just
	 * hides.
	 */
	private OnClickListener completeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(completeListener!=null) {

                AnalystManager.trackPage(pageTag, "resultpage_choosepage_ensure");

				ArrayList<String> timeLabels = new ArrayList<String>();
				ArrayList<String> coCodes = new ArrayList<String>();
				ArrayList<FilterItem> times = getSelectedFilterTimeItems();
				ArrayList<FilterItem> cos = getSelectedFilterCoItems();
				for(FilterItem item : times) {
					timeLabels.add(item.label);
				}
				
				// Rows display carrier short names, so each one is converted back to a code here;
				// the cache is closed once the loop ends.
				StorageModule module = ModuleRegistry.getModule(StorageModule.class);
				AirlineCache airlineCache = AirlineCache.getInstance(context, module.getFilesDir());
				for(FilterItem item : cos) {
					coCodes.add(airlineCache.getCodeByShortName(item.label));
				}
				airlineCache.close();
				
				// The listener decides whether the panel closes; returning false keeps it open
				// with the current selection.
				if(completeListener.confirm(PlaneFlightListFilterView.this, timeLabels, coCodes)) {
					hide();
				}
			}else {
				hide();
			}
		}
	};

	public PlaneFlightListFilterView(Context context) {
		super(context);
		init(context);
	}

	public PlaneFlightListFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public PlaneFlightListFilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	
	public void setCompleteListener(CompleteListener completeListener) {
		this.completeListener = completeListener;
	}
	
	/**
	 * The adapter built here reads the still-empty item lists; loadTimeItemsFromResources then
	 * builds a second adapter with the time rows.
	 */
	private void init(final Context context) {		
		this.context = context;
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pager = new HorizontalPager(this.context);
		pager.setLayoutParams(params);
		pager.setId(551169);
		this.addView(pager);

		// Relays the pager's end-of-scroll callbacks to the external listener when one is set,
		// logging each call.
		pager.setScrollEndPageListener(new HorizontalPager.OnScrollEndPageListener() {
            @Override
            public void onScrollEndPage() {
                AnalystManager.trackPage(pageTag, "onScrollEndPage");
                if (scrollEndListener != null) {
                    scrollEndListener.onScrollEndPage();
                }
            }

            @Override
            public void onScroll(int right) {
                AnalystManager.trackPage(pageTag, "onScroll " + right);
                if (scrollEndListener != null) {
                    scrollEndListener.onScroll(right);
                }
            }
        });

		pagerAdapter = new FilterPagerAdapter();
		pager.setAdapter(pagerAdapter);
    	pager.setOnPageChangeListener(this);
    	
    	loadTimeItemsFromResources();
	}
	
	private SwipeTracker tracker;
	/**
	 * Creates the SwipeTracker on the first touch; only direction 1 from detectDirection is
	 * reported.
	 */
	public void trackTouch(MotionEvent event) {
        if(tracker == null) {
            tracker = new SwipeTracker(context);
        }
		int i = tracker.detectDirection(event);
		switch(i) {
		case 1 :
            AnalystManager.trackPage(pageTag, "resultpage_choosepage_slide");
			break;
		}
	}
	
	public void setScrollEndPageListener(HorizontalPager.OnScrollEndPageListener scrollEndListener) {
		this.scrollEndListener = scrollEndListener;
	}

	/**
	 * Pager adapter with exactly two fixed pages. Its constructor also recreates contentView and
	 * all rows, replacing the outer fields, so each new adapter discards earlier row views and
	 * their checked state.
	 */
	private class FilterPagerAdapter extends PagerAdapter {
	    
	    private ArrayList<View> views = new ArrayList<View>();
	    
	    /**
	     * Page 0 is this transparent placeholder; landing on it is what hides the overlay.
	     */
	    public FilterPagerAdapter() {
	    	// 空白占位
	    	Button button = new Button(PlaneFlightListFilterView.this.context);
			button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			button.setBackgroundColor(Color.TRANSPARENT);
			views.add(button);
			
			// 内容页
	    	contentView = LayoutInflater.from(context).inflate(R.layout.view_plane_flight_list_filter, null);
	    	filterScroll = (ScrollView) contentView.findViewById(R.id.filter_scroll);
	    	contentView.findViewById(R.id.filter_complete).setOnClickListener(completeClickListener);

	    	timeContainer = (LinearLayout) contentView.findViewById(R.id.filter_timer_items_content);
			coContainer = (LinearLayout) contentView.findViewById(R.id.filter_co_items_content);
			
			// Clearing before adding keeps timeViews aligned with timeItems and with the index
			// tags.
			timeViews.clear();
			
			filterScroll.setOnTouchListener(touchListener);

			// add time items
			for(int i=0; i<timeItems.size(); i++) {
				FilterItem timeItem = timeItems.get(i);
				FilterItemView itemView = new FilterItemView(context);
				// setTag also tags the inner button, which is the view the group listeners
				// receive, so they can read the index.
				itemView.setTag(i);
				itemView.bind(timeItem);
				itemView.setItemClickListener(timeClickListener);
				timeContainer.addView(itemView);
				timeViews.add(itemView);
			}
			
			coViews.clear();
			
			// add co items
			for(int i=0; i<coItems.size(); i++) {
				FilterItem coItem = coItems.get(i);
				FilterItemView itemView = new FilterItemView(context);
				itemView.setTag(i);
				itemView.bind(coItem);
				itemView.setItemClickListener(coClickListener);
				coContainer.addView(itemView);
				coViews.add(itemView);
			}
			
	    	views.add(contentView);
	    }
	    
	    @Override
	    public int getCount() {
	        return views.size();
	    }
	    
	    @Override
	    public CharSequence getPageTitle(int position) {
	        return "";
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        View v = views.get(position);
	        // The same view instances are held for the adapter's lifetime and re-attached here
	        // rather than created per position.
	        container.addView(v, 0);
	        return v;
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        container.removeView(views.get(position));
	    }
	    
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // Pages are the views themselves, so identity with the instantiateItem result is the
	        // match.
	        return view == object;
	    }

	}
	

	@Override
	public void onPageScrollStateChanged(int state) {
        AnalystManager.trackPage(pageTag, "onPageScrollStateChanged " + state);
		scrollState = state;
		setBackgroundColor(scrollState==HorizontalPager.SCROLL_STATE_IDLE ? Color.TRANSPARENT : Color.argb(0xBB, 0x0, 0x0, 0x0));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        AnalystManager.trackPage(pageTag, "onPageScrolled " + position);
	}

	@Override
	public void onPageSelected(int position) {
        AnalystManager.trackPage(pageTag, "onPageScrollStateChanged " + position);
		if(scrollState==HorizontalPager.SCROLL_STATE_IDLE && position==0) {
			this.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Does nothing if already visible, so repeated calls don't restart the slide-in.
	 */
	public void show() {
		if(this.getVisibility()!=View.VISIBLE) {
			this.setVisibility(View.VISIBLE);
			pager.setCurrentItem(1, true);
		}
	}
	
	/**
	 * The page change is posted to run later, and visibility changes only afterwards through
	 * onPageSelected, so isShowing stays true until then.
	 */
	public void hide() {
		pager.post(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem(0, true);
			}
		});
		AnalystManager.trackPage("jipiao.bookflight.flightlist", "cancle_filter");
	}
	
	public boolean isShowing() {
		return this.getVisibility()==View.VISIBLE;
	}
	
	/**
	 * Starts at index 1 so the catch-all is never returned; an empty result means no time
	 * restriction.
	 */
	public ArrayList<FilterItem> getSelectedFilterTimeItems() {
		ArrayList<FilterItem> items = new ArrayList<FilterItem>();
		for(int i=1; i<timeItems.size(); i++) {
			FilterItem item = timeItems.get(i);
			if(item.selected) {
				items.add(item);
			}
		}
		return items;
	}
	
	public ArrayList<FilterItem> getSelectedFilterCoItems() {
		ArrayList<FilterItem> items = new ArrayList<FilterItem>();
		for(int i=1; i<coItems.size(); i++) {
			FilterItem item = coItems.get(i);
			if(item.selected) {
				items.add(item);
			}
		}
		return items;
	}
	
	public void loadTimeItemsFromResources() {
		String[] timeLabels = context.getResources().getStringArray(R.array.plane_filter_time_items);
		ArrayList<String> timeLabelList = new ArrayList<String>();
		for (String label : timeLabels) {
			timeLabelList.add(label);
		}
		setTimeItems(timeLabelList);
	}
	
	/**
	 * Always prepends a selected catch-all, so the list holds labels.size()+1 entries and earlier
	 * selections are lost; the new adapter rebuilds every row.
	 */
	public void setTimeItems(Collection<String> labels) {
		timeItems.clear();
		
		// 不限
		FilterItem emptyItem = new FilterItem();
		emptyItem.label = "不限";
		emptyItem.selected = true;
		timeItems.add(emptyItem);
		
		for(String label : labels) {
			FilterItem newItem = new FilterItem();
			newItem.label = label;
			timeItems.add(newItem);
		}
		
		pagerAdapter = new FilterPagerAdapter();
		pager.setAdapter(pagerAdapter);
	}
	
	/**
	 * Incoming labels are carrier codes, stored as short names because rows display them; confirm
	 * converts them back to codes.
	 */
	public void setCoItems(Collection<String> labels) {
		coItems.clear();

		// 不限
		FilterItem emptyItem = new FilterItem();
		emptyItem.label = "不限";
		emptyItem.selected = true;
		coItems.add(emptyItem);
		
		StorageModule module = ModuleRegistry.getModule(StorageModule.class);
		AirlineCache airlineCache = AirlineCache.getInstance(context, module.getFilesDir());
		for(String label : labels) {
			FilterItem newItem = new FilterItem();
			newItem.label = airlineCache.getShortNameByCode(label);
			coItems.add(newItem);
		}
		airlineCache.close();
		
		pagerAdapter = new FilterPagerAdapter();
		pager.setAdapter(pagerAdapter);
	}
	
	/**
	 * A null list leaves that group untouched; an empty list checks only the catch-all. Labels or
	 * codes matching no row are ignored.
	 */
	public void restoreSelection(ArrayList<String> timeLabels, ArrayList<String> coCodes) {
		if(timeLabels!=null) {
			for(int i=0; i<timeViews.size(); i++) {
				FilterItemView itemView = timeViews.get(i);
				itemView.setChecked(false);
			}

			if(timeLabels.size()==0) {
				timeViews.get(0).setChecked(true);
			}else {
				for(String label : timeLabels) {
					for(int i=0; i<timeViews.size(); i++) {
						FilterItemView itemView = timeViews.get(i);
						if(itemView.getLabel().equals(label)) {
							itemView.setChecked(true);
						}
					}
				}
			}
		}
		
		if(coCodes!=null) {
			for(int i=0; i<coViews.size(); i++) {
				FilterItemView itemView = coViews.get(i);
				itemView.setChecked(false);
			}
			
			if(coCodes.size()==0) {
				coViews.get(0).setChecked(true);
			}else {
				StorageModule module = ModuleRegistry.getModule(StorageModule.class);
				AirlineCache airlineCache = AirlineCache.getInstance(context, module.getFilesDir());
				for(String code : coCodes) {
					for(int i=0; i<coViews.size(); i++) {
						FilterItemView itemView = coViews.get(i);
						// Compares by short name because rows hold short names; the cache is
						// queried once per row for each code.
						if(itemView.getLabel().equals(airlineCache.getShortNameByCode(code))) {
							itemView.setChecked(true);
						}
					}
				}
				airlineCache.close();
			}
		}
	}
	
	/**
	 * Replaces the time items with only the bands that at least one given time falls in. Parsed
	 * values are bucketed into (0,600], (600,1200], (1200,1800] and (1800,2400), with 0 counted in
	 * the last band, matching filterFlights. Example: a parsed value of 930 marks band 1.
	 */
	public void selectTimeRanges(Collection<String> timeRanges) {
		String[] timeLabels = getContext().getResources().getStringArray(R.array.plane_filter_time_items);
		// One flag per band; the resource array must hold at least four labels, since
		// timeLabels[i] is read for i up to 3.
		boolean check[] = new boolean[4];
		for (String timeRange : timeRanges) {
			int second = DateUtils.parseHourMinute(timeRange);
			if(second>0 && second<=600) {
				check[0] = true;
			}else if(second>600 && second<=1200) {
				check[1] = true;
			}else if(second>1200 && second<=1800) {
				check[2] = true;
			}else if(second>1800 && second<2400 || second==0) {
				check[3] = true;
			}
		}
		
		ArrayList<String> labels = new ArrayList<String>();
		for(int i=0; i<check.length; i++) {
			String text = timeLabels[i];
			if(check[i]) {
				labels.add(text);
			}
		}
		setTimeItems(labels);
	}
	
	/**
	 * Runs the filter without touching the stored selection or any target list.
	 */
	public boolean hasMatches(ArrayList<PlaneFlight2> flights, ArrayList<String> times, ArrayList<String> cos) {
		ArrayList<PlaneFlight2> matches = filterFlights(flights, times, cos);
		return matches.size()>0;
	}

	private boolean filtered;
	private ArrayList<String> selectedTimes = new ArrayList<String>();
	private ArrayList<String> selectedCos = new ArrayList<String>();
	
	/**
	 * Time labels map to bands by their index in the resource array, and a label not found there
	 * (index -1) adds no range. Flights are kept if they fall in any chosen band and then if their
	 * carrier code is listed. An empty list means no restriction on that axis; a null list yields
	 * no matches.
	 */
	private ArrayList<PlaneFlight2> filterFlights(ArrayList<PlaneFlight2> flights, ArrayList<String> times, ArrayList<String> cos) {
		ArrayList<PlaneFlight2> matches = new ArrayList<PlaneFlight2>();
		if(times==null || cos==null) {
			return matches;
		}
		
		ArrayList<PlaneFlight2> flightsCopy = new ArrayList<PlaneFlight2>();
		flightsCopy.addAll(flights);
		
		String[] timeLabels = getContext().getResources().getStringArray(R.array.plane_filter_time_items);
		ArrayList<String> timeLabelList = new ArrayList<String>();
		for (String label : timeLabels) {
			timeLabelList.add(label);
		}

		// pairs of (start, end] boundaries
		ArrayList<Integer> timeRanges = new ArrayList<Integer>();
		for(String label : times) {
			int index = timeLabelList.indexOf(label);
			switch(index) {
			case 0 :
				timeRanges.add(0);
				timeRanges.add(600);
				break;
			case 1:
				timeRanges.add(600);
				timeRanges.add(1200);
				break;
			case 2:
				timeRanges.add(1200);
				timeRanges.add(1800);
				break;
			case 3:
				timeRanges.add(1800);
				timeRanges.add(2400);
				break;
			}
		}

		ArrayList<PlaneFlight2> timeMatches = new ArrayList<PlaneFlight2>();
		if(timeRanges.size()>0) {
			for(PlaneFlight2 pf : flightsCopy) {
				int second = DateUtils.parseHourMinute(pf.getsTime());
				for(int i=0; i<timeRanges.size(); i+=2) {
					int start = timeRanges.get(i);
					int end = timeRanges.get(i+1);
					// Example: 1800 matches (1200,1800] only; 0 fails every (start,end] test but
					// matches the band ending at 2400 through the extra clause.
					if(second>start && second<=end || second==0 && end==2400) {
						timeMatches.add(pf);
					}
				}
			}
		}else {
			timeMatches.addAll(flightsCopy);
		}
		
		if(cos.size()>0) {
			for(PlaneFlight2 pf : timeMatches) {
				if(cos.contains(pf.getCo())) {
					matches.add(pf);
				}
			}
		}else {
			matches.addAll(timeMatches);
		}
		
		return matches;
	}

	/**
	 * Commits only when at least one flight matches: target is replaced and the selection saved.
	 * Otherwise both stay as they were. filtered records whether any restriction is active.
	 */
	public void applyFilter(ArrayList<PlaneFlight2> flights, ArrayList<PlaneFlight2> target, ArrayList<String> timeLabels, ArrayList<String> coCodes) {
		if(timeLabels!=null && coCodes!=null) {
			ArrayList<PlaneFlight2> matches = filterFlights(flights, timeLabels, coCodes);
			if(matches.size()>0) {
				filtered = timeLabels.size()>0 || coCodes.size()>0;
				target.clear();
				target.addAll(matches);
				selectedTimes.clear();
				selectedCos.clear();
				selectedTimes.addAll(timeLabels);
				selectedCos.addAll(coCodes);
			}
		}
	}
	
	/**
	 * Copies are needed because applyFilter clears selectedTimes/selectedCos before refilling them
	 * from its arguments; passing the fields themselves would empty them.
	 */
	public void reapplyFilter(ArrayList<PlaneFlight2> flights, ArrayList<PlaneFlight2> target) {
		ArrayList<String> timeLabels = new ArrayList<String>();
		timeLabels.addAll(selectedTimes);
		ArrayList<String> coCodes = new ArrayList<String>();
		coCodes.addAll(selectedCos);
		applyFilter(flights, target, timeLabels, coCodes);
	}

	/**
	 * A 45dp row with a full-width button for touch and background, a left label, a right check
	 * icon and a top divider. A click toggles the bound item, then calls the group listener.
	 */
	class FilterItemView extends RelativeLayout {
		
		private int itemHeight = 0;
		/**
		 * Placeholder item until bind swaps in the shared list item.
		 */
		private FilterItem item = new FilterItem();
		private Button button;
		private TextView label;
		private ImageView checkIcon;
		private OnClickListener clickListener;
		
		private OnClickListener rowClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles before notifying so the group listener sees the new state.
				setChecked(!item.selected);
				if(clickListener!=null) {
					clickListener.onClick(v);
				}
			}
		};
		
		public FilterItemView(Context context) {
			super(context);
			itemHeight = AppUtils.dpToPx(context, 45);
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
				this.setLayoutParams(params);

				LayoutParams btnParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
				btnParams.leftMargin = btnParams.rightMargin = AppUtils.dpToPx(context, 10);

				button = new Button(context);
				button.setLayoutParams(btnParams);
				button.setBackgroundResource(R.drawable.list_selector);
				button.setOnClickListener(rowClickListener);
				addView(button);
				
				LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
				labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				label = new TextView(context);
				label.setLayoutParams(labelParams);
				label.setHeight(itemHeight);
				label.setGravity(Gravity.CENTER_VERTICAL);
				label.setTextColor(0xFF666666);
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP , 15);
				label.setPadding(AppUtils.dpToPx(context, 20), 0, 0, 0);
				addView(label);
				
				LayoutParams iconParams = new LayoutParams(AppUtils.dpToPx(context, 20), AppUtils.dpToPx(context, 20));
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
				iconParams.rightMargin = AppUtils.dpToPx(context, 20);
				checkIcon = new ImageView(context);
				checkIcon.setLayoutParams(iconParams);
				addView(checkIcon);
				
				LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
				lineParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lineParams.leftMargin = lineParams.rightMargin = AppUtils.dpToPx(context, 10);
				
				ImageView line = new ImageView(context);
				line.setLayoutParams(lineParams);
				line.setBackgroundColor(0xFFCCCCCC);
				addView(line);
			}
		}
		
		@Override
		public void setTag(Object tag) {
			super.setTag(tag);
			button.setTag(tag);
		}
		
		public void setLabel(String labelText) {
			item.label = labelText;
			label.setText(item.label);
		}
		
		public String getLabel() {
			return item==null ? "" : item.label;
		}
		
		public void setChecked(boolean checked) {
			item.selected = checked;
			checkIcon.setImageResource(item.selected ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		}
		
		/**
		 * Shares the FilterItem object, so later setChecked calls write straight into
		 * timeItems/coItems.
		 */
		public void bind(FilterItem filterItem) {
			item = filterItem;
			setLabel(item.label);
			setChecked(item.selected);
		}
		
		public void setItemClickListener(View.OnClickListener listener) {
			this.clickListener = listener;
		}
		
	}
	
	class FilterItem {
		public String label;
		public boolean selected;
	}
	
	/**
	 * confirm receives time labels and carrier codes; returning true lets the view hide itself.
	 */
	public interface CompleteListener {
		public boolean confirm(PlaneFlightListFilterView view, ArrayList<String> timeLabels, ArrayList<String>coCodes);
	}
}
