/*
 * Fills one inflated flight-summary layout from one of two sources. bindFlight uses a flight
 * listing, and setOta can add the seat class. bindOrder and
 * setCheckFlightPriceResultFromeOrderDetails use an order. flight and ota are kept as fields, so
 * info22 reads "flight number, seat class" whichever of bindFlight or setOta runs first.
 * bindFlight shows info1 or info2 depending on expand, while both order paths always show info2
 * with the order number. Both order paths compute the flight duration from HH:mm strings with
 * formatDuration.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActivity;
import com.quavitia.core.KxApplication;
import com.quavitia.model.plane.AirportDatabase;
import com.quavitia.model.plane.bean.PlaneFlightInfo;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.model.plane.bean.PlaneTicketInfo;
import com.quavitia.dalritec.plane.R;

import org.json.JSONObject;

public class PlaneFlightBaseInfoView extends FrameLayout {

	private PlaneFlightInfo flight;
	private PlaneTicketInfo ota;

	public PlaneFlightBaseInfoView(Context context) {
		super(context);
		initView(context);
	}

	public PlaneFlightBaseInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public PlaneFlightBaseInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated with a null parent and then added. The root's layout_ attributes are therefore
		// not applied, and the FrameLayout's default MATCH_PARENT parameters are used instead.
		View v = LayoutInflater.from(context).inflate(R.layout.view_plane_flight_base_info, null);
		this.addView(v);
	}

	/**
	 * A null flight leaves the view unchanged.
	 */
	public void bindFlight(PlaneFlightInfo flight, boolean expand) {
		if (flight != null) {
			this.flight = flight;

			// The view's context must be a KxActivity, or this cast throws. The database is opened
			// on each call and closed at the end.
			AirportDatabase airportDb = AirportDatabase.getInstance(
					(KxApplication) ((KxActivity) this.getContext()).getApplication()
			);

			// The stop marker is shown only when the flight has stops. The stop name is always
			// hidden.
			boolean noStop = !flight.hasStopTimes();
			((TextView) findViewById(R.id.stop)).setVisibility(
					noStop ? INVISIBLE : VISIBLE
			);
			((TextView) findViewById(R.id.stop_name)).setVisibility(INVISIBLE);

			((TextView) findViewById(R.id.depart)).setText(
					airportDb.getAirportCity(flight.getStartAirport())
			);
			((TextView) findViewById(R.id.arrive)).setText(
					airportDb.getAirportCity(flight.getArriveAirport())
			);
			((TextView) findViewById(R.id.depart_time)).setText(
					flight.getStartTime()
			);
			((TextView) findViewById(R.id.arrive_time)).setText(
					flight.getArriveTime()
			);
			((TextView) findViewById(R.id.depart_airport)).setText(
					flight.getStartAirportName() + flight.getStartStation()
			);
			((TextView) findViewById(R.id.arrive_airport)).setText(
					flight.getArriveAirportName() + flight.getArriveStation()
			);
			((TextView) findViewById(R.id.time)).setText(
					flight.getDurationText()
			);

			// expand chooses which of the two panels is visible; the other becomes INVISIBLE,
			// which still keeps its space.
			findViewById(R.id.info1).setVisibility(expand ? INVISIBLE : VISIBLE);
			findViewById(R.id.info2).setVisibility(expand ? VISIBLE : INVISIBLE);
			((TextView) findViewById(R.id.info14)).setText(
					flight.getPlaneCode() + (StringUtils.isEmpty(flight.getPlaneType()) ? "" : ("(" + flight.getPlaneType() + ")"))
			);
			((TextView) findViewById(R.id.info21)).setText(
					flight.getFormattedDateWithWeek()
			);
			((TextView) findViewById(R.id.info22)).setText(
					flight.getFlightNumber() + (ota == null ? "" : (" " + ota.seatSpace))
			);

			// Closed only after every lookup above, because getAirportCity is called while it is
			// open.
			airportDb.close();
		}
	}

	/**
	 * null is ignored. If no flight is bound yet, only the seat class is shown, and a later
	 * bindFlight rewrites the text with the flight number.
	 */
	public void setOta(PlaneTicketInfo ota) {
		if (ota != null) {
			this.ota = ota;
			((TextView) findViewById(R.id.info22)).setText(
					(flight == null ? "" : (flight.getFlightNumber() + " ")) + ota.seatSpace
			);
		}
	}

	/**
	 * Does nothing unless order has a "data" object. The order number comes from that JSON, while
	 * every other field comes from order2, which must then be non-null. Here the depart and arrive
	 * labels get dates rather than cities.
	 */
	public void bindOrder(JSONObject order, PlaneOrder order2) {
		if (order != null) {
			JSONObject data = order.optJSONObject("data");
			if (data != null) {

				// The status label is hidden in this path but shown in the price-check path below.
				findViewById(R.id.order_status).setVisibility(INVISIBLE);
				findViewById(R.id.order_id_root).setVisibility(VISIBLE);
				((TextView) findViewById(R.id.order_id)).setText(
						"订单号：" + data.optString("orderid")
				);

				((TextView) findViewById(R.id.stop)).setVisibility(INVISIBLE);
				((TextView) findViewById(R.id.stop_name)).setVisibility(INVISIBLE);

				((TextView) findViewById(R.id.depart)).setText(
						order2.getDepartDate()
				);
				((TextView) findViewById(R.id.arrive)).setText(
						order2.getArriveDate()
				);
				((TextView) findViewById(R.id.depart_time)).setText(
						order2.getDepartTime()
				);
				((TextView) findViewById(R.id.arrive_time)).setText(
						order2.getArriveTime()
				);
				((TextView) findViewById(R.id.depart_airport)).setText(
						order2.getDepartStation()
				);
				((TextView) findViewById(R.id.arrive_airport)).setText(
						order2.getArriveStation()
				);
				((TextView) findViewById(R.id.time)).setText(
						formatDuration(order2)
				);

				findViewById(R.id.info1).setVisibility(INVISIBLE);
				findViewById(R.id.info2).setVisibility(VISIBLE);
				((TextView) findViewById(R.id.info21)).setText(
						order2.getFlightDateWithWeek()
				);
				((TextView) findViewById(R.id.info22)).setText(
						order2.getFlightNo()
						+ " " + order2.getSeatSpace()
				);
			}
		}
	}

	/**
	 * Same field mapping as bindOrder, but the order number and status both come from order2, and
	 * the status label is shown.
	 */
	public void setCheckFlightPriceResultFromeOrderDetails(PlaneOrder order2) {
		if (order2 != null) {

			findViewById(R.id.order_status).setVisibility(VISIBLE);
			findViewById(R.id.order_id_root).setVisibility(VISIBLE);
			((TextView) findViewById(R.id.order_id)).setText(
					"订单号：" + order2.getOrderId()
			);
			((TextView) findViewById(R.id.order_status)).setText(
					order2.getOrderStatus()
			);
			// Only these three statuses change the text colour. Any other status keeps the label's
			// current colour.
			if ("等待支付".equals(order2.getOrderStatus())) {
				((TextView) findViewById(R.id.order_status)).setTextColor(
						getResources().getColor(R.color.plane_order_status_waitpay)
				);
			} else if ("等待出票".equals(order2.getOrderStatus())) {
				((TextView) findViewById(R.id.order_status)).setTextColor(
						getResources().getColor(R.color.plane_order_status_waitchupiao)
				);
			} else if ("已出票".equals(order2.getOrderStatus())) {
				((TextView) findViewById(R.id.order_status)).setTextColor(
						getResources().getColor(R.color.plane_order_status_chupiaoed)
				);
			}

			((TextView) findViewById(R.id.stop)).setVisibility(INVISIBLE);
			((TextView) findViewById(R.id.stop_name)).setVisibility(INVISIBLE);

			((TextView) findViewById(R.id.depart)).setText(
					order2.getDepartDate()
			);
			((TextView) findViewById(R.id.arrive)).setText(
					order2.getArriveDate()
			);
			((TextView) findViewById(R.id.depart_time)).setText(
					order2.getDepartTime()
			);
			((TextView) findViewById(R.id.arrive_time)).setText(
					order2.getArriveTime()
			);
			((TextView) findViewById(R.id.depart_airport)).setText(
					order2.getDepartStation()
			);
			((TextView) findViewById(R.id.arrive_airport)).setText(
					order2.getArriveStation()
			);
			((TextView) findViewById(R.id.time)).setText(
					formatDuration(order2)
			);

			findViewById(R.id.info1).setVisibility(INVISIBLE);
			findViewById(R.id.info2).setVisibility(VISIBLE);
			((TextView) findViewById(R.id.info21)).setText(
					order2.getFlightDateWithWeek()
			);
			((TextView) findViewById(R.id.info22)).setText(
					order2.getFlightNo()
					+ " " + order2.getSeatSpace()
			);
		}
	}

	/**
	 * 由起飞、到达时间（HH:mm）计算飞行时长，到达小时小于起飞小时视为跨天
	 */
	private String formatDuration(PlaneOrder order2) {
		// Expects "HH:mm". A value without a colon throws ArrayIndexOutOfBoundsException, and a
		// non-numeric part throws NumberFormatException.
		String[] departParts = order2.getDepartTime().split(":");
		int[] ds = new int[] { Integer.valueOf(departParts[0]), Integer.valueOf(departParts[1]) };
		String[] arriveParts = order2.getArriveTime().split(":");
		int[] as = new int[] { Integer.valueOf(arriveParts[0]), Integer.valueOf(arriveParts[1]) };

		// An earlier arrival hour is read as the next day. For example, 22:40 to 01:15 gives h =
		// 25 − 22 = 3 and s = 15 − 40 = −25, which borrows to s = 35 and h = 2.
		if (as[0] < ds[0]) as[0] += 24;
		int h = as[0] - ds[0];
		int s = as[1] - ds[1];
		if (s < 0) {
			s += 60;
			h --;
		}

		// Under an hour, only minutes are shown. For example, 10:05 to 10:50 gives "45分钟", and the
		// 22:40 case above gives "2小时35分钟".
		String sp = h > 0 ? (h + "小时" + s + "分钟") : (s + "分钟");
		return sp;
	}

}
