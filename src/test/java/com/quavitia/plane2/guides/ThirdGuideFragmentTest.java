package com.quavitia.plane2.guides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.quavitia.dalritec.plane.R;
import com.quavitia.plane2.guides.adapter.GuidePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThirdGuideFragmentTest {

    /** The last guide page, once shown, leaves the guide for the main screen. */
    @Test
    public void goButtonOpensMainScreen() {
        // A plain FragmentActivity serves as host, and setup() takes it to the resumed state so
        // the fragment manager accepts a synchronous commit.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        GuidePagerAdapter adapter = new GuidePagerAdapter(activity.getSupportFragmentManager());
        adapter.addFragment(new FirstGuideFragment());
        adapter.addFragment(new SecondGuideFragment());
        adapter.addFragment(new ThirdGuideFragment());
        assertEquals(3, adapter.getCount());

        // The cast to ThirdGuideFragment holds only while the addFragment calls above keep this
        // order, with the third page at index 2.
        ThirdGuideFragment third = (ThirdGuideFragment) adapter.getItem(2);
        // commitNow runs the transaction synchronously, so getView() below returns the inflated
        // view without idling the looper.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, third).commitNow();
        third.setUserVisibleHint(true);
        third.getView().findViewById(R.id.guide_third_go3).performClick();

        // Robolectric records started intents instead of launching them, so the next started one
        // is the intent the click fired.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("kxplane://plane_main", next.getDataString());
        assertTrue(activity.isFinishing());
    }
}
