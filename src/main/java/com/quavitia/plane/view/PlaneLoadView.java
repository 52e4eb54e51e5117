/*
 * Builds a loading banner with a logo view on the left, a pager that cycles short text lines
 * beside it, and a close button that stays hidden until a listener is set. The constructor passes
 * its text through withDefaultTexts into a PlaneLoadTextAdapter. That adapter reports a huge page
 * count and maps each position back onto a fixed set of TextViews by modulo, so the pager can keep
 * advancing. FlipPager drives the advance from a Timer whose task posts each page change to the UI
 * thread. restartFlipping and pauseFlipping both cancel that Timer and return to page 0.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.apps.view.LoadLogoView;
import com.quavitia.core.util.AppUtils;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlaneLoadView extends RelativeLayout{

	public PlaneLoadView(Context context, String text) {
		super(context);
		setupSingleText(context, text);
	}
	
	private LoadLogoView loadView;
	private ImageButton closeButton;
	private FlipPager flipPager;
	
	/**
	 * Wrapping the text in a one-element array makes withDefaultTexts append its three fixed
	 * lines, so the pager always has four pages to cycle.
	 */
	private void setupSingleText(Context context, String text){
		setupViews(context, new String[]{text});
	}
	
	/**
	 * The logo is 50dp square at 10dp left and 25dp top, and the pager sits 60dp from the left,
	 * just past the logo. The close button is pinned to the parent's right edge.
	 */
	private void setupViews(Context context, String[] texts){
		setBackgroundResource(R.drawable.plane_load_bg);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				AppUtils.dpToPx(context, 50), AppUtils.dpToPx(context, 50));
		lp.leftMargin = AppUtils.dpToPx(context, 10);
		lp.topMargin = AppUtils.dpToPx(context, 25);
		loadView = new LoadLogoView(context);
		loadView.setLayoutParams(lp);
		addView(loadView);
		lp = new RelativeLayout.LayoutParams(
				AppUtils.dpToPx(context, 200), AppUtils.dpToPx(context, 100));
		lp.leftMargin = AppUtils.dpToPx(context, 60);
		flipPager = new FlipPager(context);
		flipPager.setLayoutParams(lp);
		// Only this first adapter is kept in the field; setData installs a new adapter on the
		// pager without updating it.
		adapter = new PlaneLoadTextAdapter(withDefaultTexts(texts));
		flipPager.setAdapter(adapter);
		addView(flipPager);
		
		closeButton = new ImageButton(context);
		lp = new RelativeLayout.LayoutParams(
				AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 10));
		lp.topMargin = AppUtils.dpToPx(context, 10);
		lp.rightMargin = AppUtils.dpToPx(context, 10);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton.setLayoutParams(lp);
		closeButton.setBackgroundResource(R.drawable.load_close_icon);
		closeButton.setVisibility(INVISIBLE);
		addView(closeButton);
	}
	
	/**
	 * Null or empty input becomes the single loading line, which then takes the one-text path
	 * below. Input with two or more entries is returned unchanged. Input with exactly one entry,
	 * e.g. {"A"}, becomes four entries: "A" followed by the three fixed lines.
	 */
	public String[] withDefaultTexts(String[] texts){
		if((texts == null || texts.length <= 0)){
			texts = new String[]{"正在加载中 ..."};
		}
		if(texts.length > 1){
			return texts;
		}
		return new String[]{
				texts[0],
				"100%保障支付后出票",
				"100%保障支付无加价",
				"100%保障出票无假票"
		};
	}
	
	private TextView createTextView(Context context, String text){
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView view = new TextView(context);
		view.setLayoutParams(params);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(0xFFECDFF0);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		view.setText(text);
		return view;
	}
	
	/**
	 * A null listener hides the button as well as clearing its handler, so the button is only
	 * visible while a click does something.
	 */
	public void setCloseClickListener(OnClickListener listener){
		closeButton.setVisibility(listener == null ? INVISIBLE : VISIBLE);
		closeButton.setOnClickListener(listener);
	}
	
	/**
	 * Stopping first cancels any Timer already scheduled, because startFlipping replaces the field
	 * with a new Timer without cancelling the old one.
	 */
	public void restartFlipping() {
		if(flipPager != null){
			flipPager.stopFlipping();
			flipPager.setCurrentItem(0);
			flipPager.startFlipping();
		}
	}
	
	public void pauseFlipping() {
		if(flipPager != null){
			flipPager.stopFlipping();
			flipPager.setCurrentItem(0);
		}
	}
	
	/**
	 * A new adapter builds a fresh TextView for each text, so the old adapter's views are no
	 * longer used.
	 */
	public void setData(String[] datapool) {
		flipPager.setAdapter(new PlaneLoadTextAdapter(withDefaultTexts(datapool)));
	}
	
	class PlaneLoadTextAdapter extends PagerAdapter{
		
		String[] texts;
		
		/**
		 * Holds one TextView per text, reused by every page position that maps to that index.
		 */
		List<TextView> textViews = new ArrayList<TextView>();
		
		public PlaneLoadTextAdapter(String[] texts){
			this.texts = texts;
			for (int i = 0; i < texts.length; i++) {
				textViews.add(createTextView(getContext(), texts[i]));
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With 4 texts, position 6 maps to index 2, and so do positions 2 and 10.
			position %= texts.length;
			// The current page may share this TextView, so it stays attached.
			if(position != ((ViewPager) container).getCurrentItem() % texts.length){
				container.removeView(textViews.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			position %= texts.length;
			// A view can have only one parent, and adding an attached view throws. The view is
			// therefore added only when no other page already holds it.
			if(textViews.get(position).getParent() == null){
				container.addView(textViews.get(position));
			}
			return textViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the TextView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public int getCount() {
			// The count ignores texts.length. It only needs to be large enough that advancing one
			// page at a time does not run out for a long time.
			return 100000;
		}
	}
	
	PlaneLoadTextAdapter adapter;
	
	class FlipPager extends ViewPager {

		/**
		 * Holds null while the pager is not flipping.
		 */
		private Timer timer;

		public FlipPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public FlipPager(Context context) {
			super(context);
		}

		/**
		 * The first advance comes after 1000ms, then one every 1500ms. Timer runs on its own
		 * thread, so each page change is posted to the UI thread.
		 */
		public void startFlipping() {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					post(new Runnable() {
						@Override
						public void run() {
							setCurrentItem(getCurrentItem() + 1);
						}
					});
				}
			}, 1000, 1500);
		}

		public void stopFlipping() {
			if (timer != null) {
				timer.cancel();
			}
			timer = null;
		}
	}
}
