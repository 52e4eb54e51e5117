/*
 * Shows one flight's date, route, seller contacts and adult and child prices. Every value comes
 * from a FlightDetailParams built from the "check_flight_price_result" string in the intent. The
 * listeners for the footer, phone and back buttons are built with this activity, and static
 * getters let code outside the class read its private flightInfo, queryId and priceResult. No
 * queries run here, so the query callbacks are empty.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.dalritec.plane.view.FlightDetailView;
import com.quavitia.dalritec.plane.view.PriceView;

import unnamed.AppUtils;
import unnamed.EmerTelClickListener;
import unnamed.FlightDetailBackClickListener;
import unnamed.FlightDetailParams;
import unnamed.FooterClickListener;
import unnamed.OtaTelClickListener;

public class FlightDetailActivity extends RootNextAnimActivity {
	private FlightDetailParams flightInfo;
	private String queryId;
	private String priceResult;

	private TextView dateView;
	private TextView routeView;
	private FlightDetailView flightDetailView;
	private TextView otaNameView;
	private Button otaTelButton;
	private TextView otaTimeView;
	private Button otaEmerTelButton;
	private PriceView adultTotalPriceView;
	private PriceView adultPriceView;
	private TextView adultFeeDescView;
	private TextView adultDiscountView;

	private PriceView childTotalPriceView;
	private PriceView childPriceView;
	private TextView childFeeDescView;

	private TextView ticketLowView;

	private View.OnClickListener otaTelListener = new OtaTelClickListener(this);
	private View.OnClickListener emerTelListener = new EmerTelClickListener(this);
	private View.OnClickListener footerListener = new FooterClickListener(this);

	/**
	 * These static accessors hand the private state to holders of the activity, such as the
	 * listeners constructed with it.
	 */
	public static FlightDetailParams getFlightInfo(FlightDetailActivity activity) {
		return activity.flightInfo;
	}

	public static String getQueryId(FlightDetailActivity activity) {
		return activity.queryId;
	}

	public static String getPriceResult(FlightDetailActivity activity) {
		return activity.priceResult;
	}

	@Override
	protected void onQueryStart(String queryName) {
	}

	@Override
	protected void onQueryEnd(String queryName, String results) {
	}

	@Override
	protected void onQueryError(String queryName) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// queryId is only stored for getQueryId; priceResult feeds every view through flightInfo.
		queryId = getIntent().getStringExtra("queryid_result");
		priceResult = getIntent().getStringExtra("check_flight_price_result");

		// This must come before any view is filled, since each setText below reads from
		// flightInfo.
		flightInfo = new FlightDetailParams(priceResult);

		setContentView(R.layout.flight_detail);

		((Button) findViewById(R.id.global_header_back))
				.setOnClickListener(new FlightDetailBackClickListener(this));
		((Button) findViewById(R.id.flight_detail_footer_button))
				.setOnClickListener(footerListener);

		dateView = (TextView) findViewById(R.id.flight_detail_date);
		routeView = (TextView) findViewById(R.id.flight_detail_route);

		dateView.setText(flightInfo.getFlightDateString());
		routeView.setText(flightInfo.getFlightDepartArrive());

		flightDetailView = (FlightDetailView) findViewById(R.id.flight_detail_flight_info);
		flightDetailView.setFlightDetail(flightInfo);
		flightDetailView
				.setBackgroundResource(R.drawable.flight_detail_shadow_top);
		flightDetailView.showRightArrowImage(false);

		otaNameView = (TextView) findViewById(R.id.flight_ota_name);
		otaTelButton = (Button) findViewById(R.id.flight_ota_tel);
		otaTelButton.setOnClickListener(otaTelListener);

		otaNameView.setText(flightInfo.getOtaName());
		otaTelButton.setText(flightInfo.getOtaTel());

		otaTimeView = (TextView) findViewById(R.id.flight_ota_service_time);
		otaTimeView.setText(flightInfo.getOtaTime());
		otaEmerTelButton = (Button) findViewById(R.id.flight_ota_emergency_tel);
		otaEmerTelButton.setOnClickListener(emerTelListener);
		otaEmerTelButton.setText(flightInfo.getOtaEmerTel());

		// A row whose value is empty under AppUtils.isEmpty is hidden with GONE, so it takes no
		// space.
		findViewById(R.id.flight_ota_service_time_touch)
				.setVisibility(
						AppUtils.isEmpty(flightInfo.getOtaTime()) ? View.GONE
								: View.VISIBLE);
		findViewById(R.id.flight_ota_emergency_tel_touch)
				.setVisibility(
						AppUtils.isEmpty(flightInfo.getOtaEmerTel()) ? View.GONE
								: View.VISIBLE);

		adultTotalPriceView = (PriceView) findViewById(R.id.flight_detail_adult_total_price);
		// The shown total is the sum price plus the insurance amount; for example, 900 and 20
		// would show 920.
		adultTotalPriceView.setPrice(flightInfo.getAdultSumPrice()
				+ flightInfo.getOtaInsuranceAmount());

		adultPriceView = (PriceView) findViewById(R.id.detail_adult_child_price);
		adultPriceView.setColor(0xFF333333);
		adultPriceView.setTextBold(false);
		adultPriceView.setPrice(flightInfo.getAdultPrice());

		adultFeeDescView = (TextView) findViewById(R.id.detail_adult_child_fee_price_description);
		adultFeeDescView.setText(flightInfo.getAdultFeePriceDescription());

		adultDiscountView = (TextView) findViewById(R.id.detail_adult_child_certain_discount);
		// The discount wording depends on the "price_is_low" flag, which is false when the extra
		// is absent.
		adultDiscountView.setText(flightInfo
				.getAdultTicketDisPriceDescription(getIntent()
						.getBooleanExtra(
								"price_is_low", false)));

		childTotalPriceView = (PriceView) findViewById(R.id.flight_detail_child_total_price);
		// The child total adds the same insurance amount as the adult total.
		childTotalPriceView.setPrice(flightInfo.getChildSumPrice()
				+ flightInfo.getOtaInsuranceAmount());

		childPriceView = (PriceView) findViewById(R.id.detail_adult_child_price2);
		childPriceView.setColor(0xFF333333);
		childPriceView.setTextBold(false);
		childPriceView.setPrice(flightInfo.getChildPrice());

		childFeeDescView = (TextView) findViewById(R.id.detail_adult_child_fee_price_description2);
		childFeeDescView.setText(flightInfo.getChildFeePriceDescription());

		ticketLowView = (TextView) findViewById(R.id.flight_detail_lowest_price_indicator);
		// INVISIBLE, unlike GONE, keeps the indicator's space, so the layout does not shift.
		ticketLowView.setVisibility(flightInfo.isTicketLow() ? View.VISIBLE
				: View.INVISIBLE);

		((TextView) findViewById(R.id.detail_flight_plane_code)).setText("机型: "
				+ flightInfo.getFlightPlaneCode());

		((TextView) findViewById(R.id.detail_flight_flyer_time))
				.setText("飞行时间: " + flightInfo.getFlightPlaneTime());

		// An empty value or "0" shows 否 (no); any other value, such as "1", shows 是 (yes).
		String stopTimes = flightInfo.getFlightStoptimes();
		((TextView) findViewById(R.id.detail_flight_is_stop)).setText("经停: "
				+ ((AppUtils.isEmpty(stopTimes) || "0".equals(stopTimes)) ? "否"
						: "是"));

		// If there is a shared flight number, it is shown after a label; if not, the line is
		// blanked and hidden.
		String realFn = flightInfo.getFlightShareFn();
		((TextView) findViewById(R.id.detail_flight_real_fn))
				.setText(AppUtils.isEmpty(realFn) ? "" : "实际乘坐航班: " + realFn);
		((TextView) findViewById(R.id.detail_flight_real_fn))
				.setVisibility(AppUtils.isEmpty(realFn) ? View.GONE
						: View.VISIBLE);

		((TextView) findViewById(R.id.detail_flight_ei)).setText(flightInfo
				.getOtaEi());

	}
}
