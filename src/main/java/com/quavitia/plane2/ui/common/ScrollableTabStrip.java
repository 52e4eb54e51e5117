/*
 * Horizontal tab strip bound to a ViewPager. setViewPager creates one child per adapter page,
 * either an image button from TabIconProvider or a subclass-built title tab. A forwarder listener
 * keeps the selected tab, a bottom indicator bar and the strip's scroll position in step with the
 * pager, then relays each event to an optional user listener. Measuring decides whether the tabs
 * fit. If they fit, they are centred and horizontal drags on the strip go to the pager as fake
 * drags; if not, the strip scrolls and flings itself between 0 and maxScrollX, with edge glows at
 * both ends.
 */
package com.quavitia.plane2.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import com.quavitia.core.util.AppUtils;
import com.quavitia.dalritec.plane.R;

public abstract class ScrollableTabStrip extends ViewGroup {

	/** tab模式 **/
	public static int tabMode = 1;
	/**
	 * Static, so one setting covers every strip; while it is false, moveIndicator returns at once,
	 * and neither the indicator nor the strip's scroll follows pager scrolling.
	 */
	public static boolean pagerScrollEnabled = false;
	public static int defaultPadding = 16;
	public static int defaultOffset = 0;

	protected Activity activity;
	private ViewPager viewPager;
	private PageChangeForwarder pageChangeForwarder = new PageChangeForwarder();
	private ViewPager.OnPageChangeListener userPageListener;

	/** 分割线间隔 **/
	private int dividerMargin = 12;
	/** 分割线宽度 **/
	private int dividerWidth = 1;
	/** 分割线颜色 **/
	private int dividerColor = 0x1a000000;
	/** 分割线画笔 **/
	private Paint dividerPaint;
	/** 指示器高度 **/
	private int indicatorHeight = 4;
	/** 指示器画笔 **/
	private Paint indicatorPaint;
	/** 指示器颜色 **/
	private int indicatorColor = 0xff0084ff;
	/** tab间隔 **/
	private int tabPadding = 24;
	/** 去掉左右内边距后的可用宽度 **/
	private int availableWidth;

	/**
	 * Content size without padding from the last measure pass; viewHeight also bounds the divider
	 * lines in onDraw.
	 */
	private int viewWidth, viewHeight;
	/** TAB的数量 **/
	private int tabCount;
	/** 选中的tab对应的索引位置 **/
	private int selectedPosition = 0;
	protected int tabTextSize = 15;
	protected int tabBackgroundRes = R.drawable.bg_tab_text;
	protected int tabTextColorRes = R.color.tab_text_color;
	/**
	 * 滚条管理类
	 **/
	private ScrollerCompat scroller;
	private EdgeEffectCompat leftEdge;
	private EdgeEffectCompat rightEdge;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	/** 是否拖动着 **/
	private boolean dragging = false;
	/**
	 * Last x reported by the scroller in computeScroll; it may leave 0..maxScrollX during an
	 * overscrolled fling, which is how edge crossings are detected.
	 */
	private int scrollPosition;
	/**
	 * Scroll range from onMeasure: total tab width minus available width, or 0 when the tabs fit,
	 * in which case drags go to the pager instead.
	 */
	private int maxScrollX = 0;
	/**
	 * 上一次触摸的X坐标
	 */
	private float lastTouchX;
	/**
	 * 左侧指示器的左坐标
	 */
	private int indicatorLeft;
	/**
	 * 指示器在当前item内的偏移比例， 0-1 之间
	 */
	private float indicatorOffset;
	/**
	 * 指示器的宽度
	 */
	private int indicatorWidth;
	/**
	 * 每切换一个tab对应的滚动距离；tab 总宽度未超出可用宽度时为 0
	 */
	private int tabSpacing = 0;
	/**
	 * 正在滚动的目标位置
	 */
	private int settlingPosition = 0;
	private VelocityTracker velocityTracker;
	/**
	 * Sum of the measured widths of visible tabs; onMeasure and onLayout compare it with
	 * availableWidth to choose between scrolling and centring.
	 */
	private int totalTabWidth;

	public ScrollableTabStrip(Context context) {
		this(context, null);
	}

	public ScrollableTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollableTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be an Activity; any other Context fails this cast.
		activity = (Activity) context;
		// initConfig converts the dp defaults to pixels first, so initPaints uses the pixel
		// divider width for the stroke.
		initConfig();
		initPaints();
	}

	private void initConfig() {
		indicatorHeight = AppUtils.dpToPx(getContext(), indicatorHeight);
		dividerMargin = AppUtils.dpToPx(getContext(), dividerMargin);
		tabPadding = AppUtils.dpToPx(getContext(), tabPadding);
		dividerWidth = AppUtils.dpToPx(getContext(), dividerWidth);
		tabTextSize = AppUtils.dpToPx(getContext(), tabTextSize);

		scroller = ScrollerCompat.create(activity);
		final ViewConfiguration configuration = ViewConfiguration
				.get(activity);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		leftEdge = new EdgeEffectCompat(activity);
		rightEdge = new EdgeEffectCompat(activity);
	}

	private void initPaints() {
		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorPaint.setColor(indicatorColor);

		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);
		dividerPaint.setColor(dividerColor);

	}

	/**
	 * 设置ViewPager,包括标签的名称和数据将通过PagerAdapter得到
	 * 
	 * @param viewPager
	 *            A ViewPager instance with a valid PagerAdapter.
	 */
	public void setViewPager(ViewPager viewPager) {
		// Rejected here because bindPager reads the adapter's count and titles straight away.
		if (viewPager == null || viewPager.getAdapter() == null) {
			throw new IllegalStateException(
					"ViewPager is null or ViewPager does not have adapter instance.");
		}

		this.viewPager = viewPager;
		bindPager();
	}

	private void bindPager() {
		// A ViewPager holds one listener set this way, so the forwarder replaces any earlier one;
		// callers get events through this class's setOnPageChangeListener instead.
		viewPager.setOnPageChangeListener(pageChangeForwarder);
		tabCount = viewPager.getAdapter().getCount();
		// Tabs are added at index i, so child index equals page index, which click handling,
		// selection and indicator code all rely on.
		for (int i = 0; i < tabCount; i++) {
			if (viewPager.getAdapter() instanceof TabIconProvider) {
				addTabIcon(i, ((TabIconProvider) viewPager.getAdapter())
						.getIconRes(i));
			} else {
				addTitleTab(i, viewPager.getAdapter().getPageTitle(i).toString(),
						tabCount);
			}
		}

		// 当前元素坐标是在所有元素都加载进来了，才能获取
		ViewTreeObserver vto = getViewTreeObserver();
		if (vto != null) {
			// Child positions exist only after layout, so the listener removes itself on its first
			// call and replays onPageSelected for the pager's current item to set the initial
			// selection.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
					selectedPosition = viewPager.getCurrentItem();
					pageChangeForwarder.onPageSelected(selectedPosition);
				}
			});
		}
	}

	public abstract void addTitleTab(final int position, String title, int tabCount) ;
	public interface TabIconProvider {
		int getIconRes(int pos);
	}

	/**
	 * 设置自己实现的滚动页监听接口
	 * 
	 * @param listener
	 *            页面切换监听
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.userPageListener = listener;
	}

	protected void addTabIcon(final int position, int resId) {
		ImageButton imageButton = new ImageButton(activity);
		imageButton.setImageResource(resId);
		imageButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addTab(position, imageButton);
	}

	protected void addTab(final int position, View tabView) {
		tabView.setFocusable(true);
		// Each tab keeps its position and switches the pager to that page; the resulting page
		// events then update the selection and the indicator.
		tabView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(position);
			}
		});
		tabView.setPadding(tabPadding, 0, tabPadding, 0);
		addView(tabView, position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		int specHeight = MeasureSpec.getSize(heightMeasureSpec);
		availableWidth = specWidth - getPaddingLeft() - getPaddingRight();
		int availableHeight = specHeight - getPaddingTop()
				- getPaddingBottom();
		int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		totalTabWidth = 0;
		int requestedChildHeight = 0;
		// 每遇到一个隐藏的tab减一
		int j = 0;
		// Child specs follow the layout params: fill-parent gets the available size exactly,
		// wrap-content gets it as a cap, and a fixed size is used as given.
		for (int i = 0; i < tabCount; i++) {
			View child = getChildAt(i);
			// Each missing or GONE child decrements j, so tabCount + j is the number of visible
			// tabs.
			if (child != null && child.getVisibility() != GONE) {
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
				}
				int childWidthSpec = 0;
				if (lp.width == LayoutParams.FILL_PARENT) {
					childWidthSpec = MeasureSpec.makeMeasureSpec(
							availableWidth, MeasureSpec.EXACTLY);
				} else if (lp.width == LayoutParams.WRAP_CONTENT) {
					childWidthSpec = MeasureSpec.makeMeasureSpec(
							availableWidth, MeasureSpec.AT_MOST);
				} else {
					childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width,
							MeasureSpec.EXACTLY);
				}
				int childHeightSpec = 0;
				if (lp.height == LayoutParams.FILL_PARENT) {
					childHeightSpec = MeasureSpec.makeMeasureSpec(
							availableHeight, MeasureSpec.EXACTLY);
				} else if (lp.height == LayoutParams.WRAP_CONTENT) {
					childHeightSpec = MeasureSpec.makeMeasureSpec(
							availableHeight, MeasureSpec.AT_MOST);
				} else {
					childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height,
							MeasureSpec.EXACTLY);
				}
				// 获取到子元素大小，及总宽度
				child.measure(childWidthSpec, childHeightSpec);
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				this.totalTabWidth += childWidth;
				if (requestedChildHeight < childHeight) {
					requestedChildHeight = childHeight;
				}
			} else {
				j--;
			}
		}
		if (this.totalTabWidth <= availableWidth) {
			final int tabWidth = (int) ((availableWidth) / (tabCount - j + 0.0f) + 0.5F);
			for (int i = 0; i < tabCount; i++) {
				View child = getChildAt(i);
				if (child != null && child.getVisibility() != GONE) {
					MeasureSpec.makeMeasureSpec(tabWidth, MeasureSpec.EXACTLY);
					MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(),
							MeasureSpec.EXACTLY);
				}
			}
			maxScrollX = 0;
			tabSpacing = 0;
		} else {
			// Overflowing tabs spread the range over the gaps between visible tabs: 900 px of tabs
			// in 600 px gives maxScrollX 300, and with 4 visible tabs tabSpacing is 300 / 3 = 100,
			// so each page step scrolls 100 px and the last page reaches the end.
			maxScrollX = totalTabWidth - availableWidth;
			tabSpacing = (int) ((maxScrollX) / (tabCount + j - 1.0f) + 0.5F);
		}

		// In EXACTLY mode the strip takes the given width; otherwise it wraps the sum of tab
		// widths, and height likewise wraps the tallest tab.
		if (specWidthMode == MeasureSpec.EXACTLY) {
			viewWidth = availableWidth;
		} else {
			viewWidth = totalTabWidth;
		}

		if (specHeightMode == MeasureSpec.EXACTLY) {
			viewHeight = availableHeight;
		} else {
			viewHeight = requestedChildHeight;
		}
		setMeasuredDimension(viewWidth + getPaddingLeft() + getPaddingRight(),
				viewHeight + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are positioned on every layout pass.
		{
			final int height = b - t;
			int cOffset = getPaddingLeft();
			// Tabs that fit are centred: 600 px available and 450 px of tabs start 75 px after the
			// left padding.
			if (totalTabWidth <= availableWidth) {
				final int offsetSpacing = (availableWidth - totalTabWidth) / 2;
				cOffset += offsetSpacing;
			}
			for (int i = 0; i < tabCount; i++) {
				View child = getChildAt(i);
				if (child != null && child.getVisibility() != GONE) {
					// Each tab is centred vertically with rounding and placed directly after the
					// previous visible tab.
					int cTop = (int) ((height - child.getMeasuredHeight()) / 2.0f + 0.5f);
					int cRight = cOffset + child.getMeasuredWidth();
					child.layout(cOffset, cTop, cRight, cTop
							+ child.getMeasuredHeight());
					cOffset = cRight;
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int height = this.getHeight();

		// The indicator is a filled bar of indicatorHeight along the bottom, with its left and
		// width set by moveIndicator and updateIndicator.
		canvas.drawRect(indicatorLeft, height - indicatorHeight, indicatorLeft
				+ indicatorWidth, height, indicatorPaint);

		// A divider goes at the right edge of each visible tab except the last index, inset by
		// dividerMargin from the top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View child = getChildAt(i);
			if (child != null && child.getVisibility() != GONE) {
				if (child != null) {
					canvas.drawLine(child.getRight(), dividerMargin,
							child.getRight(), viewHeight - dividerMargin,
							dividerPaint);
				}
			}
		}

		boolean needsInvalidate = false;

		if (!leftEdge.isFinished()) {
			final int restoreCount = canvas.save();
			final int innerHeight = getHeight() - getPaddingTop()
					- getPaddingBottom();
			final int width = getWidth();
			// Rotating by 270 degrees makes the glow, which the edge effect draws along its top
			// edge, run down the left side.
			canvas.rotate(270);
			canvas.translate(-innerHeight + getPaddingTop(), 0);
			leftEdge.setSize(innerHeight, width);
			needsInvalidate |= leftEdge.draw(canvas);
			canvas.restoreToCount(restoreCount);
		}
		if (!rightEdge.isFinished()) {
			final int restoreCount = canvas.save();
			final int width = getWidth();
			final int innerHeight = getHeight() - getPaddingTop()
					- getPaddingBottom();
			// The translation includes maxScrollX because the canvas is in scrolled content
			// coordinates, where the view's right end sits at maxScrollX + width when fully
			// scrolled.
			canvas.rotate(90);
			canvas.translate(-getPaddingTop(), -(maxScrollX + width));
			rightEdge.setSize(innerHeight, width);
			needsInvalidate |= rightEdge.draw(canvas);
			canvas.restoreToCount(restoreCount);
		}

		// 出现了边界，需要重绘一次
		if (needsInvalidate) {
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once a drag has begun, every later move goes straight to this view.
		if (dragging && action == MotionEvent.ACTION_MOVE) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			lastTouchX = ev.getX();
			// A down event intercepts at once when scroller.isFinished() returns false. Otherwise children
			// keep the touch until it moves past touchSlop.
			dragging = !scroller.isFinished();
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			dragging = false;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final float x = ev.getX();
			final int dx = (int) Math.abs(x - lastTouchX);
			// Horizontal travel past touchSlop starts a drag, and the parent is told not to
			// intercept so it cannot take the rest of the gesture.
			if (dx > touchSlop) {
				dragging = true;
				lastTouchX = x;
				ViewParent parent = this.getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		}
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// One tracker per gesture, released in the UP/CANCEL path.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			final float x = ev.getX();
			// A touch during a fling stops the fling where it is.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastTouchX = x;
			break;
		}
		// UP has no break and falls into the CANCEL block: endDrag runs with the measured
		// velocity, then again with 0, which does nothing because the fake drag has already ended
		// and zero is under the fling threshold.
		case MotionEvent.ACTION_UP: {
			if (dragging) {
				final VelocityTracker vt = velocityTracker;
				// Velocity in pixels per second, capped at maxFlingVelocity.
				vt.computeCurrentVelocity(1000, maxFlingVelocity);

				final float velocityX = vt.getXVelocity();
				endDrag(velocityX);
			}
		}
		case MotionEvent.ACTION_CANCEL: {
			if (dragging) {
				endDrag(0);
			}
			dragging = false;
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final float x = ev.getX();
			// dx is signed and measured from the last handled event, because lastTouchX advances
			// with each drag step.
			final float dx = x - lastTouchX;
			if (!dragging && Math.abs(dx) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				lastTouchX = x;
				dragBy(dx);
			}
			break;
		}
		}
		// Every event is consumed, so the whole gesture stays with the strip.
		return true;
	}

	private void dragBy(float delta) {
		if (maxScrollX <= 0) {
			// When the strip cannot scroll, drags are forwarded to the pager as a fake drag, so
			// swiping the strip turns pages.
			if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
				viewPager.fakeDragBy(delta);
			}
		} else {
			// The strip scrolls against the finger and is clamped to 0..maxScrollX, with the
			// overflow pulling an edge glow: at scrollX 10, a 30 px drag to the right asks for
			// -30, is cut to -10, and the left glow is pulled by 30 / width.
			int scrollTo = -(int) (delta + 0.5);
			if (getScrollX() + scrollTo < 0) {
				scrollTo = 0 - getScrollX();
				leftEdge.onPull(Math.abs(delta) / getWidth());
			}
			if (getScrollX() + scrollTo > maxScrollX) {
				scrollTo = maxScrollX - getScrollX();
				rightEdge.onPull(Math.abs(delta) / getWidth());
			}
			this.scrollBy(scrollTo, 0);
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private void endDrag(float velocityX) {
		if (maxScrollX <= 0) {
			// The fake drag must be ended so the pager settles on a page.
			if (viewPager.isFakeDragging()) {
				viewPager.endFakeDrag();
			}
		} else if (!(Math.abs(velocityX) <= (minFlingVelocity))) {
			scroller.fling(this.getScrollX(), 0,
					-(int) (velocityX + 0.5), 0, 0,
					maxScrollX, 0, 0, 270, 0);
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int oldX = scrollPosition;
			scrollPosition = scroller.getCurrX();
			// Crossing 0 or maxScrollX from inside feeds the current speed into the matching glow;
			// the view itself is clamped, so only the glow shows the overshoot.
			if (scrollPosition < 0 && oldX >= 0) {
				leftEdge.onAbsorb((int) scroller.getCurrVelocity());
			} else if (scrollPosition > maxScrollX && oldX <= maxScrollX) {
				rightEdge.onAbsorb((int) scroller.getCurrVelocity());
			}
			int clampedScrollX = scrollPosition;
			if (scrollPosition < 0) {
				clampedScrollX = 0;
			} else if (scrollPosition > maxScrollX) {
				clampedScrollX = maxScrollX;
			}
			scrollTo(clampedScrollX, 0);
		}
		ViewCompat.postInvalidateOnAnimation(this);
	}

	private void updateIndicator() {
		// Snaps indicatorLeft into the range from the first tab's left to the last tab's left,
		// taking that tab's width when it was outside.
		View view = getChildAt(0);
		if (indicatorLeft < view.getLeft()) {
			indicatorLeft = view.getLeft();
			indicatorWidth = view.getWidth();
		}

		view = getChildAt(tabCount - 1);
		if (indicatorLeft > view.getLeft()) {
			indicatorLeft = view.getLeft();
			indicatorWidth = view.getWidth();
		}

		// The first tab that starts right of indicatorLeft marks the tab before it as selected,
		// with indicatorOffset as the fraction into it: tabs at 0, 100 and 200, each 100 wide,
		// with indicatorLeft 150 give selectedPosition 1 and offset 0.5; at or past the last tab's
		// left, nothing changes.
		for (int position = 0; position < tabCount; position++) {
			view = getChildAt(position);
			if (indicatorLeft < view.getLeft()) {
				position--;
				selectedPosition = position;
				view = getChildAt(selectedPosition);
				indicatorOffset = (indicatorLeft - view.getLeft())
						/ (view.getWidth() + 0.0f);
				break;
			}
		}
	}

	public void moveIndicator(int position, float positionOffset) {
		if(!pagerScrollEnabled){
			return ;
		}
		if (position < tabCount) {
			View view = this.getChildAt(position);
			// Left and width interpolate toward the next tab: a tab at 200 that is 100 wide, a
			// next tab 140 wide and offset 0.25 give left 225 and width 110.
			indicatorLeft = (int) (view.getLeft() + view.getWidth()
					* positionOffset + 0.5);
			int nextPosition = position + 1;

			if (positionOffset > 0.0f && nextPosition < tabCount) {
				View next = this.getChildAt(nextPosition);
				indicatorWidth = (int) (view.getWidth()
						* (1.f - positionOffset) + next.getWidth()
						* (positionOffset) + 0.5);

			} else {
				indicatorWidth = view.getWidth();
			}
			updateIndicator();
			// The scroll target is tabSpacing times the fractional position, clamped to
			// 0..maxScrollX: tabSpacing 100 at position 1 with offset 0.5 gives 150.
			int dest = (int) (tabSpacing * positionOffset + 0.5);
			dest += tabSpacing * position;
			if (dest < 0) {
				dest = 0;
			}

			if (dest > maxScrollX) {
				dest = maxScrollX;
			}

			// The animation takes 100 ms per tab between the page being settled on and this
			// position: settling on 4 from 1 gives 300 ms, matching positions give 0, and a
			// settlingPosition of -1 gives 100 ms.
			int scrollTime = 100;
			if ( settlingPosition != -1) {
				scrollTime = Math.abs(settlingPosition - position) * 100;
			}

			scroller.startScroll(this.getScrollX(), 0,
					dest - this.getScrollX(), 0, scrollTime);
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}
	private void setSelectedTab(int position) {
		// Selection is by child index, so the tab for that page is marked and all others are
		// cleared.
		for (int idx = 0; idx < tabCount; idx++) {
			View tabView = this.getChildAt(idx);
			if (tabView != null) {
				tabView.setSelected(position == idx);
			}
		}
	}

	/**
	 * Acts as the pager's page listener, updating the strip first and then relaying each event to
	 * userPageListener when one is set.
	 */
	private class PageChangeForwarder implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			// Idle clears the settle target, so the next scroll animation uses the default 100 ms.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				settlingPosition = -1;
			}
			if (userPageListener != null) {
				userPageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// 页面滚动的时候移动下划线
			moveIndicator(position, positionOffset);

			if (userPageListener != null) {
				userPageListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Records the page the pager is settling toward, which moveIndicator uses for scroll
			// duration; the first-layout listener in bindPager also calls this directly.
			settlingPosition = position;
			ScrollableTabStrip.this.setSelectedTab(position);
			if (userPageListener != null) {
				userPageListener.onPageSelected(position);
			}
		}
	}

}
