/*
 * A FrameLayout screen of help for one airport. It inflates a layout with eight buttons and routes
 * all their clicks through one onClick, which starts a separate activity for each button with the
 * current airport's city, name, code or whole object as extras. setAirport stores the airport,
 * shows its name and calls updateVisibility. updateVisibility asks AirportHelpDbHelper for the
 * airport's services, carriers, terminals, bus lists and fast-track lists by code, and hides each
 * section whose list is empty. setFindAirport records the searched airport and, while no named
 * airport is set, seeds a blank one with that city. onResume and onPause report page entry and
 * exit under the same page id.
 */
package com.quavitia.apps.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.plane.AirportHelpDbHelper;
import com.quavitia.model.plane.bean.Airport;
import com.quavitia.model.plane.bean.Bus;
import com.quavitia.model.plane.bean.PlaneContact;
import com.quavitia.plane.PlaneBusListActivity;
import com.quavitia.plane.PlaneCarriedgateActivity;
import com.quavitia.plane.PlaneCityWeatherActivity;
import com.quavitia.plane.PlaneMainActivity2;
import com.quavitia.plane.PlanePhoneListActivity;
import com.quavitia.plane.PlaneSelectAirportActivity;
import com.quavitia.plane.PlaneYidaoCallActivity;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AirportInfoView extends FrameLayout implements View.OnClickListener, TrackedPage {

	private View rootView;

	private Button nameButton;

	private Button busButton;

	private Button fastTrackButton;

	private Button weatherButton;

	private Button navButton;

	private Button phoneButton;

	private Button airlinePhoneButton;

	private Button taxiButton;

	private KxTitleView titleView;

	// 当前机场信息
	private Airport airport;

	// 用户查找的机场信息
	private Airport findAirport;

	/**
	 * Checked in onClick: while false, only the airport-name button still responds and the other
	 * seven buttons are ignored.
	 */
	private boolean clickEnabled = true;

	public AirportInfoView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		// Inflated with no parent, so the root's XML layout_* attributes are not applied; addView
		// then gives it this FrameLayout's default layout params.
		rootView = LayoutInflater.from(context).inflate(R.layout.view_plane_airport_info, null);
		addView(rootView);

		// findViewById searches this view's children, so it finds anything only after addView has
		// attached the inflated root.
		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setTitle("机场信息");

		nameButton = (Button) findViewById(R.id.ButtonJichangNameBg);
		busButton = (Button) findViewById(R.id.ButtonJichangBusBg);
		fastTrackButton = (Button) findViewById(R.id.ButtonJichangFastTrackBg);
		weatherButton = (Button) findViewById(R.id.ButtonJichangWeatherBg);
		navButton = (Button) findViewById(R.id.ButtonJichangTBg);
		phoneButton = (Button) findViewById(R.id.ButtonJichangPhoneBg);
		airlinePhoneButton = (Button) findViewById(R.id.ButtonAirlinePhoneBg);
		taxiButton = (Button) findViewById(R.id.ButtonYongCheBg);

		// Every button shares this one listener, and onClick tells them apart by view id.
		nameButton.setOnClickListener(this);
		busButton.setOnClickListener(this);
		fastTrackButton.setOnClickListener(this);
		weatherButton.setOnClickListener(this);
		navButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		airlinePhoneButton.setOnClickListener(this);
		taxiButton.setOnClickListener(this);
	}

	/**
	 * 设置 Title View 背景颜色
	 * 
	 * @param color
	 */
	public void setTitleBackgroundColor(int color) {
		if (titleView != null) {
			titleView.setBackgroundColor(color);
		}
	}

	/**
	 * 修改标题底部分割线的颜色
	 * 
	 * @param color
	 */
	public void setTitlesetBottomLineColor(int color) {
		if (titleView != null) {
			titleView.setBottomLineColor(color);
		}
	}

	/**
	 * 设置标题字体颜色
	 * 
	 * @param color
	 */
	public void setTitleColor(int color) {
		if (titleView != null) {
			titleView.setTitleTextColor(color);
		}
	}

	/**
	 * 设置标题内容
	 * 
	 * @param title
	 */
	public void setTitle(CharSequence title) {
		if (titleView != null) {
			titleView.setTitle(title);
		}
	}

	/**
	 * A null argument is ignored, so the previous airport, label and section visibility stay as
	 * they were; updateVisibility runs its database queries on the calling thread.
	 */
	public void setAirport(Airport airport) {
		if (airport != null) {
			this.airport = airport;
			nameButton.setText(airport.getName());
			updateVisibility();
		}
	}

	/**
	 * @return 返回当前机场信息，返回的机场数据，可能为null
	 */
	public Airport getAirport() {
		return airport;
	}

	/**
	 * @return 返回用户查找的机场信息，返回的机场数据，可能为null
	 */
	public Airport getFindAirport() {
		return findAirport;
	}

	/**
	 * The searched airport is stored even when null, but the label and sections are not refreshed
	 * here. For example, with no airport set and a searched airport in city X, airport becomes a
	 * new Airport with city X and no name, and the weather button will then pass X.
	 */
	public void setFindAirport(Airport findAirport) {
		this.findAirport = findAirport;
		if (airport == null || StringUtils.isEmpty(airport.getName())) {// 当没有选定过机场，或机场名称为空时初始化
			if (airport == null) {
				airport = new Airport();
			}
			if (this.findAirport != null) {
				airport.setCity(this.findAirport.getCity());
			}
		}
	}

	/**
	 * Requires airport to be non-null, since its code is read first; calling this before
	 * setAirport or setFindAirport throws.
	 */
	public void updateVisibility() {
		String code = airport.getCode();
		AirportHelpDbHelper dbHelper = AirportHelpDbHelper.getInstance(getContext());
		// The helper is opened once for all five queries, which all use the same airport code, and
		// is closed after the last one.
		dbHelper.open();
		ArrayList<PlaneContact> phoneList = dbHelper.getServices(code);
		// Toggles the enclosing row by id rather than the button: an empty list gives GONE, so the
		// row takes no space. For example, an airport code with no services hides airport_phone.
		findViewById(R.id.airport_phone).setVisibility(phoneList.size() > 0 ? View.VISIBLE : View.GONE);

		phoneList = dbHelper.getDomesticCarriers(code);
		findViewById(R.id.airline_phone).setVisibility(phoneList.size() > 0 ? View.VISIBLE : View.GONE);

		ArrayList<String> gateList = dbHelper.getTerminalNames(code);
		findViewById(R.id.airport_gate).setVisibility(gateList.size() > 0 ? View.VISIBLE : View.GONE);

		// The boolean picks the list: false feeds the bus row and true the fast-track row,
		// matching the is_fast_track extra that onClick sends for the fast-track button.
		ArrayList<ArrayList<Bus>> list = dbHelper.getFastTrackOrBusLists(code, false);
		findViewById(R.id.airport_bus).setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);

		list = dbHelper.getFastTrackOrBusLists(code, true);
		findViewById(R.id.airport_track).setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);

		dbHelper.close();
	}

	@Override
	public void onClick(View v) {
		// The name button is tested before clickEnabled, so choosing another airport stays
		// possible even while the other buttons are disabled.
		if (v.getId() == R.id.ButtonJichangNameBg) {
			openSelectAirport();
			// The cast requires this view's context to be a PlaneMainActivity2; any other context
			// throws ClassCastException after the select screen has already been started.
			MobclickAgent.onEvent((PlaneMainActivity2) getContext(), "jichang-xuanzhe-button");
		} else if (clickEnabled) {
			Intent intent;
			switch (v.getId()) {
				case R.id.ButtonJichangWeatherBg:
					AnalystManager.trackPage("jipiao.airportinfo", "click_airportweather");
					intent = new Intent(getContext(), PlaneCityWeatherActivity.class);
					// The city may be only the one seeded by setFindAirport, when no named airport
					// was chosen.
					intent.putExtra("city", airport.getCity());
					getContext().startActivity(intent);
					MobclickAgent.onEvent((PlaneMainActivity2) getContext(), "Airport-help-tianqi");
					break;
				case R.id.ButtonJichangPhoneBg:
					AnalystManager.trackPage("jipiao.airportinfo", "click_airportnumberlist");
					intent = new Intent(getContext(), PlanePhoneListActivity.class);
					intent.putExtra("title", airport.getName());
					intent.putExtra("airport_code", airport.getCode());
					getContext().startActivity(intent);
					MobclickAgent.onEvent((PlaneMainActivity2) getContext(), "Airport-help-tel");
					break;
				// Reuses the phone-list screen, marked with is_airline and given a fixed title
				// instead of the airport name.
				case R.id.ButtonAirlinePhoneBg:
					AnalystManager.trackPage("jipiao.airportinfo", "click_airlinenumberlist");
					intent = new Intent(getContext(), PlanePhoneListActivity.class);
					intent.putExtra("title", "航空公司服务电话");
					intent.putExtra("is_airline", true);
					intent.putExtra("airport_code", airport.getCode());
					getContext().startActivity(intent);
					MobclickAgent.onEvent((PlaneMainActivity2) getContext(), "Airport-help-Airline-tel");
					break;
				case R.id.ButtonJichangTBg:
					AnalystManager.trackPage("jipiao.airportinfo", "click_airportnav");
					intent = new Intent(getContext(), PlaneCarriedgateActivity.class);
					// putExtra with an Airport compiles only because Airport is Serializable or
					// Parcelable, so the whole object is passed rather than just its code.
					intent.putExtra("airport", airport);
					getContext().startActivity(intent);
					break;
				case R.id.ButtonJichangBusBg:
					AnalystManager.trackPage("jipiao.airportinfo", "click_buslist");
					intent = new Intent(getContext(), PlaneBusListActivity.class);
					intent.putExtra("airport", airport);
					getContext().startActivity(intent);
					MobclickAgent.onEvent((PlaneMainActivity2) getContext(), "Airport-help-dabashike");
					break;
				case R.id.ButtonJichangFastTrackBg:
					AnalystManager.trackPage("jipiao.airportinfo", "click_subwaylist");
					intent = new Intent(getContext(), PlaneBusListActivity.class);
					intent.putExtra("airport", airport);
					// The same bus-list screen serves the fast-track button, told apart only by
					// is_fast_track.
					intent.putExtra("is_fast_track", true);
					getContext().startActivity(intent);
					break;
				case R.id.ButtonYongCheBg:
					AnalystManager.trackPage("jipiao.airportinfo", "click_taxi");
					intent = new Intent(getContext(), PlaneYidaoCallActivity.class);
					intent.putExtra("airport_code", airport.getCode());
					getContext().startActivity(intent);
					MobclickAgent.onEvent((PlaneMainActivity2) getContext(), "yidao-button");
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Both airports go to the selection screen as they are, and either may be null.
	 */
	private void openSelectAirport() {
		AnalystManager.trackPage("jipiao.airportinfo", "click_selectairport");
		Intent intent = new Intent(getContext(), PlaneSelectAirportActivity.class);
		intent.putExtra("select_airport", airport);
		intent.putExtra("find_airport", findAirport);
		getContext().startActivity(intent);
	}

	@Override
	public void onResume() {
		MobclickAgent.onEvent(getContext(), "home_airport");
		AnalystManager.validatePageEntry(getContext(), "jipiao.airportinfo");
	}

	@Override
	public void onPause() {
		// Uses the same page id as onResume so that entry and exit are paired.
		AnalystManager.validatePageExit(getContext(), "jipiao.airportinfo");
	}

}
