/*
 * Robolectric tests that drive several smaller screens against the local backend, which is started
 * once per class, with Services started again before each test. Each test builds an activity with
 * setup(), acts on its views, and polls with Wait.until for any work that finishes later. It then
 * reads the intent the activity started through Robolectric's shadow, and often builds the next
 * screen from that intent to check it opens. The screens covered are cheap flights, the hotel tab,
 * the message center and followed flights of a stored account, and DownloadService offering each
 * fetched package for installing.
 */
package com.quavitia.dalritec.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.FlightDiscount;
import com.quavitia.dalritec.plane.view.TabBarView;

import backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import unnamed.AccountDao;

/** The smaller screens: cheap flights, the hotel tab, the message center, followed flights. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoreScreensTest {

    /**
     * Runs once before any test of the class, so every test talks to the same backend.
     */
    @BeforeClass
    public static void server() {
        BackendServer.ensureStarted();
    }

    @Before
    public void services() {
        // Runs before each test, so no test depends on services left over from an earlier one.
        Services.start();
    }

    @Test
    public void cheapFlightsOfARouteAreListed() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bargain panel, touched, then its search.
        main.findViewById(R.id.tao_1).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The search answers later, so the started intent is polled for with waitStarted rather
        // than read at once.
        main.findViewById(R.id.search_button2).performClick();
        Intent list = OrderChainTest.waitStarted(main, FlightDiscountListActivity.class);
        // A missing extra gives null here, and the next line then fails the test with an exception
        // instead of an assertion.
        ArrayList<FlightDiscount> discounts = list.getParcelableArrayListExtra("flight_discount_list");
        assertTrue(discounts.size() > 0);
        // Building the list screen from the same intent checks that it opens on this data without
        // throwing.
        Robolectric.buildActivity(FlightDiscountListActivity.class, list).setup();
    }

    @Test
    public void theHotelTabOpensTheHotelSiteWithoutTheHotelApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // selectItem returns whether the tab at index 2 was selected; the hotel view is looked up
        // only after that.
        assertTrue(((TabBarView) main.findViewById(R.id.tab_bar_view)).selectItem(2));
        View hotel = main.findViewById(R.id.tab_content_hotel_view);
        hotel.findViewById(R.id.button).performClick();
        // This click starts the web screen at once, so the next started intent is read directly,
        // without polling.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/hotel/", web.getStringExtra("load_url"));
        Robolectric.buildActivity(WebViewActivity.class, web).setup();
    }

    @Test
    public void aLoggedInUserSeesMessagesAndFollowedFlights() throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The account is written straight into the local store with sync flag "n", so the screens
        // below find a logged-in user; the store is closed again before they open it.
        AccountDao dao = new AccountDao(app);
        dao.open();
        Account account = new Account();
        account.setUname("13900002222");
        account.setSyncflag("n");
        dao.insertJSONBean(account);
        dao.close();

        MessageCenterActivity messages = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        final View loading = messages.findViewById(R.id.loading_layout);
        // The loading layout stops being visible once the fetch ends; the lambda can capture it
        // because it is final.
        Wait.until(() -> loading.getVisibility() != View.VISIBLE);
        assertTrue(((ListView) messages.findViewById(R.id.phone_list)).getAdapter().getCount() > 0);

        FollowedFlightListActivity followed = Robolectric.buildActivity(FollowedFlightListActivity.class).setup().get();
        final View followedLoading = FollowedFlightListActivity.getLoadingLayout(followed);
        // For followed flights only the end of loading is checked, not how many rows came back.
        Wait.until(() -> followedLoading.getVisibility() != View.VISIBLE);
    }

    @Test
    public void anUpdateIsDownloadedAndOfferedForInstalling() throws Exception {
        // Only create() runs; onStartCommand is called by hand below with a chosen intent.
        com.dalritec.services.download.DownloadService download =
                Robolectric.buildService(com.dalritec.services.download.DownloadService.class).create().get();
        // The package URL is encoded into the apk_url parameter so that its own slashes and query
        // do not break the outer URI.
        download.onStartCommand(new Intent().setData(android.net.Uri.parse(
                "kxplane://download?apk_url=" + android.net.Uri.encode(BackendServer.ROOT + "/start/android/3/kxplane.apk"))), 0, 1);
        final Application app = org.robolectric.RuntimeEnvironment.getApplication();
        final Intent[] install = new Intent[1];
        // A lambda cannot assign a local variable, so the intent is stored in a one-element array.
        Wait.until(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The data URI's path is the downloaded file on disk; a non-zero length shows that bytes
        // were written.
        java.io.File apk = new java.io.File(install[0].getData().getPath());
        assertEquals("kxplane.apk", apk.getName());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void aThirdUpdateStartsWhenARunningOneEnds() throws Exception {
        com.dalritec.services.download.DownloadService download =
                Robolectric.buildService(com.dalritec.services.download.DownloadService.class).create().get();
        // Three downloads are started back to back before any can finish, so at least one has to
        // wait for another to end.
        for (String name : new String[] {"a.apk", "b.apk", "c.apk"}) {
            // Each file's content is its own name, so all three are non-empty and differ from each
            // other.
            String url = com.quavitia.TestHost.serve("/updates/" + name, name.getBytes("UTF-8"));
            download.onStartCommand(new Intent().setData(android.net.Uri.parse(
                    "kxplane://download?apk_url=" + android.net.Uri.encode(url))), 0, 1);
        }
        final Application app = org.robolectric.RuntimeEnvironment.getApplication();
        final java.util.Set<String> offered = new java.util.HashSet<String>();
        Wait.until(() -> {
            // Each poll drains every started intent, since several installs can be offered between
            // two polls; the set drops any repeat.
            for (Intent install; (install = shadowOf(app).getNextStartedActivity()) != null; ) {
                offered.add(install.getData().getLastPathSegment());
            }
            // Done once a.apk, b.apk and c.apk have each been offered, matched by their last path
            // segment.
            return offered.size() == 3;
        });
    }
}
