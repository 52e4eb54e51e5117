/*
 * Runs a flight status search screen with two tabs, one for a route and date and one for a flight
 * number. Touching a tab swaps the visible input panel. The city and date fields launch picker
 * activities, whose results come back through onActivityResult into the input views. The search
 * button copies the current tab's inputs into a lazily created PlaneMainModel and starts a query.
 * The model reports back through the QueryCallback methods here, which open a detail screen for
 * one result, a list screen for several, or a dialog for none or an error; currentTab decides
 * which query the search runs.
 */
package com.quavitia.plane2.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;

import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.model.plane.PlaneMainModel;
import com.quavitia.model.plane.bean.FlightStatus;
import com.quavitia.plane.PlaneFlightStatusDetailActivity;
import com.quavitia.plane.PlaneFlightStatusListActivity;
import com.quavitia.plane.PlaneFollowedFlightListActivity;
import com.quavitia.plane.PlaneSelectCityActivity;
import com.quavitia.plane.PlaneSelectDateActivity;
import com.quavitia.plane.view.PlaneTabFnInputView;
import com.quavitia.plane.view.PlaneTabSearchInputView;
import com.quavitia.plane.view.PlaneTabSelectorView;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneFlightStatusFragment extends BaseFragment implements
        PlaneMainModel.QueryCallback {
    /**
     * Also looked up again by the same id at the start of initData, before the title is
     * configured.
     */
    @InjectView(id = R.id.mTileRoot)
    private KxTitleView titleView;

    /**
     * Created on the first search by getStatusQuery and kept afterwards, so the cities, date and
     * flight number set for one search stay in it until overwritten.
     */
    private PlaneMainModel statusQuery;
    private Button tabSearchButton;
    private Button tabFnButton;
    private PlaneTabSelectorView tabSelectorView;
    private PlaneTabSearchInputView searchInputView;
    private PlaneTabFnInputView fnInputView;

    /**
     * -1 matches no tab, so the first switchTab call always applies. The reset in initContent makes
     * a recreated view start on tab 0 again.
     */
    private int currentTab = -1;

    /**
     * Opens the followed flight list from the title's right button after recording the click.
     */
    private OnClickListener followedListListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalystManager.trackPage("jipiao.flightstatus", "click_followedflight");
            Intent intent = new Intent(getActivity(), PlaneFollowedFlightListActivity.class);
            getActivity().startActivity(intent);
        }
    };

    /**
     * Switches tab, with animation, on the press itself rather than on click; returning false
     * leaves the rest of the touch to the button's normal handling.
     */
    private OnTouchListener tabTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                switch (v.getId()) {
                case R.id.tabsearch:
                    switchTab(0,true);
                    break;
                case R.id.tabfn:
                    switchTab(1,true);
                    break;
                }
            }
            return false;
        }
    };

    @Override
    public void initContent(Bundle savedInstanceState) {
        setLayoutResId(R.layout.view_plane_flight_status);
        currentTab = -1;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleView = (KxTitleView) findView(R.id.mTileRoot);
        titleView.setTitle("航班状态");
        titleView.setRightButton2Text("我的关注");
        titleView.setRightButton2TextSize(15);
        titleView.setRightButton2TextColor(0xffffffff);
        titleView.setRightButton2BackgroundResource(R.drawable.btn_select);
        titleView.setRightButton2OnClickListener(followedListListener);
        titleView.setTitleTextColor(0xffffffff);

        tabSearchButton = (Button) findView(R.id.tabsearch);
        tabFnButton = (Button) findView(R.id.tabfn);

        tabSearchButton.setOnTouchListener(tabTouchListener);
        tabFnButton.setOnTouchListener(tabTouchListener);

        tabSelectorView = (PlaneTabSelectorView) findView(R.id.tab_selector);

        searchInputView = (PlaneTabSearchInputView) findView(R.id.search_input);
        // The route panel's city and date fields use the listeners defined below. The
        // flight-number panel reuses the same date listener, so either date field opens the same
        // picker.
        searchInputView.setArriveClickListener(arriveClickListener);
        searchInputView.setDepartClickListener(departClickListener);
        searchInputView.setDateClickListener(dateClickListener);

        fnInputView = (PlaneTabFnInputView) findView(R.id.fn_input);
        fnInputView.setDateClickListener(dateClickListener);

        Button searchButton = (Button) findView(R.id.search);
        searchButton.setOnClickListener(searchClickListener);

        // Shows the route tab without animation. Since currentTab is -1 here, the switch always
        // takes effect, and it also records the route tab event.
        switchTab(0,false);
    }

    /**
     * Does nothing when the tab is already current or is anything other than 0 or 1. Otherwise it
     * gives the chosen button the selected colour and the other the plain one, slides the matching
     * panel in and the other out, moves the selector and records the event.
     */
    private void switchTab(int tab,boolean shouldAnim) {

        if (currentTab != tab) {
            switch (tab) {
            case 0:
                currentTab = tab;
                tabSearchButton
                        .setTextColor(getResources().getColor(
                                R.color.plane_tab_button_sele_color));
                tabFnButton.setTextColor(getResources().getColor(
                        R.color.plane_tab_button_none_color));
                searchInputView.slideIn(shouldAnim);
                fnInputView.slideOut(shouldAnim);
                tabSelectorView.moveToLeft();
                
                AnalystManager.trackPage("jipiao.flightstatus", "click_fromto");
                break;
            case 1:
                currentTab = tab;
                tabSearchButton.setTextColor(getResources().getColor(
                        R.color.plane_tab_button_none_color));
                tabFnButton.setTextColor(getResources().getColor(
                        R.color.plane_tab_button_sele_color));
                searchInputView.slideOut(shouldAnim);
                fnInputView.slideIn(shouldAnim);
                tabSelectorView.moveToRight();
                
                AnalystManager.trackPage("jipiao.flightstatus", "click_flightno");
                break;
            }
        }
    }

    /**
     * Builds the model once from the application, sets its initial date and registers this
     * fragment as the callback, so every query result comes back to the methods below. The first
     * call needs an attached activity.
     */
    protected PlaneMainModel getStatusQuery() {
        if (statusQuery == null) {
            statusQuery = new PlaneMainModel(
                    (KxApplication) getActivity().getApplication());
            statusQuery.initArriveDate();
            statusQuery.setQueryCallback(this);
        }
        return statusQuery;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both city pickers use request code 20000, and the result code tells them apart: 1001
        // sets the arrival city, 1002 the departure city, and any other code is ignored. The name
        // is wrapped in a new PlaneCity2 through setNameThenQueryCode before it is handed to the
        // route panel.
        if (requestCode == 20000) {
            if (data != null) {
                String city = data.getStringExtra("city");
                if (resultCode == 1001) {
                    PlaneCity2 cityObj = new PlaneCity2();
                    cityObj.setNameThenQueryCode(city);
                    searchInputView.setArrive(cityObj);
                } else if (resultCode == 1002) {
                    PlaneCity2 cityObj = new PlaneCity2();
                    cityObj.setNameThenQueryCode(city);
                    searchInputView.setDepart(cityObj);
                }
            }
        } else if (requestCode == 20001) {
            // The picker returns year, month and day with a 1-based month, while Calendar months
            // start at 0, so month 3 is set as index 2. The same date goes into both panels, and
            // the result code is not checked in this branch.
            if (data != null) {
                int[] selectedTime = data
                        .getIntArrayExtra("date");
                Calendar calendar = DateUtils.getCalendar();
                calendar.set(selectedTime[0], selectedTime[1] - 1,
                        selectedTime[2]);
                searchInputView.setDate(calendar);
                fnInputView.setDate(calendar);
            }
        }
    }

    /**
     * Shows the progress message first; the callbacks below call hideLoading when the answer
     * arrives.
     */
    private OnClickListener searchClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            PlaneFlightStatusFragment.this.showMessage("查询航班动态中");

            // Route search: the route panel's date and the depart and arrive city names are copied
            // into the model before the query by date starts.
            if (currentTab == 0) {
                PlaneMainModel queryModel = getStatusQuery();
                int[] selectedDate = searchInputView.getDate();
                queryModel.setArriveDate(selectedDate[0], selectedDate[1],
                        selectedDate[2]);

                queryModel.setStatusDepartCity(searchInputView.getDepart()
                        .getName());
                queryModel.setStatusArriveCity(searchInputView.getArrive()
                        .getName());
                queryModel.queryFlightStatusByDate();
                // Records a MobclickAgent event alongside the internal page tracking.
                MobclickAgent.onEvent(getActivity(), "qijiangdi-serach-button");
                AnalystManager.trackPage("jipiao.flightstatus", "search_fromto_flightstatuslist");
            } else if (currentTab == 1) {
                // Flight-number search reads the date from the route panel; onActivityResult
                // writes every picked date to both panels.
                String flightNumber = fnInputView.getFn();
                PlaneMainModel queryModel = getStatusQuery();
                queryModel.setFlightNumber(flightNumber);
                int[] selectedDate = searchInputView.getDate();
                queryModel.setArriveDate(selectedDate[0], selectedDate[1],
                        selectedDate[2]);
                queryModel.queryFlightStatusByFlightNo();

                MobclickAgent.onEvent(getActivity(), "hangbanhao-search-button");
                AnalystManager.trackPage("jipiao.flightstatus", "search_flightno_flightstatuslist");
            }
        }
    };

    /**
     * Opens the city picker with the current arrival name preselected; onActivityResult routes the
     * answer under request code 20000.
     */
    private OnClickListener arriveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalystManager.trackPage("jipiao.flightstatus", "click_tocity");
            Intent intent = new Intent(getActivity(), PlaneSelectCityActivity.class);
            intent.putExtra("title", "选择到达城市");
            intent.putExtra("result_tag", 4);
            intent.putExtra("select_city", searchInputView.getArrive().getName());
            startActivityForResult(intent, 20000);
        }
    };

    /**
     * Same picker for the departure city, passing the current departure name.
     */
    private OnClickListener departClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalystManager.trackPage("jipiao.flightstatus", "click_fromcity");
            Intent intent = new Intent(getActivity(),PlaneSelectCityActivity.class);
            intent.putExtra("title", "选择出发城市");
            intent.putExtra("result_tag", 3);
            intent.putExtra("select_city",
                    searchInputView.getDepart().getName());
            startActivityForResult(intent, 20000);
        }
    };

    /**
     * Seeds the date picker with the route panel's date as year-month-day text; e.g. month 3 and
     * day 7 become "03" and "07", while 12 stays "12". Request code 20001 sends the answer to the
     * date branch of onActivityResult.
     */
    private OnClickListener dateClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalystManager.trackPage("jipiao.flightstatus", "click_fromto_date");
            Intent intent = new Intent(getActivity(),PlaneSelectDateActivity.class);
            intent.putExtra("PlaneSelectDateActivity.SelectedFlag", 2);
            int[] selectedDate = searchInputView.getDate();
            // month and day are zero-padded to two digits
            String dateText =selectedDate[0]+"-"+(selectedDate[1] < 10 ? "0"+selectedDate[1] :selectedDate[1]) ;
            intent.putExtra("PlaneSelectDateActivity.SelectedDate",dateText+"-"+(selectedDate[2] < 10 ? "0"+selectedDate[2] :selectedDate[2]));
            startActivityForResult(intent, 20001);
        }
    };

    /**
     * No handling here; status results arrive through the dedicated callbacks below.
     */
    @Override
    public void onQueryResult(String method, QueryResponse response) {
    }

    /**
     * A null or empty list shows the no-result dialog. A single status opens its detail screen,
     * titled with its flight number. Two or more open the list screen, titled with the two city
     * names the search stored in the model, joined by "-".
     */
    @Override
    public void onFlightStatusByDate(ArrayList<FlightStatus> statuses) {
        hideLoading();
        if (statuses != null && statuses.size() > 0) {
            if (statuses.size() == 1) {
                Intent intent = new Intent(getActivity(),
                        PlaneFlightStatusDetailActivity.class);
                intent.putExtra("title",
                        statuses.get(0).flightNo + "航班状态");
                intent.putExtra("hangbanstatus",
                        statuses.get(0));
                startActivity(intent);
            } else {
                PlaneMainModel queryModel = getStatusQuery();
                Intent intent = new Intent(getActivity(),
                        PlaneFlightStatusListActivity.class);
                intent.putExtra("title", queryModel
                        .getStatusDepartCity()
                        + "-"
                        + queryModel.getStatusArriveCity() + "航班状态");
                // The date text comes from the model, so it is the date the search used, not the
                // panel's current value.
                intent.putExtra("date",
                        queryModel.getFlightDateText());
                intent.putParcelableArrayListExtra(
                        "status_list",
                        statuses);
                startActivity(intent);

            }
        } else {
            // The button listener is empty, so pressing the button only dismisses the dialog.
            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            alert.setMessage("没有搜索到符合您的搜索条件的航班");
            alert.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alert.show();
        }
    }

    /**
     * Same branching as the by-date callback, but the list title uses the flight number stored in
     * the model instead of the route.
     */
    @Override
    public void onFlightStatusByFlightNo(
            ArrayList<FlightStatus> statuses) {
        hideLoading();
        if (statuses != null && statuses.size() > 0) {
            if (statuses.size() == 1) {
                Intent intent = new Intent(getActivity(),
                        PlaneFlightStatusDetailActivity.class);
                intent.putExtra("title",
                        statuses.get(0).flightNo+"航班状态");
                intent.putExtra("hangbanstatus",
                        statuses.get(0));
                startActivity(intent);
            } else {
                PlaneMainModel queryModel = getStatusQuery();
                Intent intent = new Intent(getActivity(),
                        PlaneFlightStatusListActivity.class);
                intent.putExtra("title", queryModel
                        .getFlightNumber() + "航班状态");
                intent.putExtra("date",
                        queryModel.getFlightDateText());
                intent.putParcelableArrayListExtra(
                        "status_list",
                        statuses);
                startActivity(intent);
            }
        } else {
            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            alert.setMessage("没有搜索到符合您的搜索条件的航班");
            alert.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alert.show();
        }
    }

    @Override
    public void onLogoutResult(String userId, String responseId) {

    }

    /**
     * Ends the loading state and shows the same message as an empty result, so a failed query and
     * no match look alike to the user.
     */
    @Override
    public void onFlightStatusByFlightNoError() {
        hideLoading();
        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setMessage("没有搜索到符合您的搜索条件的航班");
        alert.setButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }

    /**
     * Same handling for a failed query by date.
     */
    @Override
    public void onFlightStatusByDateError() {
        hideLoading();
        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setMessage("没有搜索到符合您的搜索条件的航班");
        alert.setButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }
}
