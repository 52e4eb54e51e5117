/*
 * Robolectric tests drive the message center and the promo code list through the intents that
 * reach them, against servers started before each test and stopped after it. One test posts a push
 * broadcast and follows its notification into the message center, switches to the announcements
 * tab and taps an announcement. Another opens the promo list logged out, then again after
 * registering. Two tests take the network away, either before the center opens or just before a
 * pull-to-refresh, and check what the screen then shows. The Screens helpers start activities,
 * wait on conditions and catch the intents each screen sends.
 */
package com.quavitia.plane2.ui;

import static com.quavitia.plane2.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.quavitia.apps.WebViewActivity;
import com.quavitia.dalritec.plane.R;
import com.quavitia.plane.PlaneLoginActivity;
import com.quavitia.plane2.ui.activity.PlaneMessageCenterActivity;
import com.quavitia.plane2.ui.activity.PlaneMyPromoCodelistActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user center's message center and promo code list, opened by the intents its rows send. */
@RunWith(RobolectricTestRunner.class)
public class MessageAndPromoTest {

    @Before
    public void servers() {
        // Runs before every test, so each test starts against fresh servers.
        startServers();
    }

    @After
    public void restore() {
        // Paired with startServers, so no server outlives its test.
        stopServers();
    }

    /** A message push's notice opens this program's message center: messages and announcements in two tabs; an announcement opens its page. */
    @Test
    public void messageCenterShowsMessagesAndAnnouncements() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.quavitia.core.push.ReceivedMessage");
        // The payload's scheme is the link the notification should carry into the message center.
        push.putExtra("com.quavitia.core.push.received_message",
                "{\"type\":\"msg\",\"data\":{\"scheme\":\"kxplane://message.center\",\"content\":\"新消息\"}}");
        app.sendBroadcast(push);
        // Lets the broadcast's receiver run and post its notification before the notification
        // manager is read.
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent is a PendingIntent; its shadow returns the Intent it
        // wraps, which is the link a tap on the notice would send.
        Intent link = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // Exactly one activity must resolve the link, so the scheme opens the center with no
        // chooser.
        assertEquals(1, app.getPackageManager().queryIntentActivities(link, 0).size());
        final PlaneMessageCenterActivity center = start(PlaneMessageCenterActivity.class, link);
        final ListView notices = (ListView) center.findViewById(R.id.broadcast_result_list);
        // The count has to exceed the header and footer rows, so at least one real announcement
        // has loaded.
        await(() -> notices.getAdapter() != null && notices.getAdapter().getCount() > notices.getHeaderViewsCount() + notices.getFooterViewsCount());
        assertNotNull(texts(root(center)), text(root(center), "我的消息"));
        ViewPager pager = Screens.all(root(center), ViewPager.class).get(0);
        click(root(center), "公告");
        // The announcements tab is the pager's second page, index 1.
        assertEquals(1, pager.getCurrentItem());

        // The first data row sits right after the header rows, so its adapter position is the
        // header count.
        int row = notices.getHeaderViewsCount();
        // The same value serves as both position and id for the click.
        notices.performItemClick(notices.getAdapter().getView(row, null, notices), row, row);
        Intent page = sentBy(center);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page is given a web address in the h5url extra and the announcement's headline in
        // title.
        assertTrue(page.getStringExtra("h5url").startsWith("http"));
        assertEquals("新用户首单立减", page.getStringExtra("title"));
    }

    /** Logged out there are no codes, only the how-to link; a new account has its welcome code. */
    @Test
    public void promoCodeListShowsTheAccountsCodes() throws Exception {
        Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), PlaneMyPromoCodelistActivity.class);
        final PlaneMyPromoCodelistActivity none = start(PlaneMyPromoCodelistActivity.class, listIntent);
        // With no account logged in, the list's empty text is what marks the load as finished.
        await(() -> text(root(none), "暂无优惠券") != null);
        click(root(none), "了解机票代金券");
        Intent help = sentBy(none);
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("代金券说明", help.getStringExtra("title"));

        // Registering through the login page logs a new account in, so the second list belongs to
        // that account.
        registerOnLoginPage(new Intent(RuntimeEnvironment.getApplication(), PlaneLoginActivity.class));
        // The same intent is reused; the new screen loads the codes of the account that is now
        // logged in.
        final PlaneMyPromoCodelistActivity mine = start(PlaneMyPromoCodelistActivity.class, listIntent);
        await(() -> text(root(mine), "新用户立减20元") != null);
        assertNotNull(texts(root(mine)), text(root(mine), "密码：KX"));
        assertNotNull(texts(root(mine)), text(root(mine), "可用"));
    }

    /** The announcements pulled down while the phone is offline: the request fails at once and the list stops refreshing. */
    @Test
    public void announcementsRefreshOfflineStops() throws Exception {
        refreshOfflineStops(R.id.broadcast_result_list, "公告");
    }

    /** The message center opened while the phone is offline: the user's messages fail at once and show their empty page. */
    @Test
    public void messagesOpenedOfflineShowTheEmptyPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the center's first request fails at once; the network is cut
        // before start, so the messages list never shows.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final PlaneMessageCenterActivity center = start(PlaneMessageCenterActivity.class, new Intent(app, PlaneMessageCenterActivity.class));
        assertEquals(android.view.View.GONE, center.findViewById(R.id.msg_result_list).getVisibility());
        assertEquals(android.view.View.VISIBLE, center.findViewById(R.id.msg_result_nomsg_ll).getVisibility());
    }

    /**
     * Opens the center as its user center row does, waits for the list, moves to the given tab,
     * then cuts the network and pulls the list. The pull header, adapter position 0, must end up
     * hidden; its text is the assertion's message if it does not.
     */
    private static void refreshOfflineStops(int listId, String tab) throws Exception {
        // as the user center's row opens it
        Intent link = new Intent(RuntimeEnvironment.getApplication(), PlaneMessageCenterActivity.class);
        final PlaneMessageCenterActivity center = start(PlaneMessageCenterActivity.class, link);
        final ListView list = (ListView) center.findViewById(listId);
        await(() -> list.getAdapter() != null);
        // Gives the first load 1000 ms before the tab is switched, so that load is not what the
        // pull competes with.
        pass(1000);
        click(root(center), tab);
        Context app = RuntimeEnvironment.getApplication();
        // The network is removed only now, after the first load, so only the refresh the pull
        // starts fails.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        pull(list, 200);
        // Lets the failed refresh's callbacks run before the header is checked.
        idle();
        // Adapter position 0 is the pull header, and the cast shows it is a TextView.
        android.view.View header = list.getAdapter().getView(0, null, list);
        assertEquals(((android.widget.TextView) header).getText().toString(), android.view.View.GONE, header.getVisibility());
    }

    /** A finger pulls the list down from its top by the given distance and lets go. */
    private static void pull(android.view.View list, int distance) {
        // All three events share this one time stamp and an x of 10; only y moves.
        long now = android.os.SystemClock.uptimeMillis();
        // Down at y 10, move to 10 plus the distance, then up at the same place: a pull of 200
        // goes from 10 to 210.
        for (int[] e : new int[][] {{android.view.MotionEvent.ACTION_DOWN, 10}, {android.view.MotionEvent.ACTION_MOVE, 10 + distance},
                {android.view.MotionEvent.ACTION_UP, 10 + distance}}) {
            android.view.MotionEvent ev = android.view.MotionEvent.obtain(now, now, e[0], 10, e[1], 0);
            list.dispatchTouchEvent(ev);
            // Each obtained event goes back to the pool once dispatched.
            ev.recycle();
        }
    }
}
