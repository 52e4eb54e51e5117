/*
 * Shows a paged list of individual notifications and lets the user delete one by long-pressing it.
 * Refresh and load-more go through loadData, which sends an individualNotifications request whose
 * reply comes back on the main thread via EventBus. The isRefresh and pageIndex fields carry state
 * between a request and its reply. A confirmed delete removes the message from the adapter at once
 * and then sends a deleteNotification request with its id. Status beans for this fragment's
 * requests drive the host's progress display, and bus registration lasts from onAttach until the
 * base class's onDestroy.
 */
package com.quavitia.plane2.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.framework.model.RequestStatusBean;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane.adapter.MessageAdapter;
import com.quavitia.plane.view.PlaneMyMessageMsgView;
import com.quavitia.plane2.bean.Message;
import com.quavitia.plane2.eventbus.IndividualNotificationsEvent;
import com.quavitia.plane2.ui.activity.PlaneMessageCenterActivity;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class MsgFragment extends BaseFragment {

    /**
     * Holds the kind of the latest loadData call. Both reply handlers read it, so when requests
     * overlap, only the last one's kind is seen.
     */
    private boolean isRefresh;
    @InjectView(id = R.id.message_msg_root)
    private PlaneMyMessageMsgView msgView;
    /**
     * Load-more page counter, set back to 0 when a refresh reply arrives.
     */
    private int pageIndex;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setLayoutResId(R.layout.fragement_mymsg_tab);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        msgView.setListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
        // The first page is requested as a refresh, so its reply resets pageIndex.
        loadData(true);
        msgView.setListViewItemOnLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, int position, long id) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setMessage("是否删除该消息？");
                alertDialog.setButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                alertDialog.setButton2("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The list's adapter must be a HeaderViewListAdapter wrapping the
                        // MessageAdapter, as the cast requires. The message itself comes from the
                        // holder stored in the row's tag.
                        MessageAdapter adapter = (MessageAdapter)
                                ((HeaderViewListAdapter)
                                        parent.getAdapter()).getWrappedAdapter();
                        final Message temp = ((MessageAdapter.
                                MessageHolder) view.
                                getTag()).message;
                        // The row is removed and the list redrawn before the server call, so the
                        // row disappears without waiting for the reply.
                        adapter.removeMessage(temp);
                        adapter.notifyDataSetChanged();
                        deleteMessage(temp.getId());

                    }
                });
                alertDialog.show();
                // Returning true consumes the long press, so no ordinary item click is also
                // delivered.
                return true;
            }
        });
    }

    private void loadData(boolean isRefresh) {
        int offset = 0;
        this.isRefresh = isRefresh;
        if (isRefresh) {
            offset = 0;
        } else {
            // Pre-increment: after a refresh, the first load-more sends offset 1 and the next
            // sends 2, and length is always 20.
            offset = ++pageIndex;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("offset", offset + "");
        params.put("length", "20");
        HttpExecutor.getInstance().getRequest(getActivity(), "individualNotifications", params, IndividualNotificationsEvent.class,
                null, this);
    }

    public void deleteMessage(String id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        HttpExecutor.getInstance().getRequest(getActivity(), "deleteNotification", params, BaseResponseBean.class,
                null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        msgView.initLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on each pause, mirroring initLayout in onResume.
        msgView.saveReadIds();
    }


    public void onEventMainThread(IndividualNotificationsEvent event) {
        // Only apiCode 10000 with a non-empty list hands data to the view; any other reply hands
        // null. The flag is true for load-more replies.
        if (event.getApiCode() == 10000 && event.getData() != null && event.getData().size() > 0) {
            msgView.updateData((ArrayList) event.getData(), !isRefresh);
        } else {
            msgView.updateData(null, !isRefresh);
        }
        // A refresh reply resets the counter, so the next load-more asks for offset 1 again.
        if (isRefresh) {
            pageIndex = 0;
            msgView.stopRefresh();
        } else {
            msgView.stopLoadMore();
        }
    }

    public void onEventMainThread(RequestStatusBean statusBean) {
        // Status beans of requests this fragment did not send (responseClass is another class) are ignored.
        if (!statusBean.responseClass.equals(this.getClass())) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Code 0 shows the host's progress and 1 hides it. Code 2 stops whichever indicator the
        // last request started, passes null as an empty reply would, and hides progress. The casts
        // require the host to be a PlaneMessageCenterActivity.
        switch (statusBean.statusCode) {
            case 0:
                ((PlaneMessageCenterActivity) getActivity()).showProgress();
                break;
            case 1:
                ((PlaneMessageCenterActivity) getActivity()).hideProgress();
                break;
            case 2:
                if (isRefresh) {
                    msgView.stopRefresh();
                } else {
                    msgView.stopLoadMore();
                }
                msgView.updateData(null, !isRefresh);
                ((PlaneMessageCenterActivity) getActivity()).hideProgress();
                break;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        // Registration is guarded against doubles and is paired with the guarded unregister in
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
