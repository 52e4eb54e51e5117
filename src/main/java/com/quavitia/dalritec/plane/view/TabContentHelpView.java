/*
 * Shows the airport help tab: a button naming the selected airport, plus buttons that open help
 * screens for it. Section labels appear only when the help database has rows for that airport's
 * code. The selected airport starts from the local airport table and can change through a picker
 * dialog or setFindAirport; each change runs updateAirportName and then updateHelpSections. A
 * location client started at construction fills city once, runs the runnable given to
 * setQueryAirportWithCity and stops; attaching to the window restarts it and detaching stops it.
 * The two nested listeners read and write this view's fields directly.
 */
package com.quavitia.dalritec.plane.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.R;
import com.quavitia.dalritec.plane.bean.Bus;

import java.util.ArrayList;
import java.util.List;

import unnamed.Airport;
import unnamed.AirportDatabase;
import unnamed.AirportHelpDatabase;
import unnamed.AirportHelpPhone;
import unnamed.AppUtils;
import android.content.DialogInterface;
import com.quavitia.dalritec.plane.HelpBusListActivity;
import com.quavitia.dalritec.plane.HelpCarriedgateActivity;
import com.quavitia.dalritec.plane.HelpCityWeatherActivity;
import com.quavitia.dalritec.plane.HelpPhoneListActivity;
import com.quavitia.dalritec.plane.HelpYidaoCallActivity;

public class TabContentHelpView extends RelativeLayout implements BDLocationListener {

	private Context context;
	private LocationClient locationClient;
	/**
	 * Set only by onReceiveLocation; null means no fix has arrived yet, which onAttachedToWindow
	 * uses to decide whether to restart the client.
	 */
	private String city;

	/**
	 * Filled from the airport database in initView and filled again each time the picker opens;
	 * the picker's item index points into this list.
	 */
	private List<Airport> airports = new ArrayList<Airport>();
	/**
	 * The airport passed in through setFindAirport. It is kept even when it does not become the
	 * selected airport.
	 */
	private Airport findAirport = new Airport();
	/**
	 * The airport whose code drives the help labels and every help intent; the constructor
	 * replaces this placeholder before first use.
	 */
	private Airport selectedAirport = new Airport();

	/**
	 * While true, setFindAirport also changes the selection. openAirportDialog sets it to false,
	 * so after the user opens the picker, pushed airports are only recorded.
	 */
	private boolean airportSelectMode = true;
	
	private Button airportButton;
	private Button phoneButton;
	private Button airlineButton;
	private Button gateButton;
	private Button busButton;
	private Button terminalButton;
	private Button transferButton;
	private Button shuttleButton;

	private Runnable cityCallback;
	private Runnable airportHelpCallback;
	
	/**
	 * One shared listener serves all eight buttons; it tells them apart by comparing the clicked
	 * view with these fields.
	 */
	private View.OnClickListener buttonClickListener = new AirportHelpClickListener(this);

	public TabContentHelpView(Context context) {
		super(context);
		initView(context);
	}

	public TabContentHelpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public TabContentHelpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Builds the view in a fixed order: location request, layout and buttons, the initial airport,
	 * and then the label and button text, which need selectedAirport to be set.
	 */
	private void initView(Context context) {

		this.context = context;

		// The application context is given to the client so that it does not hold the hosting
		// activity.
		locationClient = new LocationClient(this.context.getApplicationContext());
		locationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");
		option.disableCache(true);
		locationClient.setLocOption(option);
		locationClient.requestLocation();
		locationClient.start();

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.tab_content_help, null);
		addView(view);

		airportButton = (Button) findViewById(R.id.airport);
		phoneButton = (Button) findViewById(R.id.phone);
		airlineButton = (Button) findViewById(R.id.airline);
		gateButton = (Button) findViewById(R.id.gate);
		busButton = (Button) findViewById(R.id.bus);
		terminalButton = (Button) findViewById(R.id.terminal);
		transferButton = (Button) findViewById(R.id.transfer);
		shuttleButton = (Button) findViewById(R.id.shuttle);

		airportButton.setOnClickListener(buttonClickListener);
		phoneButton.setOnClickListener(buttonClickListener);
		airlineButton.setOnClickListener(buttonClickListener);
		gateButton.setOnClickListener(buttonClickListener);
		busButton.setOnClickListener(buttonClickListener);
		terminalButton.setOnClickListener(buttonClickListener);
		transferButton.setOnClickListener(buttonClickListener);
		shuttleButton.setOnClickListener(buttonClickListener);
		
		airportSelectMode = true;
		airports.clear();
		
		AirportDatabase airportDatabase = AirportDatabase.getInstance(this.context);
		airportDatabase.open();
		airports.addAll(airportDatabase.getAllAirports());
		// With airport rows present, the PEK row is looked up by code. With none, the placeholder
		// object gets a city, code and name so the button text and help queries still have values.
		if (airports.size() > 0) {
			selectedAirport = airportDatabase.getAirportByCode("PEK");
		} else {
			// No airport data yet: fall back to Beijing Capital
			selectedAirport.setCity("北京");
			selectedAirport.setCode("PEK");
			selectedAirport.setName("北京首都机场");
		}
		// The database is opened and closed around each use here and in the other methods, so no
		// handle stays open between calls.
		airportDatabase.close();
		
		updateAirportName();
		updateHelpSections();
	}

	/**
	 * When the host is MainActivity, its startNextActivity is used; any other context starts the
	 * intent directly.
	 */
	private void launchIntent(Intent intent) {
		if (context instanceof MainActivity) {
			((MainActivity) context).startNextActivity(intent);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * Reloads the airport list right before building the items, so item i in the dialog is
	 * airports.get(i) when the listener reads it.
	 */
	private void openAirportDialog() {
		
		airportSelectMode = false;

		airports.clear();
		AirportDatabase db = AirportDatabase.getInstance(context);
		db.open();
		airports.addAll(db.getAllAirports());
		db.close();

		String[] items = new String[airports.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = airports.get(i).getName();
		}

		AlertDialog dialog = new AlertDialog.Builder(context)
			.setItems(items, new AirportListDialogListener(this))
			.create();
		dialog.setTitle("选择机场");
		dialog.show();
	}

	private void updateAirportName() {
		airportButton.setText(selectedAirport.getName());
	}
	
	/**
	 * Each label is shown when its query for the selected code returns at least one entry and is
	 * removed from layout (GONE) otherwise. The lists themselves are only counted.
	 */
	private void updateHelpSections() {

		String airportCode = selectedAirport.getCode();

		AirportHelpDatabase db = AirportHelpDatabase.getInstance(context);
		db.open();

		List<AirportHelpPhone> airportHelpPhones = db.getAirportHelpAirportPhoneWithCode(airportCode);
		findViewById(R.id.hotline_label).setVisibility(
			airportHelpPhones.size() > 0 ? View.VISIBLE : View.GONE);

		List<AirportHelpPhone> airportHelpAirlines = db.getAirportHelpAirlinePhoneWithCode(airportCode);
		findViewById(R.id.airline_hotline_label).setVisibility(
			airportHelpAirlines.size() > 0 ? View.VISIBLE : View.GONE);

		List<String> carriedgateDescriptions = db.getAirportHelpCarriedgateWithCode(airportCode);
		findViewById(R.id.gate_label).setVisibility(
			carriedgateDescriptions.size() > 0 ? View.VISIBLE : View.GONE);

		// The two bus queries differ only in the boolean: false drives bus_label and true drives
		// leave_bus_label.
		ArrayList<ArrayList<Bus>> arriveBuses = db.getAirportHelpBusesWithCode(airportCode, false);
		findViewById(R.id.bus_label).setVisibility(
			arriveBuses.size() > 0 ? View.VISIBLE : View.GONE);
		
		ArrayList<ArrayList<Bus>> leaveBuses = db.getAirportHelpBusesWithCode(airportCode, true);
		findViewById(R.id.leave_bus_label).setVisibility(
			leaveBuses.size() > 0 ? View.VISIBLE : View.GONE);
		
		db.close();
	}

	@Override
	public void onReceiveLocation(BDLocation poi) {
		if (poi == null) {
			return;
		}
		city = poi.getCity();
		city = AppUtils.isEmpty(city) ? "北京" : city;
		city = city.replaceAll("市", "");
		if (cityCallback != null) {
			cityCallback.run();
		}
		// Stopping after the first usable fix limits the lookup to one city per start.
		locationClient.stop();
	}

	@Override
	public void onReceivePoi(BDLocation poi) {}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only when no city is known yet and the client is not already running, so a view
		// that already has its city does not ask again.
		if (city == null && !locationClient.isStarted()) {
			locationClient.start();
			locationClient.requestLocation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopped before the super call so no location callback arrives for a view that has left
		// the window.
		locationClient.stop();
		super.onDetachedFromWindow();
	}

	public void setFindAirport(Airport airport) {
		findAirport = airport;
		if (airportSelectMode) {
			selectedAirport = airport;
			updateAirportName();
			updateHelpSections();
		}
	}
	
	public void setQueryAirportHelpInfo(Runnable runnable) {
		airportHelpCallback = runnable;
	}

	public void setQueryAirportWithCity(Runnable runnable) {
		cityCallback = runnable;
	}
	
	/**
	 * Refreshes the labels only when the code matches the current selection; a null or empty code
	 * is ignored.
	 */
	public void updateViewsByAirport(String code) {
		if ((!AppUtils.isEmpty(code)) && (code.equals(selectedAirport.getCode()))) {
			updateHelpSections();
		}
	}
	
	public Airport getFindAirport() {
		return findAirport;
	}
	
	/**
	 * Null until the first location fix arrives.
	 */
	public String getFindCity() {
		return city;
	}

	public Airport getSelectedAirport() {
		return selectedAirport;
	}

	/**
	 * The help buttons: the airport button picks another airport; the others open the selected
	 * airport's phones, airline phones, gate maps, buses, taxi, weather and express buses.
	 */
	private static class AirportHelpClickListener implements View.OnClickListener {
		private final TabContentHelpView view;

		AirportHelpClickListener(TabContentHelpView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// The airport button opens the picker and launches nothing.
			if (v == view.airportButton) {
				view.openAirportDialog();
				return;
			}
			String code = view.selectedAirport.getCode();
			Intent intent = null;
			if (v == view.phoneButton) {
				intent = new Intent(view.context, HelpPhoneListActivity.class);
				intent.putExtra("title", "机场电话");
			} else if (v == view.airlineButton) {
				intent = new Intent(view.context, HelpPhoneListActivity.class);
				intent.putExtra("is_airline", true);
			} else if (v == view.gateButton) {
				intent = new Intent(view.context, HelpCarriedgateActivity.class);
			} else if (v == view.busButton) {
				intent = new Intent(view.context, HelpBusListActivity.class);
			} else if (v == view.shuttleButton) {
				intent = new Intent(view.context, HelpBusListActivity.class);
				intent.putExtra("is_fast_track", true);
			} else if (v == view.transferButton) {
				intent = new Intent(view.context, HelpYidaoCallActivity.class);
			} else if (v == view.terminalButton) {
				// The weather screen takes the selected airport's city both as its title prefix
				// and as the city extra.
				intent = new Intent(view.context, HelpCityWeatherActivity.class);
				intent.putExtra("title", view.selectedAirport.getCity() + "天气");
				intent.putExtra("city", view.selectedAirport.getCity());
			}
			// A view that matches none of the buttons leaves intent null and starts nothing; every
			// launched screen gets the selected code under airport_code.
			if (intent != null) {
				intent.putExtra("airport_code", code);
				view.launchIntent(intent);
			}
		}
	}

	/** The airport picked from the list becomes the selected one; its help is fetched when stale. */
	private static class AirportListDialogListener implements DialogInterface.OnClickListener {
		private final TabContentHelpView view;

		AirportListDialogListener(TabContentHelpView view) {
			this.view = view;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The bounds check keeps an index outside the list, such as a negative value, from
			// changing the selection; the dialog is dismissed in either case.
			if (which >= 0 && which < view.airports.size()) {
				view.selectedAirport = view.airports.get(which);
				view.updateAirportName();
				view.updateHelpSections();
				if (view.airportHelpCallback != null) {
					view.airportHelpCallback.run();
				}
			}
			dialog.dismiss();
		}
	}
}
