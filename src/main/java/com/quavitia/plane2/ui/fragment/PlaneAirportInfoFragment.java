/*
 * Shows help facilities for one airport and opens detail screens for it. initData restores the
 * last chosen airport from shared preferences. setAirport stores each new choice, checks the local
 * help database for staleness and sends getAirplaneInfo when needed, and that reply is saved to
 * the database before the section rows are shown or hidden by what it holds. A getairportwithcity
 * request for the local city yields a suggested airport, which is adopted only when none is chosen
 * yet, and the selector activity returns a user pick under request code 3001. EventBus
 * registration runs from onCreate to onDestroy, and onStart and onStop report page entry and exit.
 */
package com.quavitia.plane2.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.quavitia.apps.StringUtils;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.app.AppConfig;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.model.plane.AirportHelpDbHelper;
import com.quavitia.model.plane.bean.Bus;
import com.quavitia.model.plane.bean.PlaneContact;
import com.quavitia.plane.PlaneBusListActivity;
import com.quavitia.plane.PlaneCarriedgateActivity;
import com.quavitia.plane.PlaneCityWeatherActivity;
import com.quavitia.plane.PlanePhoneListActivity;
import com.quavitia.plane.PlaneSelectAirportActivity;
import com.quavitia.plane.PlaneYidaoCallActivity;
import com.quavitia.plane2.bean.PlaneAirport2;
import com.quavitia.plane2.eventbus.GetAirplaneInfoEvent;
import com.quavitia.plane2.eventbus.GetAirportWithCityEvent;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneAirportInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in loadSavedAirport, and setAirport writes through prefsEditor, so loadSavedAirport
     * must run before any setAirport call.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Gates every button except the airport-name one; starts true.
     */
    private boolean clickEnabled = true;
    /**
     * Airport suggested for the local city. It is handed to the selector and adopted only while
     * airport is null or has an empty name.
     */
    private PlaneAirport2 findAirport;
    /**
     * The airport whose facilities are shown. It is null until one is restored, suggested or
     * picked, and every button but the name one reads it.
     */
    private PlaneAirport2 airport;
    @InjectView(id = R.id.mTileRoot)
    private KxTitleView titleView;
    private Button airportNameBtn, busBtn, fastTrackBtn,
            weatherBtn, navBtn, phoneBtn, airlinePhoneBtn, taxiBtn;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setLayoutResId(R.layout.view_plane_airport_info);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleView.setTitle("机场信息");
        titleView.setTitleTextColor(Color.WHITE);

        titleView = (KxTitleView) findView(R.id.mTileRoot);
        titleView.setTitle("机场信息");

        airportNameBtn = (Button) findView(R.id.ButtonJichangNameBg);
        busBtn = (Button) findView(R.id.ButtonJichangBusBg);
        fastTrackBtn = (Button) findView(R.id.ButtonJichangFastTrackBg);
        weatherBtn = (Button) findView(R.id.ButtonJichangWeatherBg);
        navBtn = (Button) findView(R.id.ButtonJichangTBg);
        phoneBtn = (Button) findView(R.id.ButtonJichangPhoneBg);
        airlinePhoneBtn = (Button) findView(R.id.ButtonAirlinePhoneBg);
        taxiBtn = (Button) findView(R.id.ButtonYongCheBg);

        airportNameBtn.setOnClickListener(this);
        busBtn.setOnClickListener(this);
        fastTrackBtn.setOnClickListener(this);
        weatherBtn.setOnClickListener(this);
        navBtn.setOnClickListener(this);
        phoneBtn.setOnClickListener(this);
        airlinePhoneBtn.setOnClickListener(this);
        taxiBtn.setOnClickListener(this);

        // Must come before updateOtherInfo so the extra rows reflect a restored airport, and
        // before any setAirport call because it creates prefsEditor.
        loadSavedAirport();

        updateOtherInfo();


        // The suggestion request is skipped when the local city is empty; its reply arrives later
        // in the GetAirportWithCityEvent handler.
        if (!TextUtils.isEmpty(AppConfig.clientInfo.local.city)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("city", AppConfig.clientInfo.local.city);
            HttpExecutor.getInstance().getRequest(getActivity(), "getairportwithcity", params, GetAirportWithCityEvent.class,
                    null, this);
        }
    }

    @Override
    public void onClick(View v) {
        // The airport-name button is handled before the clickEnabled check, so the selector opens
        // even when the other buttons are disabled.
        if (v.getId() == R.id.ButtonJichangNameBg) {
            openAirportSelector();
            com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "jichang-xuanzhe-button");
            return;
        }
        if (!clickEnabled) {
            return;
        }
        // Each case below reads airport, so these buttons expect one to be set. The bus and
        // fast-track cases open the same activity and differ in the is_fast_track extra.
        switch (v.getId()) {
            case R.id.ButtonJichangWeatherBg:
                AnalystManager.trackPage("jipiao.airportinfo", "click_airportweather");
                Intent weatherIntent = new Intent(getActivity(), PlaneCityWeatherActivity.class);
                weatherIntent.putExtra("city", airport.getCity());
                getActivity().startActivity(weatherIntent);
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Airport-help-tianqi");
                break;
            case R.id.ButtonJichangPhoneBg:
                AnalystManager.trackPage("jipiao.airportinfo", "click_airportnumberlist");
                Intent phoneIntent = new Intent(getActivity(), PlanePhoneListActivity.class);
                phoneIntent.putExtra("title", airport.getName());
                phoneIntent.putExtra("airport_code", airport.getCode());
                getActivity().startActivity(phoneIntent);
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Airport-help-tel");
                break;
            case R.id.ButtonAirlinePhoneBg:
                AnalystManager.trackPage("jipiao.airportinfo", "click_airlinenumberlist");
                Intent airlineIntent = new Intent(getActivity(), PlanePhoneListActivity.class);
                airlineIntent.putExtra("title", "航空公司服务电话");
                airlineIntent.putExtra("is_airline", true);
                airlineIntent.putExtra("airport_code", airport.getCode());
                getActivity().startActivity(airlineIntent);
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Airport-help-Airline-tel");
                break;
            case R.id.ButtonJichangTBg:
                AnalystManager.trackPage("jipiao.airportinfo", "click_airportnav");
                Intent navIntent = new Intent(getActivity(), PlaneCarriedgateActivity.class);
                navIntent.putExtra("airport", airport);
                getActivity().startActivity(navIntent);
                break;
            case R.id.ButtonJichangBusBg: {
                AnalystManager.trackPage("jipiao.airportinfo", "click_buslist");
                Intent intent = new Intent(getActivity(), PlaneBusListActivity.class);
                intent.putExtra("airport", airport);
                getActivity().startActivity(intent);
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Airport-help-dabashike");
                break;
            }
            case R.id.ButtonJichangFastTrackBg: {
                AnalystManager.trackPage("jipiao.airportinfo", "click_subwaylist");
                Intent intent = new Intent(getActivity(), PlaneBusListActivity.class);
                intent.putExtra("airport", airport);
                intent.putExtra("is_fast_track", true);
                getActivity().startActivity(intent);
                break;
            }
            case R.id.ButtonYongCheBg: {
                AnalystManager.trackPage("jipiao.airportinfo", "click_taxi");
                Intent intent = new Intent(getActivity(), PlaneYidaoCallActivity.class);
                intent.putExtra("airport_code", airport.getCode());
                getActivity().startActivity(intent);
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "yidao-button");
                break;
            }
            default:
                break;
        }
    }

    private void openAirportSelector() {
        AnalystManager.trackPage("jipiao.airportinfo", "click_selectairport");
        Intent intent = new Intent(getActivity(), PlaneSelectAirportActivity.class);

        // The current and suggested airports are both passed. The pick comes back under request
        // code 3001 in onActivityResult.
        intent.putExtra("select_airport", airport);
        intent.putExtra("find_airport", findAirport);
        startActivityForResult(intent, 3001);
    }

    /**
     * Opens the help database once and shows each section row only when its list for the current
     * airport code is non-empty, then closes the database. For example, an airport with two
     * terminal names and no bus lists shows airport_gate and hides airport_bus. Requires airport
     * to be set.
     */
    public void updateFacilityVisibility() {
        String code = airport.getCode();
        AirportHelpDbHelper dbHelper = AirportHelpDbHelper.getInstance(getActivity());
        dbHelper.open();
        ArrayList<PlaneContact> phoneList = dbHelper.getServices(code);
        findView(R.id.airport_phone).setVisibility(phoneList.size() > 0 ? View.VISIBLE : View.GONE);

        ArrayList<PlaneContact> airlineList = dbHelper.getDomesticCarriers(code);
        findView(R.id.airline_phone).setVisibility(airlineList.size() > 0 ? View.VISIBLE : View.GONE);

        ArrayList<String> gateList = dbHelper.getTerminalNames(code);
        findView(R.id.airport_gate).setVisibility(gateList.size() > 0 ? View.VISIBLE : View.GONE);

        // The boolean picks the list kind: false for the bus row, true for the fast-track row.
        ArrayList<ArrayList<Bus>> busList = dbHelper.getFastTrackOrBusLists(code, false);
        findView(R.id.airport_bus).setVisibility(busList.size() > 0 ? View.VISIBLE : View.GONE);

        ArrayList<ArrayList<Bus>> tracks = dbHelper.getFastTrackOrBusLists(code, true);
        findView(R.id.airport_track).setVisibility(tracks.size() > 0 ? View.VISIBLE : View.GONE);
        dbHelper.close();
    }

    public void loadSavedAirport() {
        // The same private preferences file holds the AIRPORT entry that setAirport writes.
        prefs = getActivity().getSharedPreferences("FLIGHT_STATUS_INPUT_DATA", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        String content;
        Gson gson = new Gson();
        // An empty or missing entry leaves airport null, and updateOtherInfo then hides the extra
        // rows.
        content = prefs.getString("AIRPORT", "");
        if (!TextUtils.isEmpty(content)) {
            // The saved text is the toString output that setAirport wrote, read back here with
            // Gson.
            PlaneAirport2 airport = gson.fromJson(content, PlaneAirport2.class);
            setAirport(airport);
            AirportHelpDbHelper dbHelper = AirportHelpDbHelper.getInstance(getActivity());
            dbHelper.open();
            boolean expired = dbHelper.isHelpInfoExpired(this.airport.getCode());
            dbHelper.close();
            if (expired) {
                this.requestAirplaneInfo();
            }
        }
    }

    /**
     * A null airport is ignored and the current one is kept. Otherwise the choice is saved first
     * so that a later loadSavedAirport restores it. Then stale help info is re-requested, the name
     * button is updated, and the section rows are recomputed from the local database.
     */
    public void setAirport(PlaneAirport2 airport) {
        if (airport == null) {
            return;
        }
        this.airport = airport;
        prefsEditor.putString("AIRPORT", airport.toString());
        // commit writes synchronously, so the entry is stored before the database check below.
        prefsEditor.commit();
        // Reload the help info from the server when the local copy is stale
        AirportHelpDbHelper dbHelper = AirportHelpDbHelper.getInstance(getActivity());
        dbHelper.open();
        boolean expired = dbHelper.isHelpInfoExpired(this.airport.getCode());
        dbHelper.close();
        if (expired) {
            this.requestAirplaneInfo();
        }
        airportNameBtn.setText(airport.getName());
        updateFacilityVisibility();
    }

    /**
     * Shows other_info_1 and other_info_2 only while an airport is set. setAirport does not touch
     * these rows, so its callers run this afterwards.
     */
    private void updateOtherInfo() {
        if (airport != null) {
            findView(R.id.other_info_1).setVisibility(View.VISIBLE);
            findView(R.id.other_info_2).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.other_info_1).setVisibility(View.GONE);
            findView(R.id.other_info_2).setVisibility(View.GONE);

        }
    }

    /**
     * The code sent here is read back from the reply's request params by the GetAirplaneInfoEvent
     * handler.
     */
    private void requestAirplaneInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("code", airport.getCode());
        HttpExecutor.getInstance().getRequest(getActivity(), "getAirplaneInfo", params, GetAirplaneInfoEvent.class, null, this);
    }

    /**
     * The suggestion is always kept. It becomes the shown airport only when none is set or the
     * current one has an empty name, and in that case the extra rows are updated too.
     */
    public void setFindAirport(PlaneAirport2 findAirport) {
        this.findAirport = findAirport;
        if (airport == null || StringUtils.isEmpty(airport.getName())) {
            if (this.findAirport != null) {
                setAirport(this.findAirport.clone());
                updateOtherInfo();
            }
        }
    }

    public void onEventMainThread(GetAirportWithCityEvent event) {
        // Only apiCode 10000 is acted on. The city from the request is set on the returned
        // airport, and the weather button later sends it as its city extra.
        if (event.getApiCode() == 10000) {
            PlaneAirport2 airport = event.getData();
            airport.setCity(event.getRequestParams().get("city"));
            setFindAirport(airport);
        }
    }

    public void onEventMainThread(GetAirplaneInfoEvent event) {
        // The reply is stored under the code taken from its own request, not from the current
        // airport, so a late reply for an earlier airport is filed under that airport. The rows
        // are then recomputed for the current one.
        if (event.getApiCode() == 10000) {
            AirportHelpDbHelper dbHelper = AirportHelpDbHelper.getInstance(getActivity());
            dbHelper.open();
            Gson gson = new Gson();
            dbHelper.saveHelpInfo(event.getRequestParams().get("code"), event.resultStr);
            dbHelper.close();
            updateFacilityVisibility();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3001 matches openAirportSelector. A result with no data, or no data extra, changes
        // nothing.
        if (requestCode == 3001 && data != null) {
            PlaneAirport2 airport = (PlaneAirport2) data.getSerializableExtra("data");
            if (airport != null) {
                setAirport(airport);
                updateOtherInfo();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is unconditional. It is paired with the unregister in onDestroy().
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy() means the base class's guarded check finds nothing left
        // to remove.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "home_airport");
        // Paired with validatePageExit in onStop(), under the same page name.
        AnalystManager.validatePageEntry(getActivity(), "jipiao.airportinfo");
        super.onStart();
    }

    @Override
    public void onStop() {
        AnalystManager.validatePageExit(getActivity(), "jipiao.airportinfo");
        super.onStop();
    }
}
