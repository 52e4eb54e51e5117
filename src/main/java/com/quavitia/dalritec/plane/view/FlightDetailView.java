/*
 * Custom-draws one flight row as a button. Across the top it shows the airline icon, flight
 * number, airline name and seat class; the departure and arrival times run down the left with
 * their airports beside them, and an optional grey arrow sits at the right edge. setupViews fixes
 * every position in dp-derived pixels and builds one paint per text. setFlightDetail or setOrder
 * copies a record's fields into the string fields, loads the airline icon from the icons folder,
 * stores the record as the view's tag and requests a redraw. onDraw then paints whatever the
 * fields hold.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.quavitia.dalritec.plane.R;
import com.quavitia.dalritec.plane.bean.Order;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.FlightDetailParams;

public class FlightDetailView extends Button {

	/**
	 * Drawn as they stand until setFlightDetail or setOrder replaces them.
	 */
	private String flightNo = "CA1234";
	private String coName = "首都航空";
	private String departTime = "07:50";
	private String arriveTime = "10:10";
	private String departAirport = "北京首都机场T1";
	private String arriveAirport = "上海虹桥机场T2";
	private String seatSpace = "经济舱";

	/**
	 * Pixel coordinates filled once in setupViews; the Y values of the texts are drawText
	 * baselines, and the icon pair is the bitmap's top-left corner.
	 */
	private int iconX;
	private int iconY;
	private int flightNoX;
	private int flightNoY;
	private int coNameX;
	private int coNameY;
	private int timeX;
	private int departTimeY;
	private int arriveTimeY;
	private int airportX;
	private int departAirportY;
	private int arriveAirportY;
	private int seatSpaceX;
	private int seatSpaceY;

	private int arrowMargin;
	private int arrowHeight;
	private boolean showArrow = true;
	private int viewHeight, viewWidth;

	private Context context;
	private Bitmap airlineIcon;
	private Bitmap arrowImage;
	private Paint flightNoPaint;
	private Paint coNamePaint;
	private Paint departTimePaint;
	private Paint arriveTimePaint;
	private Paint departAirportPaint;
	private Paint arriveAirportPaint;
	private Paint seatSpacePaint;

	public FlightDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews(context);
	}

	public FlightDetailView(Context context) {
		super(context);
		setupViews(context);
	}

	public FlightDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews(context);
	}

	private void setupViews(Context context) {
		this.context = context;
		setBackgroundResource(R.drawable.selector_list_item_white);
		// Decoded once so its height can centre it vertically in onDraw.
		arrowImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_arrow_right_grey);
		arrowHeight = arrowImage.getHeight();
		iconX = AppUtils.dp2px(context, 12);
		iconY = AppUtils.dp2px(context, 10);
		flightNoX = AppUtils.dp2px(context, 98);
		coNameX = AppUtils.dp2px(context, 34);
		flightNoY = AppUtils.dp2px(context, 26);
		coNameY = AppUtils.dp2px(context, 25);
		timeX = AppUtils.dp2px(context, 15);
		airportX = AppUtils.dp2px(context, 95);
		departTimeY = AppUtils.dp2px(context, 56);
		arriveTimeY = AppUtils.dp2px(context, 78);
		departAirportY = AppUtils.dp2px(context, 55);
		arriveAirportY = AppUtils.dp2px(context, 78);
		seatSpaceX = AppUtils.dp2px(context, 205);
		seatSpaceY = AppUtils.dp2px(context, 25);
		arrowMargin = AppUtils.dp2px(context, 20);

		flightNoPaint = new Paint();
		flightNoPaint.setAntiAlias(true);
		flightNoPaint.setTextAlign(Paint.Align.LEFT);
		flightNoPaint.setTextSize(AppUtils.dp2px(context, 15));
		flightNoPaint.setColor(0xFF666666);

		coNamePaint = new Paint();
		coNamePaint.setAntiAlias(true);
		coNamePaint.setTextAlign(Paint.Align.LEFT);
		coNamePaint.setTextSize(AppUtils.dp2px(context, 15));
		coNamePaint.setColor(0xFF666666);

		departTimePaint = new Paint();
		departTimePaint.setAntiAlias(true);
		departTimePaint.setTextAlign(Paint.Align.LEFT);
		departTimePaint.setTextSize(AppUtils.dp2px(context, 20));
		departTimePaint.setTypeface(Typeface.DEFAULT_BOLD);
		departTimePaint.setColor(0xFF333333);

		arriveTimePaint = new Paint();
		arriveTimePaint.setAntiAlias(true);
		arriveTimePaint.setTextAlign(Paint.Align.LEFT);
		arriveTimePaint.setTextSize(AppUtils.dp2px(context, 18));
		arriveTimePaint.setTypeface(Typeface.DEFAULT_BOLD);
		arriveTimePaint.setColor(0xFF444444);

		departAirportPaint = new Paint();
		departAirportPaint.setAntiAlias(true);
		departAirportPaint.setTextAlign(Paint.Align.LEFT);
		departAirportPaint.setTextSize(AppUtils.dp2px(context, 15));
		departAirportPaint.setColor(0xFF666666);

		arriveAirportPaint = new Paint();
		arriveAirportPaint.setAntiAlias(true);
		arriveAirportPaint.setTextAlign(Paint.Align.LEFT);
		arriveAirportPaint.setTextSize(AppUtils.dp2px(context, 15));
		arriveAirportPaint.setColor(0xFF666666);

		seatSpacePaint = new Paint();
		seatSpacePaint.setAntiAlias(true);
		// Right alignment makes seatSpaceX the right end of the seat-class text, so longer text
		// grows leftwards from 205 dp.
		seatSpacePaint.setTextAlign(Paint.Align.RIGHT);
		seatSpacePaint.setTextSize(AppUtils.dp2px(context, 15));
		seatSpacePaint.setColor(0xFF999999);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Size is read on every draw, so the arrow follows the row's current width and height.
		viewWidth = getWidth();
		viewHeight = getHeight();
		if (airlineIcon != null)
			canvas.drawBitmap(airlineIcon, iconX, iconY, null);
		canvas.drawText(flightNo, flightNoX, flightNoY, flightNoPaint);
		canvas.drawText(coName, coNameX, coNameY, coNamePaint);
		canvas.drawText(departTime, timeX, departTimeY, departTimePaint);
		canvas.drawText(arriveTime, timeX, arriveTimeY, arriveTimePaint);
		canvas.drawText(departAirport, airportX, departAirportY, departAirportPaint);
		canvas.drawText(arriveAirport, airportX, arriveAirportY, arriveAirportPaint);
		canvas.drawText(seatSpace, seatSpaceX, seatSpaceY, seatSpacePaint);
		// The arrow's left edge sits arrowMargin in from the right border and its top is centred:
		// for an 80 px-high row and a 24 px arrow, the top is (80 - 24) / 2 = 28.
		if (showArrow && arrowImage != null)
			canvas.drawBitmap(arrowImage, viewWidth - arrowMargin, (viewHeight - arrowHeight) / 2, null);
	}

	public void setFlightDetail(FlightDetailParams param) {
		if (param == null)
			return;
		// The record becomes the tag, so code holding the view can read back the shown flight with
		// getTag.
		setTag(param);
		flightNo = param.getFlightFn();
		// Cleared first, so a row with no matching icon file draws no icon instead of the previous
		// flight's.
		airlineIcon = null;
		if ((!AppUtils.isEmpty(flightNo)) && (flightNo.length() >= 2)) {
			File iconDir = new File(AppUtils.getIconsPath());
			if ((iconDir.exists()) && (iconDir.isDirectory())) {
				File[] files = iconDir.listFiles();
				List<File> fileSet = new ArrayList<File>();
				for (int index = 0; index < files.length; index++) {
					// Files match on the flight number's first two characters, so "CA1234" selects
					// every file whose name starts with "CA".
					if (files[index].getName().startsWith(flightNo.substring(0, 2))) {
						fileSet.add(files[index]);
					}
				}
				// keep only the most recently modified icon for this airline
				while (fileSet.size() > 1) {
					// Compares the first two candidates and deletes the older one from disk and
					// from the list; on equal times the first one goes. For times 5, 9, 7: 5 loses
					// to 9, then 7 loses to 9, leaving the file with time 9.
					if (fileSet.get(0).lastModified() > fileSet.get(1).lastModified()) {
						fileSet.get(1).delete();
						fileSet.remove(1);
					} else {
						fileSet.get(0).delete();
						fileSet.remove(0);
					}
				}
				if (fileSet.size() == 1) {
					Bitmap bmp = BitmapFactory.decodeFile(fileSet.get(0).getAbsolutePath());
					if (bmp != null) {
						// Scaled to a 16 dp square whatever the file's size; a file that fails to
						// decode leaves no icon.
						airlineIcon = Bitmap.createScaledBitmap(bmp, AppUtils.dp2px(context, 16), AppUtils.dp2px(context, 16), true);
					}
				}
			}
		}
		coName = param.getFlightCoName();
		departTime = param.getFlightDepartTime();
		arriveTime = param.getFlightArriveTime();
		departAirport = param.getFlightDepartAirport();
		arriveAirport = param.getFlightArriveAirport();
		seatSpace = param.getFlightSeatspace();
		postInvalidate();
	}

	public void setOrder(Order order) {
		if (order == null) {
			return;
		}
		setTag(order);
		flightNo = order.getFlightFn();
		airlineIcon = null;
		if ((!AppUtils.isEmpty(flightNo)) && (flightNo.length() >= 2)) {
			// Unlike setFlightDetail, this reads only a file named exactly by the two-character
			// prefix and deletes nothing.
			String path = AppUtils.getIconsPath() + "/" + flightNo.substring(0, 2);
			Bitmap bmp = BitmapFactory.decodeFile(path);
			if (bmp != null) {
				airlineIcon = Bitmap.createScaledBitmap(bmp, AppUtils.dp2px(context, 16), AppUtils.dp2px(context, 16), true);
			}
		}
		coName = order.getFlightCoName();
		departTime = order.getFlightDepartTime();
		arriveTime = order.getFlightArriveTime();
		departAirport = order.getFlightDepartAirport();
		arriveAirport = order.getFlightArriveAirport();
		seatSpace = order.getFlightSeatspace();
		postInvalidate();
	}

	public void showRightArrowImage(boolean show) {
		// Takes effect on the next draw, which postInvalidate requests from any thread.
		showArrow = show;
		postInvalidate();
	}

}
