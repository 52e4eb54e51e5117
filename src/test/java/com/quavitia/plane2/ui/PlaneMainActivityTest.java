/*
 * Opens PlaneMainActivity and PlaneMainMeizuActivity from kxplane URIs, resolving each intent
 * through the package manager as the system would. The open helpers assert that the intent
 * resolves to the expected class before building that activity from it. fromGuide captures the
 * intent sent by the last guide page's button, so the guide-to-main hand-off is exercised too. The
 * tests then compare the tab host's current tag and fragment after radio clicks, action bar tab
 * selection or a mode extra. The last test checks that the search tab opens the city picker and
 * that its search shows a notice leading to a link.
 */
package com.quavitia.plane2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.RadioButton;

import com.quavitia.dalritec.plane.R;
import com.quavitia.plane.PlaneSelectCityActivity;
import com.quavitia.plane2.guides.ThirdGuideFragment;
import com.quavitia.plane2.ui.activity.PlaneMainActivity;
import com.quavitia.plane2.ui.activity.PlaneMainMeizuActivity;
import com.quavitia.plane2.ui.fragment.PlaneAirportInfoFragment;
import com.quavitia.plane2.ui.fragment.PlaneFlightStatusFragment;
import com.quavitia.plane2.ui.fragment.PlaneHotelWebViewFragment;
import com.quavitia.plane2.ui.fragment.PlaneMainSearchFragment;
import com.quavitia.plane2.ui.fragment.PlaneUserCenterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import com.quavitia.TestHost;
import com.quavitia.model.QuavitiaQueryService;

/**
 * The main screen as the welcome screen and the last guide page open it, by the kxplane URIs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaneMainActivityTest {

    /**
     * Destroys any screens that Screens opened, drains the looper and swaps in a new event bus, so
     * that state does not carry over into the next test.
     */
    @org.junit.After
    public void closeScreens() {
        Screens.stopServers();
    }

    @Before
    public void startBackend() {
        BackendServer.ensureStarted();
        // Binds the query service by its class and name, so that screens using it get a bound
        // service under Robolectric.
        TestHost.bindService(QuavitiaQueryService.class, "com.quavitia.model.QuavitiaQueryService");
    }

    /** The intent the last guide page's button sends. */
    static Intent fromGuide() {
        // A plain FragmentActivity hosts the guide fragment, and its shadow records the intent the
        // fragment's button starts.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ThirdGuideFragment third = new ThirdGuideFragment();
        // commitNow attaches the fragment and creates its view right away, so getView below is not
        // null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, third).commitNow();
        // Marks the fragment as the visible page, as a pager would for the page on screen, before
        // its button is clicked.
        third.setUserVisibleHint(true);
        third.getView().findViewById(R.id.guide_third_go3).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    /** Resolves the intent the way the system would, and starts that activity with it. */
    static <T extends FragmentActivity> T open(String uri, Class<T> expected) {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), expected);
    }

    static <T extends FragmentActivity> T open(Intent intent, Class<T> expected) {
        // With flags 0 this returns null when no activity in the manifest matches the intent's
        // action and data.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        // Comparing class names makes a URI that resolves to another activity fail here, before
        // anything is built.
        assertEquals(expected.getName(), info.activityInfo.name);
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        // setup runs the activity up to resumed and visible, and idling runs what its creation
        // posted, such as the first tab's fragment transaction.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment current(FragmentActivity activity, FragmentTabHost tabHost) {
        // The fragment is found by the current tab's tag, which is the tag the tab host uses for
        // its fragments.
        return activity.getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
    }

    /** The tabs' row stands at the bottom of the screen, each label within its own tab (text measured as drawn). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void planeMainShowsTheFiveTabsByItsRadios() {
        Intent intent = fromGuide();
        // The guide must send the plain plane_main URI, not the Meizu one.
        assertEquals("kxplane://plane_main", intent.getDataString());
        PlaneMainActivity activity = open(intent, PlaneMainActivity.class);
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        assertTrue(current(activity, tabHost) instanceof PlaneMainSearchFragment);
        View content = activity.findViewById(android.R.id.content);
        View row = activity.findViewById(R.id.main_radio);
        int[] contentAt = new int[2], rowAt = new int[2];
        content.getLocationInWindow(contentAt);
        row.getLocationInWindow(rowAt);
        // In window coordinates the row's bottom edge equals the content's bottom edge, so the row
        // sits flush at the bottom.
        assertEquals(contentAt[1] + content.getHeight(), rowAt[1] + row.getHeight());
        for (int id : new int[] {R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4}) {
            RadioButton tab = (RadioButton) activity.findViewById(id);
            // Under NATIVE graphics mode measureText gives real text widths, so a label wider than
            // its radio button fails here, with the label in the message.
            assertTrue(tab.getText() + " fits", tab.getPaint().measureText(tab.getText().toString()) < tab.getWidth());
        }

        // radio_button0 is left out because the search tab is already current.
        int[] radios = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4};
        Class<?>[] tabs = {PlaneFlightStatusFragment.class, PlaneHotelWebViewFragment.class,
                PlaneAirportInfoFragment.class, PlaneUserCenterFragment.class};
        for (int i = 0; i < radios.length; i++) {
            activity.findViewById(radios[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Radio button n maps to tag "tab" + (n+1): at i = 0, radio_button1 must give tab2,
            // and at i = 3, radio_button4 gives tab5.
            assertEquals("tab" + (i + 2), tabHost.getCurrentTabTag());
            assertTrue(tabs[i].isInstance(current(activity, tabHost)));
        }
    }

    /** The orders screen's back button opens the main screen in mode 2: the user center. */
    @Test
    public void planeMainInMode2ShowsTheUserCenter() {
        // Mode 2 is passed as an extra on the same URI the guide sends.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kxplane://plane_main"))
                .putExtra(PlaneMainActivity.EXTRA_MODE, 2);
        PlaneMainActivity activity = open(intent, PlaneMainActivity.class);
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        // tab5 is the same tab that radio_button4 selects in the test above.
        assertEquals("tab5", tabHost.getCurrentTabTag());
        assertTrue(current(activity, tabHost) instanceof PlaneUserCenterFragment);
    }

    @Test
    public void planeMainMeizuSwitchesTabsFromItsActionBar() {
        // the intent WelcomeActivity and the guide send on a device with a SmartBar
        PlaneMainMeizuActivity activity = open("kxplane://plane_main_meizu", PlaneMainMeizuActivity.class);
        ActionBar actionBar = activity.getActionBar();
        // The Meizu screen offers its five tabs as action bar tabs.
        assertEquals(5, actionBar.getTabCount());
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);

        // Action bar index i maps to tag "tab" + (i+1), so index 3 must select tab4, the airport
        // info.
        actionBar.selectTab(actionBar.getTabAt(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tab4", tabHost.getCurrentTabTag());
        assertTrue(current(activity, tabHost) instanceof PlaneAirportInfoFragment);
    }

    @Test
    public void searchTabPicksCitiesAndItsSearchShowsTheMovedNotice() {
        PlaneMainActivity activity = open("kxplane://plane_main", PlaneMainActivity.class);

        // Tapping the departure city row must start the city picker with the departure title.
        activity.findViewById(R.id.city_input1_root).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaneSelectCityActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("选择出发城市", picker.getStringExtra("title"));

        activity.findViewById(R.id.search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the most recently shown dialog, here the notice shown by the
        // search.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The link is read from the application's shadow, not the activity's, and must be a VIEW
        // intent for the notice's URL.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://link.example/n/flight", link.getDataString());
    }
}
