/*
 * Shows a paged list of push messages in a broadcast view. Pull-to-refresh and load-more both call
 * loadData, which sends a getpushmessagelist request, and the reply arrives on the main thread
 * through EventBus as a GetpushmessagelistEvent. The isRefresh field remembers which kind of
 * request went out last, so the reply handler knows whether to stop the refresh or the load-more
 * indicator. A second handler reacts to request status beans by driving the host's progress
 * display.
 */
package com.quavitia.plane2.ui.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.quavitia.framework.model.RequestStatusBean;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane.view.PlaneMyMessageBroadcastView;
import com.quavitia.plane2.eventbus.GetpushmessagelistEvent;
import com.quavitia.plane2.ui.activity.PlaneMessageCenterActivity;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class BroastCastFragment extends BaseFragment {
    /**
     * Set on every loadData call and read by both event handlers, so only the latest request's
     * kind is kept.
     */
    private boolean isRefresh;
    @InjectView(id = R.id.message_msg_broadcast)
    private PlaneMyMessageBroadcastView broadcastView;
    /**
     * Page counter for load-more; it is set back to 0 when a refresh reply arrives.
     */
    private int pageIndex;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setLayoutResId(R.layout.fragement_mybroadcast_tab);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        broadcastView.setListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
        loadData(true);

    }

    private void loadData(boolean isRefresh) {
        int offset = 0;
        this.isRefresh = isRefresh;
        if (isRefresh) {
            offset = 0;
        } else {
            // Pre-increment: after a refresh, the first load-more sends offset 1 and the next
            // sends 2, with length 20 each time.
            offset = ++pageIndex;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("offset", offset + "");
        params.put("length", "20");
        HttpExecutor.getInstance().getRequest(getActivity(), "getpushmessagelist", params, GetpushmessagelistEvent.class,
                null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        broadcastView.initLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, paired with initLayout in onResume.
        broadcastView.saveReadIds();
    }


    public void onEventMainThread(GetpushmessagelistEvent event) {
        // Only apiCode 10000 with a non-empty list hands data to the view; every other reply hands
        // null. The second argument is true for load-more replies.
        if (event.getApiCode() == 10000 && event.getData() != null && event.getData().size() > 0) {
            broadcastView.updateData((ArrayList) event.getData(), !isRefresh);
        } else {
            broadcastView.updateData(null, !isRefresh);
        }
        if (isRefresh) {
            pageIndex = 0;
            broadcastView.stopRefresh();
        } else {
            broadcastView.stopLoadMore();
        }
    }

    public void onEventMainThread(RequestStatusBean statusBean) {
        // Only status beans of requests this fragment sent (responseClass is its class) are handled.
        if (!statusBean.responseClass.equals(this.getClass())) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Code 0 shows the host's progress and 1 hides it. Code 2 stops whichever indicator the
        // last request started, passes null as an empty reply would, and hides progress. Other
        // codes are ignored, and the casts require the host to be a PlaneMessageCenterActivity.
        switch (statusBean.statusCode) {
            case 0:
                ((PlaneMessageCenterActivity) getActivity()).showProgress();
                break;
            case 1:
                ((PlaneMessageCenterActivity) getActivity()).hideProgress();
                break;
            case 2:
                if (isRefresh) {
                    broadcastView.stopRefresh();
                } else {
                    broadcastView.stopLoadMore();
                }
                broadcastView.updateData(null, !isRefresh);
                ((PlaneMessageCenterActivity) getActivity()).hideProgress();
                break;

        }

    }

    @Override
    public void onAttach(Activity activity) {
        // The guard prevents double registration. This is paired with the guarded unregister in
        // onDetach().
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDetach();
    }

}
