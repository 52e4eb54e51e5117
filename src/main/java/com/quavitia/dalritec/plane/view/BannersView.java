/*
 * A horizontal strip whose pager shows banners built from the "bottom_banner" online config
 * parameter. updateBanners reads that value as a flat JSON array of (title, image URL, detail URL)
 * triples, queues downloads for images it has not cached, and shows the strip only when at least
 * one triple exists. A timer auto-scrolls every five seconds while the view is attached, and the
 * pager's scroll states pause and resume it. The static accessors expose the pager, adapter,
 * context and page index to code outside the class.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AppUtils;
import unnamed.BannerItem;
import unnamed.BannerScrollTask;
import unnamed.BannersAdapter;
import unnamed.ImageAttachmentList;
import unnamed.ImageDownloadTask;
import unnamed.PageChangeListener;

public class BannersView extends LinearLayout implements PageChangeListener {

	private Timer       timer;
	private Context     context;
	private ViewPager   viewPager;
	private BannersAdapter adapter;
	private int         currentPage = 0;

	private ArrayList<BannerItem> items = new ArrayList<BannerItem>();

	public BannersView(Context context) {
		super(context);
		init(context);
	}

	public BannersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public static int setCurrentPage(BannersView view, int page) {
		view.currentPage = page;
		return page;
	}

	public static BannersAdapter getAdapter(BannersView view) {
		return view.adapter;
	}

	/**
	 * Post-increment returns the old value: with currentPage 2 it returns 2 and leaves the field
	 * at 3.
	 */
	public static int incrementCurrentPage(BannersView view) {
		return view.currentPage++;
	}

	public static int getCurrentPage(BannersView view) {
		return view.currentPage;
	}

	public static ViewPager getViewPager(BannersView view) {
		return view.viewPager;
	}

	public static Context getViewContext(BannersView view) {
		return view.context;
	}

	private void startTimer() {

		// The null check keeps a second start, such as attaching and then finishing a drag, from
		// scheduling a second timer.
		if (timer == null) {
			timer = new Timer();
			// 每5秒切换一次横幅
			timer.schedule(new BannerScrollTask(this), 5000L, 5000L);
		}
	}
	
	private void init(Context context) {
		this.context = context;

		setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams layoutParams;
		int pixels;

		pixels = AppUtils.dp2px(this.context, 10);
		setPadding(pixels, 0, pixels, AppUtils.dp2px(this.context, 10));
		layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		viewPager = new ViewPager(this.context);
		viewPager.setLayoutParams(layoutParams);
		viewPager.setId(551170);
		viewPager.setOnPageChangeListener(this);
		addView(viewPager);

		// The adapter is handed this view and starts with no items until updateBanners fills them.
		adapter = new BannersAdapter(this);
		viewPager.setAdapter(adapter);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		startTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		stopTimer();
	}

	private void stopTimer() {
		if(timer != null) {
			timer.cancel();
		}
		// A cancelled java.util.Timer cannot be rescheduled, so the field is cleared to let
		// startTimer build a fresh one.
		timer = null;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 1: 拖动中, 0: 静止
		if (state == 1) {
			// Stopping during a drag keeps the auto-scroll from moving the page under the user's
			// finger; any other state leaves the timer as it is.
			stopTimer();
		} else if (state == 0) {
			startTimer();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// Keeps the index in step with manual swipes, so the next auto-scroll continues from the
		// page the user chose.
		currentPage = position;
	}

	public void updateBanners() {
				
		// Cleared first so repeated refreshes replace the list instead of appending to it.
		items.clear();

		try {

			String result=MobclickAgent.getConfigParams(context, "bottom_banner");
			if (AppUtils.DEBUG) Log.i("BannersView", "BottomBanner Result : "+result);
						
			// Text that is not a JSON array throws JSONException, which is caught below, so the
			// strip's visibility stays as it was.
			JSONArray hotcities = new JSONArray(result);
			
			boolean finished = false;
			if (hotcities != null) {				
				// Three entries make one banner: a length of 3 shows the strip, while 0 to 2 hides
				// it.
				finished = hotcities.length() >= 3;

				for (int i = 0; i < hotcities.length(); i+=3) {
					
					int imgindex=i + 1;
					int siteindex=i + 2;
					
					// A trailing partial group is skipped: with length 7, groups start at 0 and 3,
					// and the group at 6 is dropped because index 8 is out of range.
					if(siteindex<hotcities.length()){
					
					BannerItem item = new BannerItem();
					item.setTitle(hotcities.optString(i));

					// The boolean result is treated as a cache hit; when it is false, a download
					// of the image into the icons path is queued.
					boolean inCache = item.setImageUrl(hotcities.optString(imgindex));
					item.setDetailUrl(hotcities.optString(siteindex));
					
					items.add(item);
					
					if (!inCache) {
						ImageAttachmentList list = new ImageAttachmentList(this.context);
						ImageDownloadTask task = new ImageDownloadTask();
						task.tag = "BannersView_DOWNADIMAGE_FLAG";
						task.fileName = item.getImageName();
						task.savePath = AppUtils.getIconsPath();
						task.url = item.getImageUrl();
						list.appendImage(task);
					}
					
				}

					
				}
			}

			if (finished) {
				setVisibility(VISIBLE);
				adapter.setItems(items);
				// Setting the adapter again makes the pager rebuild its pages from the new list.
				viewPager.setAdapter(adapter);
			} else {
				setVisibility(GONE);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

	}

}
