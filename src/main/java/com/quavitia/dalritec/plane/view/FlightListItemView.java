/*
 * Draws one flight row entirely on a Canvas rather than with child views. initView works out fixed
 * positions, paints and badge rectangles once. onDraw reads those values and the text fields each
 * time it draws. setFlight replaces the text fields from a FlightGroup and asks for a redraw, and
 * until it is called the field defaults are drawn as placeholder text. The price block is
 * right-aligned, the currency sign is placed using an estimate of the price's width, and the whole
 * block moves down when both badges would reach it.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.quavitia.dalritec.plane.R;

import unnamed.FlightGroup;
import unnamed.AppUtils;

/**
 * Positions come from AppUtils.dp2px and are fixed at construction. Only the price block, the
 * arrow and the divider follow the view's width, because they are measured from getWidth() on each
 * draw.
 */
public class FlightListItemView extends Button
{
	private Context context;
	/**
	 * Refreshed from getWidth() and getHeight() at the start of every onDraw, so these hold
	 * nothing useful before the first draw.
	 */
	private int viewWidth;
	private int viewHeight;
	
	private String flightNo = "CA1234";
	private String companyName = "首都航空";

	private String departTime = "07:50";
	private String arriveTime = "10:10";
	private String departAirport = "北京首都机场T1";
	private String arriveAirport = "上海虹桥机场T2";

	private String priceText = "999";
	private String discount = "9.9折";
	
	/**
	 * Both are set by setFlight. Either flag alone turns on the first badge, and the two together
	 * add the second badge.
	 */
	private boolean stopTimeFlag;
	private boolean sharedFlag;
	
	private Bitmap airlineIcon;
	private int iconX, iconY;
	private Paint flightNoPaint;
	private int flightNoX, flightNoBaseline;
	private Paint companyPaint;
	private int subtitleX, subtitleBaseline;
	private Paint departTimePaint;
	private int timeX, departTimeBaseline;
	private Paint arriveTimePaint;
	private int arriveTimeBaseline;
	private Paint departAirportPaint;
	private int airportX, departAirportBaseline;
	private Paint arriveAirportPaint;
	private int arriveAirportBaseline;
	private Paint currencyPaint;
	private Paint priceParticlePaint;
	/**
	 * priceCharWidth is an assumed width for each price character, used instead of measuring the
	 * text.
	 */
	private int priceBaseline, pricePadding, priceCharWidth;
	private Paint discountPaint;
	private int discountBaseline;
	private Paint dividerPaint;
	private int priceRightMargin, iconRightMargin;
	private int stopBadgeX, stopBadgeY;
	private Paint stopBadgePaint;
	private Paint sharedBadgePaint;
	private Paint badgeTextPaint;
	private int sharedBadgeX, sharedBadgeY;
	private Rect stopBadgeRect;
	private Rect sharedBadgeRect;
	/**
	 * sharedLineOffset is how far the whole price block drops when the second badge would crowd
	 * it. sharedGap is the space that must stay between that badge and the currency sign.
	 */
	private int sharedLineOffset;
	private int sharedGap;
	
	private Bitmap arrowIcon;
	private int arrowIconHeight;
	
	public FlightListItemView(Context context)
	{
		super(context);
		initView(context);
	}
	
	public FlightListItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}
	
	public FlightListItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context)
	{
		this.context = context;
		
		// 初始化资源
		this.setBackgroundResource(R.drawable.bg_ota);
		// Decoded once per view. The height is cached so that onDraw can centre the arrow
		// vertically.
		arrowIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_right);
		arrowIconHeight = arrowIcon.getHeight();
		
		pricePadding = AppUtils.dp2px(context, 23);
		priceCharWidth = AppUtils.dp2px(context, 11.5f);
		sharedLineOffset = AppUtils.dp2px(context, 13);
		sharedGap = AppUtils.dp2px(context, 15);
		
		// 初始化参数
		iconX = AppUtils.dp2px(context, 70);
		iconY = AppUtils.dp2px(context, 10);
		flightNoX = AppUtils.dp2px(context, 152);
		subtitleX = AppUtils.dp2px(context, 90);
		flightNoBaseline = AppUtils.dp2px(context, 25);
		subtitleBaseline = AppUtils.dp2px(context, 24);
		timeX = AppUtils.dp2px(context, 5);
		airportX = AppUtils.dp2px(context, 70);
		departTimeBaseline = AppUtils.dp2px(context, 35);
		arriveTimeBaseline = AppUtils.dp2px(context, 60);
		departAirportBaseline = AppUtils.dp2px(context, 46);
		arriveAirportBaseline = AppUtils.dp2px(context, 65);
		priceBaseline = AppUtils.dp2px(context, 37);
		discountBaseline = AppUtils.dp2px(context, 53);
		priceRightMargin = AppUtils.dp2px(context, 23);
		iconRightMargin = AppUtils.dp2px(context, 13);
		stopBadgeX = AppUtils.dp2px(context, 215);
		stopBadgeY = AppUtils.dp2px(context, 23.5f);
		sharedBadgeX = AppUtils.dp2px(context, 246);
		sharedBadgeY = AppUtils.dp2px(context, 23.5f);
		
		// ====================================================>>
		// 初始化画笔
		// 航班号
		flightNoPaint = new Paint();
		flightNoPaint.setAntiAlias(true);
		flightNoPaint.setTextAlign(Paint.Align.LEFT);
		flightNoPaint.setTextSize(AppUtils.dp2px(context, 14));
		flightNoPaint.setColor(0xFF999999);
		// 航空公司
		companyPaint = new Paint();
		companyPaint.setAntiAlias(true);
		companyPaint.setTextAlign(Paint.Align.LEFT);
		companyPaint.setTextSize(AppUtils.dp2px(context, 14));
		companyPaint.setColor(0xFF999999);
		// 出发时间
		departTimePaint = new Paint();
		departTimePaint.setAntiAlias(true);
		departTimePaint.setTextAlign(Paint.Align.LEFT);
		departTimePaint.setTextSize(AppUtils.dp2px(context, 20));
		departTimePaint.setTypeface(Typeface.DEFAULT_BOLD);
		departTimePaint.setColor(0xFF0B6AC4);
		// 到达时间
		arriveTimePaint = new Paint();
		arriveTimePaint.setAntiAlias(true);
		arriveTimePaint.setTextAlign(Paint.Align.LEFT);
		arriveTimePaint.setTextSize(AppUtils.dp2px(context, 17));
		arriveTimePaint.setTypeface(Typeface.DEFAULT_BOLD);
		arriveTimePaint.setColor(0xFF666666);
		// 出发机场
		departAirportPaint = new Paint();
		departAirportPaint.setAntiAlias(true);
		departAirportPaint.setTextAlign(Paint.Align.LEFT);
		departAirportPaint.setTextSize(AppUtils.dp2px(context, 14));
		departAirportPaint.setColor(0xFF666666);
		// 到达机场
		arriveAirportPaint = new Paint();
		arriveAirportPaint.setAntiAlias(true);
		arriveAirportPaint.setTextAlign(Paint.Align.LEFT);
		arriveAirportPaint.setTextSize(AppUtils.dp2px(context, 14));
		arriveAirportPaint.setColor(0xFF666666);
		// 货币
		currencyPaint = new Paint();
		currencyPaint.setAntiAlias(true);
		// The currency, price and discount paints align RIGHT, so the x passed to drawText in
		// onDraw is where their text ends, not where it starts.
		currencyPaint.setTextAlign(Paint.Align.RIGHT);
		currencyPaint.setTextSize(AppUtils.dp2px(context, 11));
		currencyPaint.setColor(0xFFF37709);
		// 价格
		priceParticlePaint = new Paint();
		priceParticlePaint.setAntiAlias(true);
		priceParticlePaint.setTextAlign(Paint.Align.RIGHT);
		priceParticlePaint.setTextSize(AppUtils.dp2px(context, 20));
		priceParticlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		priceParticlePaint.setColor(0xFFF37709);
		// 折扣
		discountPaint = new Paint();
		discountPaint.setAntiAlias(true);
		discountPaint.setTextAlign(Paint.Align.RIGHT);
		discountPaint.setTextSize(AppUtils.dp2px(context, 12));
		discountPaint.setColor(0xFF999999);
		// 分割线
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setColor(0xFFD7D7D7);
		// 经停角标
		stopBadgePaint =  new Paint();
		stopBadgePaint.setAntiAlias(true);
		stopBadgePaint.setColor(0xFF0B6AC4);
		// 共享角标
		sharedBadgePaint =  new Paint();
		sharedBadgePaint.setAntiAlias(true);
		sharedBadgePaint.setColor(0xFF0B6AC4);
		// 角标文字
		badgeTextPaint =  new Paint();
		badgeTextPaint.setAntiAlias(true);
		badgeTextPaint.setTextAlign(Paint.Align.LEFT);
		badgeTextPaint.setTextSize(AppUtils.dp2px(context, 10));
		// The two badge rectangles below are fixed at construction. Each runs from 2 units left of
		// its text x to 23 units right of it, and from 1 unit above (baseline minus text size) to
		// 14 units below that point, all in dp2px units. Changing a badge position field
		// afterwards would move its text but not its rectangle.
		badgeTextPaint.setColor(0xFFFFFFFF);
		// 经停角标矩形
		stopBadgeRect = new Rect(stopBadgeX - AppUtils.dp2px(context, 2), stopBadgeY - (int)badgeTextPaint.getTextSize() - AppUtils.dp2px(context, 1), 
				stopBadgeX + AppUtils.dp2px(context, 23), stopBadgeY - (int)badgeTextPaint.getTextSize() + AppUtils.dp2px(context, 14));
		// 共享角标矩形
		sharedBadgeRect = new Rect(sharedBadgeX - AppUtils.dp2px(context, 2), sharedBadgeY - (int)badgeTextPaint.getTextSize() - AppUtils.dp2px(context, 1), 
				sharedBadgeX + AppUtils.dp2px(context, 23), sharedBadgeY - (int)badgeTextPaint.getTextSize() + AppUtils.dp2px(context, 14));
		
		// <<====================================================
	}
	
	/**
	 * Draws back to front: the button background via super, then the flight text, the arrow, the
	 * badges, the price block and finally the bottom divider.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// 获得视图宽高
		viewWidth = getWidth();
		// priceStartX is where the currency sign ends. pricePadding and priceRightMargin come from
		// the same dp2px(23), so this is the price's right edge minus the estimated price width.
		// For example, with price "999", width 1080, pricePadding 69 and priceCharWidth 34, it is
		// 1080 - 69 - 3*34 = 909.
		viewHeight = getHeight();
		// 计算价格字符起点X坐标
		int priceStartX = (viewWidth - pricePadding) - priceText.length() * priceCharWidth;
		
		// 绘制机票航班信息
		if (airlineIcon != null)
			canvas.drawBitmap(airlineIcon, iconX, iconY, null);
		// Text is placed by baseline, so each y value is where the glyphs sit, not their top.
		canvas.drawText(flightNo, flightNoX, flightNoBaseline, flightNoPaint);
		canvas.drawText(companyName, subtitleX, subtitleBaseline, companyPaint);
		// Both times share timeX and both airports share airportX, which gives two aligned
		// columns.
		canvas.drawText(departTime, timeX, departTimeBaseline, departTimePaint);
		canvas.drawText(arriveTime, timeX, arriveTimeBaseline, arriveTimePaint);
		canvas.drawText(departAirport, airportX, departAirportBaseline, departAirportPaint);
		canvas.drawText(arriveAirport, airportX, arriveAirportBaseline, arriveAirportPaint);
		
		// 绘制右侧箭头
		if (arrowIcon != null)
			canvas.drawBitmap(arrowIcon, viewWidth - iconRightMargin, (viewHeight - arrowIconHeight) / 2, null);
		
		// 绘制经停角标
		boolean lineGap = false;
		// The first badge slot is drawn when either flag is set. Its label is the stop label if
		// stopTimeFlag is true and the shared label otherwise, so a shared-only flight shows its
		// badge in the first slot.
		if (stopTimeFlag || sharedFlag)
		{
			canvas.drawRect(stopBadgeRect, stopBadgePaint);
			if (stopTimeFlag)
				canvas.drawText("经停", stopBadgeX, stopBadgeY, badgeTextPaint);
			else if(sharedFlag)
				canvas.drawText("共享", stopBadgeX, stopBadgeY, badgeTextPaint);
		}
		
		// 绘制共享角标
		if (stopTimeFlag && sharedFlag)
		{
			// The second slot is drawn only when both flags are true. lineGap turns on when the
			// badge's right edge plus sharedGap reaches priceStartX; for example, right 800, gap
			// 45 and priceStartX 840 give 845 >= 840, so the price block drops by
			// sharedLineOffset.
			canvas.drawRect(sharedBadgeRect, sharedBadgePaint);
			canvas.drawText("共享", sharedBadgeX, sharedBadgeY, badgeTextPaint);
			if (sharedBadgeRect.right + sharedGap >= priceStartX)
				lineGap = true;
		}
		
		// 绘制价格信息
		canvas.drawText("¥", priceStartX, priceBaseline + (lineGap ? sharedLineOffset : 0), currencyPaint);
		// The price and the discount share the right edge viewWidth - priceRightMargin, and both
		// move down with the currency sign when lineGap is set.
		canvas.drawText(priceText, viewWidth - priceRightMargin, priceBaseline + (lineGap ? sharedLineOffset : 0), priceParticlePaint);
		canvas.drawText(discount, viewWidth - priceRightMargin, discountBaseline + (lineGap ? sharedLineOffset : 0), discountPaint);
		
		
		// 绘制底部分割线<<注意、有一个像素差>>
		canvas.drawLine(0, viewHeight - 1, viewWidth, viewHeight - 1, dividerPaint);
		canvas.drawLine(0, viewHeight, viewWidth, viewHeight, dividerPaint);
	}
	
	/**
	 * A null flight is ignored and the current content stays. Otherwise every text field and both
	 * flags are replaced, the FlightGroup is kept as the view's tag for getTag(), and
	 * postInvalidate queues a redraw; postInvalidate may also be called off the UI thread.
	 */
	public void setFlight(FlightGroup flight)
	{
		if (flight == null)
			return;
		
		this.setTag(flight);
		airlineIcon = flight.getIcon();
		this.flightNo = flight.getFn();
		this.companyName = flight.getCoShortName(context);
		this.departTime = flight.getSTime();
		this.arriveTime = flight.getATime();
		// The airport name and the station are joined with no separator.
		this.departAirport = flight.getSAirportName(context) + flight.getSStation();
		this.arriveAirport = flight.getAAirportName(context) + flight.getAStation();
		// The length of this text drives priceStartX, so each extra character moves the currency
		// sign left by priceCharWidth.
		this.priceText = String.valueOf(flight.getPriceString());
		this.discount = flight.getDis();
		this.stopTimeFlag = flight.isStopTime();
		this.sharedFlag = flight.isShared();
		
		this.postInvalidate();
	}
}
