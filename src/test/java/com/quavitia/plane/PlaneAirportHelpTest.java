/*
 * Tests the airport help pages (bus, weather, phones, gate maps and taxi) on the data the backend
 * serves for PEK. setUp selects PEK through PlaneMainModel, which fetches its help info into
 * AirportHelpDbHelper, and waits until that entry is no longer expired. The pages then read their
 * data from the database. The CTU test writes its own entry instead of fetching one. The
 * PlaneAirport2 built in setUp is the extra that the bus and gate pages take.
 */
package com.quavitia.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.quavitia.core.KxApplication;
import com.quavitia.dalritec.plane.R;
import com.quavitia.model.plane.AirportHelpDbHelper;
import com.quavitia.model.plane.PlaneMainModel;
import com.quavitia.model.plane.bean.Airport;
import com.quavitia.model.plane.bean.Bus;
import com.quavitia.plane2.bean.PlaneAirport2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PlaneAirportHelpTest {

    /**
     * Describes PEK with the same code, name and city as the selected Airport, but as the type the
     * pages read from their extras.
     */
    private PlaneAirport2 airport;

    /** Picking an airport fetches its help info (getAirplaneInfo) into the help database. */
    @Before
    public void setUp() throws Exception {
        PlaneScreens.connect();
        KxApplication app = (KxApplication) RuntimeEnvironment.getApplication();
        Airport picked = new Airport();
        picked.fromJson(new JSONObject("{\"airport_code\":\"PEK\",\"airport_name\":\"首都机场\",\"airport_city\":\"北京\"}"));
        new PlaneMainModel(app).setSelectedAirport(picked);
        final AirportHelpDbHelper db = AirportHelpDbHelper.getInstance(app);
        // The fetch is asynchronous, so the expiry flag is polled, and the database is opened and
        // closed on each poll.
        PlaneScreens.waitFor(() -> {
            db.open();
            boolean expired = db.isHelpInfoExpired("PEK");
            db.close();
            return !expired;
        });
        airport = new PlaneAirport2();
        airport.setCode("PEK");
        airport.setName("首都机场");
        airport.setCity("北京");
    }

    /**
     * Builds an explicit intent for cls on the test application; callers add the extras each page
     * reads.
     */
    private static Intent to(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** The bus page lists the lines both ways; a tapped line opens its detail. */
    @Test
    public void busLinesOpenDetail() {
        PlaneBusListActivity list = PlaneScreens.start(PlaneBusListActivity.class, to(PlaneBusListActivity.class).putExtra("airport", airport));
        ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
        // The pager's first child lists the lines toward the airport. Its count is checked without
        // waiting, so it is already filled once the page has started.
        ListView toAirport = (ListView) pager.getChildAt(0);
        assertTrue(toAirport.getAdapter().getCount() > 0);
        PlaneScreens.clickRow(toAirport, 0);

        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        // The title extra names the bus-detail page, and the bus extra is the line that was
        // tapped.
        assertEquals("大巴详情", next.getStringExtra("title"));
        Bus bus = next.getParcelableExtra("bus");
        PlaneBusDetailActivity detail = PlaneScreens.start(PlaneBusDetailActivity.class, next);
        View root = detail.getWindow().getDecorView();
        // The name line joins the bus name, two spaces, and the start and end stations linked by a
        // hyphen.
        assertEquals(bus.name + "  " + bus.startStation + "-" + bus.endStation, PlaneScreens.text(root, R.id.TextViewName));
        assertEquals(bus.price, PlaneScreens.text(root, R.id.TextViewPrice));
    }

    /** The weather page shows the city's coming days (getTrainWeather). */
    @Test
    public void weatherDaysShown() {
        PlaneCityWeatherActivity weather = PlaneScreens.start(PlaneCityWeatherActivity.class, to(PlaneCityWeatherActivity.class).putExtra("city", "北京"));
        ListView days = (ListView) weather.findViewById(R.id.ListViewResultList);
        // Weather comes from its own request, so the list is polled until it holds exactly five
        // days.
        PlaneScreens.waitFor(() -> days.getAdapter().getCount() == 5);
    }

    /** The airport's service phones and the airlines' phones come from the saved help info. */
    @Test
    public void phonesListed() {
        // Without is_airline the page lists the airport's service phones, three for PEK; with it,
        // the airline phones, more than three.
        PlanePhoneListActivity services = PlaneScreens.start(PlanePhoneListActivity.class,
                to(PlanePhoneListActivity.class).putExtra("title", "首都机场").putExtra("airport_code", "PEK"));
        assertEquals(3, ((ListView) services.findViewById(R.id.ListViewResultList)).getAdapter().getCount());
        PlanePhoneListActivity airlines = PlaneScreens.start(PlanePhoneListActivity.class,
                to(PlanePhoneListActivity.class).putExtra("is_airline", true).putExtra("airport_code", "PEK"));
        assertTrue(((ListView) airlines.findViewById(R.id.ListViewResultList)).getAdapter().getCount() > 3);
    }

    /** The gate map page starts on the airport's first terminal. */
    @Test
    public void gatesShowFirstTerminal() {
        PlaneCarriedgateActivity gates = PlaneScreens.start(PlaneCarriedgateActivity.class, to(PlaneCarriedgateActivity.class).putExtra("airport", airport));
        // T2 is the first terminal in PEK's saved help info.
        assertEquals("T2", PlaneScreens.text(gates.getWindow().getDecorView(), R.id.ButtonTerminal));
    }

    /** A gate the saved help info lists without images is left out; the page opens on the next one. */
    @Test
    public void gateWithoutImagesLeftOut() {
        String img = "http://127.0.0.1:18080/image/gate/CTU_T1_2.png";
        AirportHelpDbHelper db = AirportHelpDbHelper.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        // Writes CTU's help info straight into the database, so nothing has to be fetched.
        // Terminal T1 lists gate A with no images and gate B with both images.
        db.saveHelpInfo("CTU", "{\"code\":\"10000\",\"data\":{\"code\":\"CTU\",\"carriedgate_router\":[{\"terminal_name\":\"T1\",\"gates\":["
                + "{\"name\":\"T1-A区\"},{\"name\":\"T1-B区\",\"images\":{\"global\":\"" + img + "\",\"detail\":\"" + img + "\"}}]}]}}");
        db.close();
        PlaneAirport2 chengdu = new PlaneAirport2();
        chengdu.setCode("CTU");
        chengdu.setName("双流机场");
        chengdu.setCity("成都");
        PlaneCarriedgateActivity gates = PlaneScreens.start(PlaneCarriedgateActivity.class, to(PlaneCarriedgateActivity.class).putExtra("airport", chengdu));
        View root = gates.getWindow().getDecorView();
        // Gate A is left out, so the page opens on terminal T1 with gate B.
        assertEquals("T1", PlaneScreens.text(root, R.id.ButtonTerminal));
        assertEquals("T1-B区", PlaneScreens.text(root, R.id.ButtonGate));
    }

    /** The taxi page shows the reference route and fare. */
    @Test
    public void taxiRouteShown() {
        // The taxi page takes only the airport code.
        PlaneYidaoCallActivity taxi = PlaneScreens.start(PlaneYidaoCallActivity.class, to(PlaneYidaoCallActivity.class).putExtra("airport_code", "PEK"));
        View root = taxi.getWindow().getDecorView();
        assertTrue(PlaneScreens.text(root, R.id.reference_route).contains("首都机场-北京市中心"));
        // The price view is visible once the page has its fare.
        assertEquals(View.VISIBLE, root.findViewById(R.id.price).getVisibility());
    }
}
