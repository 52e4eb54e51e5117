/*
 * Checks, under Robolectric, how DefaultPagerTab behaves when bound to a ViewPager, using
 * TitledPages, a two-page adapter whose titles the strip turns into tabs. Each test builds an
 * activity holding a vertical LinearLayout, with the strip above the pager. It binds the strip to
 * the pager and drains the main looper before asserting. The first test binds before the content
 * is set and checks the tab texts and the selection. The second binds after the strip's first
 * layout and checks where the tabs end up.
 */
package com.quavitia.plane2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.app.AppContext;
import com.quavitia.plane2.ui.common.DefaultPagerTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PagerTabTest {

    /** Two pages titled as the message center's tabs. */
    private static class TitledPages extends PagerAdapter {
        /**
         * The titles drive both getCount and getPageTitle, so the strip gets one tab per entry;
         * the assertions below compare the strip's children with these same literals.
         */
        final String[] titles = {"消息", "活动"};
        /**
         * The page views are built once in the constructor, and instantiateItem adds that same
         * view to the container each time, so destroyItem has to remove it before it can be added
         * again.
         */
        final List<View> pages = new ArrayList<>();

        TitledPages(Activity a) {
            for (String t : titles) {
                TextView v = new TextView(a);
                v.setText(t);
                pages.add(v);
            }
        }

        @Override public int getCount() { return titles.length; }
        @Override public CharSequence getPageTitle(int position) { return titles[position]; }
        /**
         * Identity is enough because instantiateItem returns the page view itself as the page's
         * key object.
         */
        @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
        @Override public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }
        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** A tab strip bound to a pager shows one tab per page title; a tab click turns the pager and marks that tab. */
    @Test
    public void tabClickTurnsPager() {
        // AppContext is given the application before any view of the test is constructed.
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        DefaultPagerTab tabs = new DefaultPagerTab(activity, null);
        ViewPager pager = new ViewPager(activity);
        // The pager gets an id that no other view in this hierarchy uses.
        pager.setId(View.generateViewId());
        pager.setAdapter(new TitledPages(activity));
        // Fixed pixel heights give both views a definite size once the activity lays them out.
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        tabs.setViewPager(pager);
        activity.setContentView(root);
        // Runs the layout pass and any work setViewPager posted, so the tabs exist before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        // Two children means the strip's direct children are exactly the tabs, one per title; the
        // TextView casts below depend on that.
        assertEquals(2, tabs.getChildCount());
        assertEquals("消息", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("活动", ((TextView) tabs.getChildAt(1)).getText().toString());
        // The pager starts on item 0, so the first tab is the marked one.
        assertTrue(tabs.getChildAt(0).isSelected());

        // The click goes through the tab's own listener; idling lets the pager settle on page 1
        // before the pager and both tabs are checked.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
    }

    /** A pager bound after the strip's first layout, the strip padded on the left: the tabs are laid out, centred in the padded row. */
    @Test
    public void pagerBoundAfterLayoutLaysOutTabs() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        DefaultPagerTab tabs = new DefaultPagerTab(activity, null);
        // Left padding only, so the row the tabs sit in runs from x=100 to the strip's right edge.
        tabs.setPadding(100, 0, 0, 0);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        pager.setAdapter(new TitledPages(activity));
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        activity.setContentView(root);
        // The strip gets its first layout here with no pager bound, so it has no tabs yet; the
        // binding below has to lay them out by itself.
        shadowOf(Looper.getMainLooper()).idle();
        tabs.setViewPager(pager);
        shadowOf(Looper.getMainLooper()).idle();

        View first = tabs.getChildAt(0), last = tabs.getChildAt(1);
        assertTrue(first.getWidth() > 0);
        // The tabs touch: the first ends exactly where the second begins.
        assertEquals(first.getRight(), last.getLeft());
        // Centring in the padded row means equal gaps on both sides. For example, with a 480 px
        // wide strip and 200 px of tabs, the 380 px row leaves 90 px each side: the first tab
        // starts at 190, so 190-100 = 90, and the last ends at 390, so 480-390 = 90.
        assertEquals(first.getLeft() - 100, tabs.getWidth() - last.getRight());
    }
}
