/*
 * Builds the guide's pages in code: each position gets a centred vertical layout with that page's
 * text on that page's colour. The last page adds a button that records "guide_shown" in the
 * "UserGuide" preferences, opens MainActivity and closes the guide. Pages are created on demand
 * and removed in destroyItem, and the page view itself serves as the pager's key object.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.UserGuideActivity;

/**
 * The guide's pages, one text each; the last has the button that ends the guide (it is not shown
 * again) and opens the home screen.
 */
public class GuidePagerAdapter extends PagerAdapter {

    /**
     * PAGES and COLORS are read with the same index, so they must stay the same length; getCount
     * follows PAGES.
     */
    private static final String[] PAGES = {"特价机票，一搜即得", "航班动态，随时关注", "机场信息，出行无忧"};
    private static final int[] COLORS = {0xff0b6ac4, 0xff1d970b, 0xfff37e34};

    private final UserGuideActivity activity;

    public GuidePagerAdapter(UserGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(COLORS[position]);
        TextView text = new TextView(activity);
        text.setText(PAGES[position]);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        page.addView(text);
        // Only the last page gets the start button.
        if (position == PAGES.length - 1) {
            Button start = new Button(activity);
            start.setText("开始使用");
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes the flag before the next screen starts and returns whether the
                    // write succeeded.
                    activity.getSharedPreferences("UserGuide", UserGuideActivity.MODE_PRIVATE).edit()
                            .putBoolean("guide_shown", true).commit();
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    // Finishing keeps the back key from returning to the guide.
                    activity.finish();
                }
            });
            page.addView(start);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView done in instantiateItem for that page.
        container.removeView((View) object);
    }
}
