package com.quavitia.plane2.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavitia.plane2.ui.common.DefaultPagerTab;
import com.quavitia.plane2.ui.fragment.BroastCastFragment;
import com.quavitia.plane2.ui.fragment.MsgFragment;
import com.quavitia.dalritec.plane.R;

import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * Message center opened from the user center: one page of the user's own messages (MsgFragment)
 * and one of broadcasts (BroastCastFragment). The pages show the loading overlay through
 * showProgress and hideProgress while they load.
 */
public class PlaneMessageCenterActivity extends BaseActivity {

    private static final String[] TITLES = {"我的消息", "公告"};

    @InjectView(id = R.id.mBackBtn)
    private View backBtn;
    @InjectView(id = R.id.message_tabs)
    private DefaultPagerTab tabs;
    @InjectView(id = R.id.message_pager)
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with this activity as context: the tab strip takes its context as an Activity.
        setContentView(getLayoutInflater().inflate(R.layout.activity_plane_message_center, null));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new MsgFragment() : new BroastCastFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        tabs.setViewPager(pager);
    }

    public void showProgress() {
        showLoading("正在加载...");
    }

    public void hideProgress() {
        hideLoading();
    }
}
