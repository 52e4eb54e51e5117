/*
 * Opens the main screen with the intent the guide sends, then drives its search, flight status,
 * hotel and airport tabs against servers started before each test and stopped after it. Most
 * pickers are not run. Each test reads the intent the tab sent and hands a result back with
 * answer, under the request code for that picker, and the tab fills its fields from that result.
 * Tabs are reached through their fragment tags or through ids on the main screen, after a radio
 * button switches to them. The round-trip date pages are started for real, so the hand-off from
 * the outbound page to the return page is exercised.
 */
package com.quavitia.plane2.ui;

import static com.quavitia.plane2.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Calendar;

import com.quavitia.apps.WebViewActivity;
import com.quavitia.dalritec.plane.R;
import com.quavitia.plane.PlaneBusListActivity;
import com.quavitia.plane.PlaneFlightStatusDetailActivity;
import com.quavitia.plane.PlaneFlightStatusListActivity;
import com.quavitia.plane.PlanePhoneListActivity;
import com.quavitia.plane.PlaneSelectCityActivity;
import com.quavitia.plane.PlaneSelectDateActivity;
import com.quavitia.plane2.ui.activity.round.dateselector.PlaneRoundDateSelector;
import com.quavitia.plane2.ui.view.PlaneRoundDateInputView;
import com.quavitia.plane.PlaneSelectAirportActivity;
import com.quavitia.plane2.bean.PlaneAirport2;
import com.quavitia.plane2.ui.activity.PlaneMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's flight status, hotel and airport tabs, opened from the guide's intent. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Before
    public void servers() {
        startServers();
    }

    @After
    public void restore() {
        stopServers();
    }

    private PlaneMainActivity mainScreen() {
        // PlaneMainActivityTest builds the launch intent, so every test here opens the screen
        // exactly as a start from the guide does.
        return start(PlaneMainActivity.class, PlaneMainActivityTest.fromGuide());
    }

    /**
     * The search tab takes the cities and the date its pickers answer; in round-trip mode the
     * outbound and return days come from the round date pages.
     */
    @Test
    public void searchTabTakesThePickedCitiesAndDates() throws Exception {
        final PlaneMainActivity main = mainScreen();
        // tab1 is the search tab's fragment. Its views are looked up under the fragment's root,
        // not the whole window.
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab1").getView();

        tab.findViewById(R.id.city_input1_root).performClick();
        Intent departPicker = sentBy(main);
        assertEquals(PlaneSelectCityActivity.class.getName(), departPicker.getComponent().getClassName());
        // The result goes back under request code 1002 for the departure picker and 1001 for the
        // arrival picker. The checks below confirm that each city landed in its own field.
        answer(main, departPicker, 1002, new Intent().putExtra("city", "广州"));
        tab.findViewById(R.id.city_input2_root).performClick();
        Intent arrivePicker = sentBy(main);
        assertEquals("选择到达城市", arrivePicker.getStringExtra("title"));
        answer(main, arrivePicker, 1001, new Intent().putExtra("city", "成都"));
        assertEquals("广州", ((TextView) tab.findViewById(R.id.city_input1)).getText().toString());
        assertEquals("成都", ((TextView) tab.findViewById(R.id.city_input2)).getText().toString());

        tab.findViewById(R.id.input_date).performClick();
        Intent datePicker = sentBy(main);
        assertEquals(PlaneSelectDateActivity.class.getName(), datePicker.getComponent().getClassName());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);
        // The picker answers with an int array of year, month and day. Calendar's month is
        // 0-based, hence the +1. For a pick on 5 March, the label must read 3月5日.
        int[] ymd = {day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)};
        answer(main, datePicker, 1, new Intent().putExtra("date", ymd));
        assertEquals(ymd[1] + "月" + ymd[2] + "日", ((TextView) tab.findViewById(R.id.mDateLabel)).getText().toString());

        // round trip: the outbound page takes a range, the form keeps its first day
        ((RadioButton) tab.findViewById(R.id.search_mode_round)).setChecked(true);
        // The idle lets the mode switch take effect before the round date input's visibility is
        // checked.
        idle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.input_round_date).getVisibility());
        tab.findViewById(R.id.roundDepartDateBlock).performClick();
        Intent goPage = sentBy(main);
        final PlaneRoundDateSelector.PlaneGoSelectDateActivity go = start(PlaneRoundDateSelector.PlaneGoSelectDateActivity.class, goPage);
        assertNotNull(texts(root(go)), text(root(go), "选择去程日期"));
        // a day after the form's return day: the return page opens from the outbound one
        com.quavitia.plane.PlaneSelectDateActivity.DayItem first = tapDay(go, 1, 15);
        Intent backPage = sentBy(go);
        final PlaneRoundDateSelector.PlaneBackSelectDateActivity back = start(PlaneRoundDateSelector.PlaneBackSelectDateActivity.class, backPage);
        assertNotNull(texts(root(back)), text(root(back), "选择返程日期"));
        tapDay(back, 0, 20);
        await(() -> back.isFinishing()); // 300 ms after the pick
        // The outbound page must also finish once the return page does, so the form receives both
        // days.
        assertTrue(go.isFinishing());
        PlaneRoundDateInputView round = (PlaneRoundDateInputView) tab.findViewById(R.id.input_round_date);
        // Both dates are expected in the outbound day's month. With a DayItem month of 2, the form
        // must give yyyy-03-15 and yyyy-03-20.
        assertEquals(String.format("%d-%02d-15", first.year, first.month + 1), round.getDepartDateByString());
        assertEquals(String.format("%d-%02d-20", first.year, first.month + 1), round.getArriveDateByString());
    }

    /** The search tab's offer notice, from the backend, opens its page in the app's web screen. */
    @Test
    public void favourNoticeOpensItsPageInTheApp() throws Exception {
        final PlaneMainActivity main = mainScreen();
        // the search tab asks for the notice when the screen is left; it shows on the way back
        away(main);
        back(main);
        await(() -> text(root(main), "指定航线立减"));
        click(root(main), "指定航线立减");
        WebViewActivity web = start(WebViewActivity.class, sentBy(main));
        // The WebView's shadow records the last URL it was asked to load, so the check needs no
        // rendered page.
        String url = shadowOf((WebView) web.findViewById(R.id.webwiew)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/page/favour"));
        // The URL is also fetched directly, to confirm it serves the notice's page text.
        try (java.io.InputStream page = new java.net.URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("本周预订指定航线立减20元"));
        }
    }

    @Test
    public void flightStatusTabFindsTheFlightsOfARouteAndOfANumber() throws Exception {
        final PlaneMainActivity main = mainScreen();
        // radio_button1 switches to the flight status tab, whose fragment carries the tag tab2.
        main.findViewById(R.id.radio_button1).performClick();
        idle();
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab2").getView();

        // by route: the cities come from the city picker, as it answers
        tab.findViewById(R.id.city_input1_root).performClick();
        Intent departPicker = sentBy(main);
        assertEquals(PlaneSelectCityActivity.class.getName(), departPicker.getComponent().getClassName());
        assertEquals("选择出发城市", departPicker.getStringExtra("title"));
        // The cities go back under the same request codes the search tab uses: 1002 for departure
        // and 1001 for arrival.
        answer(main, departPicker, 1002, new Intent().putExtra("city", "北京"));
        tab.findViewById(R.id.city_input2_root).performClick();
        Intent arrivePicker = sentBy(main);
        answer(main, arrivePicker, 1001, new Intent().putExtra("city", "上海"));
        assertNotNull(texts(tab), text(tab, "北京"));
        assertNotNull(texts(tab), text(tab, "上海"));

        // A route search must open the status list with more than one flight for the pair, and a
        // title built from the two cities.
        tab.findViewById(R.id.search).performClick();
        Intent found = await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(PlaneFlightStatusListActivity.class.getName(), found.getComponent().getClassName());
        assertEquals("北京-上海航班状态", found.getStringExtra("title"));
        assertTrue(found.getParcelableArrayListExtra("status_list").size() > 1);

        // by flight number: one flight, its status page
        tap(tab.findViewById(R.id.tabfn)); // the tabs switch on the touch
        pass(1000); // and the inputs slide
        field(tab, "请输入航班号").setText("FM1006");
        tab.findViewById(R.id.search).performClick();
        Intent byNumber = await(() -> shadowOf(main).getNextStartedActivity());
        // A flight number leads straight to that flight's detail page instead of the list.
        assertEquals(PlaneFlightStatusDetailActivity.class.getName(), byNumber.getComponent().getClassName());
        assertEquals("FM1006航班状态", byNumber.getStringExtra("title"));
    }

    @Test
    public void hotelTabLoadsTheHotelPage() {
        PlaneMainActivity main = mainScreen();
        main.findViewById(R.id.radio_button2).performClick();
        idle();
        WebView web = (WebView) main.findViewById(R.id.webwiew);
        // Only the load request is checked: a fixed hotel page URL with an in-app source
        // parameter, plus the tab's title text.
        assertEquals("http://m.hotel.example/hotel.html?fromid=jipiao-in-app_iphone_Market_H5",
                shadowOf(web).getLastLoadedUrl());
        assertNotNull(texts(root(main)), text(root(main), "酒店预订"));
    }

    @Test
    public void airportTabShowsTheHelpOfThePickedAirport() throws Exception {
        final PlaneMainActivity main = mainScreen();
        // radio_button3 switches to the airport tab.
        main.findViewById(R.id.radio_button3).performClick();
        idle();
        main.findViewById(R.id.ButtonJichangNameBg).performClick();
        Intent pick = sentBy(main);
        assertEquals(PlaneSelectAirportActivity.class.getName(), pick.getComponent().getClassName());

        // The picker's answer carries a PlaneAirport2 under the data extra, with request code
        // 1000. Only the code, name and city are set.
        PlaneAirport2 capital = new PlaneAirport2();
        capital.setCode("PEK");
        capital.setName("首都机场");
        capital.setCity("北京");
        answer(main, pick, 1000, new Intent().putExtra("data", capital));
        // The tab loads the airport's help after the pick, so the test waits for the phone row to
        // be visible before it checks the name and the bus row.
        await(() -> main.findViewById(R.id.airport_phone).getVisibility() == View.VISIBLE);
        assertEquals("首都机场", ((android.widget.Button) main.findViewById(R.id.ButtonJichangNameBg)).getText().toString());
        assertNotNull(texts(root(main)), text(root(main), "机场巴士"));

        main.findViewById(R.id.ButtonJichangPhoneBg).performClick();
        Intent phones = sentBy(main);
        assertEquals(PlanePhoneListActivity.class.getName(), phones.getComponent().getClassName());
        // The phone list is opened with the airport's code, here PEK, not its name.
        assertEquals("PEK", phones.getStringExtra("airport_code"));

        // the express row opens a page for each direction, both filled
        main.findViewById(R.id.ButtonJichangFastTrackBg).performClick();
        PlaneBusListActivity express = start(PlaneBusListActivity.class, sentBy(main));
        ViewPager pages = (ViewPager) express.findViewById(R.id.pager);
        // There are two pages, one per direction, and each list must hold at least one entry.
        assertEquals(2, pages.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(((ListView) pages.getChildAt(i)).getAdapter().getCount() > 0);
        }
    }

    /** With no airport picked yet, the tab takes the airport of the city the phone is in, with all its rows. */
    @Test
    public void airportTabTakesTheAirportOfTheLocatedCity() throws Exception {
        // The city is set on the client info before the screen starts, so the airport tab finds it
        // when no airport has been picked.
        com.quavitia.framework.app.AppConfig.clientInfo.local.city = "北京"; // as the location module leaves it
        final PlaneMainActivity main = mainScreen();
        main.findViewById(R.id.radio_button3).performClick();
        await(() -> "首都机场".equals(((android.widget.Button) main.findViewById(R.id.ButtonJichangNameBg)).getText().toString()));
        // other_info_1 being visible shows that the tab filled the airport's rows, not just its
        // name.
        assertEquals(View.VISIBLE, main.findViewById(R.id.other_info_1).getVisibility());
    }
}
