/*
 * Panel shown in the flight list while results load or cannot be shown. Only one of its three
 * states is visible at a time: loading, retry or no network. initData starts in the loading state,
 * and the owning activity later switches states through showReRequest or updateState. Either retry
 * button asks the host activity, one-way or round-trip list, to refresh.
 */
package com.quavitia.plane2.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.plane2.ui.activity.PlaneFlightListActivity;
import com.quavitia.plane2.ui.activity.round.PlaneRoundFlightListActivity;
import com.quavitia.dalritec.plane.R;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneFlightListEmptyFragment extends BaseFragment implements View.OnClickListener {
    @InjectView(id = R.id.mLoadingRoot)
    private RelativeLayout    loadingRoot;
    @InjectView(id = R.id.mRoot)
    private RelativeLayout    contentRoot;
    @InjectView(id = R.id.mReRequestRoot)
    private RelativeLayout    reRequestRoot;
    @InjectView(id = R.id.mReRequestNoNetworkRoot)
    private RelativeLayout    noNetworkRoot;
    @InjectView(id = R.id.mReRequsetBtn)
    private Button            reRequestButton;
    @InjectView(id = R.id.mReRequsetBtn2)
    private Button            reRequestButton2;
    /**
     * Page key used when tracking retries.
     */
    private String            resultPage = "m.jipiao.result";

    @Override
    public void initContent(Bundle savedInstanceState) {
        setLayoutResId(R.layout.fragment_plane_fligth_list_empty);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // These three views are looked up again after injection, so later visibility changes act
        // on the views returned by findView.
        loadingRoot = (RelativeLayout) findView(R.id.mLoadingRoot);
        reRequestRoot = (RelativeLayout) findView(R.id.mReRequestRoot);
        noNetworkRoot = (RelativeLayout) findView(R.id.mReRequestNoNetworkRoot);

        // Adding a click listener also makes the content root clickable, so its taps are handled
        // here and passed to onRootClick.
        contentRoot.setOnClickListener(this);
        reRequestButton.setOnClickListener(this);
        reRequestButton2.setOnClickListener(this);

        showLoading();
    }

    public void onRetryClick(View view) {
        // Refresh and tracking run only when getActivity() is non-null.
        if (getActivity() != null) {
            // The two checks are independent; a host of neither type gets no refresh, but the
            // retry is still tracked.
            if (getActivity() instanceof PlaneFlightListActivity) {
                ((PlaneFlightListActivity) getActivity()).refreshFlights();
            }
            if (getActivity() instanceof PlaneRoundFlightListActivity) {
                ((PlaneRoundFlightListActivity) getActivity()).refreshFlightPrices();
            }
            AnalystManager.trackPage(resultPage, "resultpage_retry");
        }

    }

    public void onRootClick(View view) {
    }

    public void showLoading() {
        loadingRoot.setVisibility(View.VISIBLE);
        reRequestRoot.setVisibility(View.GONE);
        noNetworkRoot.setVisibility(View.GONE);
    }

    public void showReRequest(boolean isVisible) {
        updateState(isVisible, false);
    }

    /**
     * No network takes priority: updateState(true, true) shows only the no-network panel, while
     * updateState(false, false) hides all three. Loading is hidden in every case.
     */
    public void updateState(boolean isReRequestVisible, boolean isNoNetworkVisible) {
        loadingRoot.setVisibility(View.GONE);
        if (!isNoNetworkVisible) {
            noNetworkRoot.setVisibility(View.GONE);
            if (isReRequestVisible) {
                reRequestRoot.setVisibility(View.VISIBLE);
            } else {
                reRequestRoot.setVisibility(View.GONE);
            }
        } else {
            noNetworkRoot.setVisibility(View.VISIBLE);
            reRequestRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both retry buttons lead to the same handler.
        if (v.getId() == R.id.mRoot) {
            onRootClick(v);
        } else if (v.getId() == R.id.mReRequsetBtn) {
            onRetryClick(v);
        } else if (v.getId() == R.id.mReRequsetBtn2) {
            onRetryClick(v);
        }
    }
}
