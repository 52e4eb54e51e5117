/*
 * Shows broadcast messages in a refreshable list and remembers which ones the user has opened.
 * initLayout loads the read ids from the preference cache. fillData marks incoming messages as
 * seen when their id is in that list, then either creates the adapter or pushes the data into it.
 * A row click opens the message's page in WebViewActivity when it has both a title and a url,
 * records the id, and hides the unread marker. saveReadIds writes the list back to the cache.
 * initLayout has to run before fillData or any click, because both read readMessageIds.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.google.gson.reflect.TypeToken;
import com.quavitia.apps.WebViewActivity;
import com.quavitia.plane.adapter.BroadcastMessageAdapter;
import com.quavitia.plane2.bean.BroadcastMessage;
import com.quavitia.plane2.controller.SpCacheController;
import com.quavitia.plane2.ui.common.RefreshListLayout;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * 广播消息
 * 
 */
public class PlaneMyMessageBroadcastView extends RefreshListLayout<BroadcastMessage> {

    private BroadcastMessageAdapter adapter;
    private View emptyView;
    /**
     * Ids of opened messages, stored in the cache as a JSON string array. Only initLayout assigns
     * this field.
     */
    private ArrayList<String> readMessageIds;

    public PlaneMyMessageBroadcastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        View v = View.inflate(getContext(), R.layout.item_broadcast_plane_message_center, null);
        addView(v);
        // listView is the inherited list field that the parent's refresh logic works with, so it
        // must be assigned here.
        listView = (XListView) v.findViewById(R.id.broadcast_result_list);
        emptyView = v.findViewById(R.id.broadcast_noresult_ll);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BroadcastMessageAdapter wrappedAdapter = (BroadcastMessageAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
                // The message is taken from the row's tag rather than from position, because a
                // ListView position also counts header rows.
                BroadcastMessageAdapter.MessageViewHolder vh = (BroadcastMessageAdapter.MessageViewHolder) view.getTag();
                BroadcastMessage msg = vh.message;

                // Both a title and a url are needed to open the page; without them the click only
                // marks the message as read.
                if (!TextUtils.isEmpty(msg.getTitle()) && !TextUtils.isEmpty(msg.getDetailUrl())) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("title", WebViewActivity.formatTitle(msg.getTitle()));
                    intent.putExtra("h5url", msg.getDetailUrl());
                    getContext().startActivity(intent);
                }

                // The contains check keeps each id once, so repeated clicks do not grow the saved
                // list.
                if (!readMessageIds.contains(msg.getId())) {
                    readMessageIds.add(msg.getId());
                }
                // The flag is set on the message object and the marker is hidden directly on the
                // clicked row, so no data refresh is needed.
                msg.setHadSee(true);
                vh.signView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void fillData(ArrayList<BroadcastMessage> data, boolean append) {
        // Read state is restored from the saved ids before the adapter sees the batch, so rows
        // draw with the correct marker.
        for (BroadcastMessage msg : data) {
            if (readMessageIds.contains(msg.getId())) {
                msg.setHadSee(true);
            }
        }
        // The first batch creates the adapter. Later batches reuse it through setMessages with the
        // caller's append flag, followed by a notify.
        if (adapter == null) {
            adapter = new BroadcastMessageAdapter(getContext(), data);
            listView.setAdapter(adapter);
        } else {
            adapter.setMessages(data, append);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void showEmpty() {
        // The empty view and the list are shown one at a time; onDataUpdated reverses this swap.
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void onDataUpdated() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    public void initLayout() {
        String str = SpCacheController.getUcenterBroadcast(getContext());
        TypeToken<ArrayList<String>> token = new TypeToken<ArrayList<String>>() {
        };
        // Gson reads the cached JSON as a list of strings, using the TypeToken for the generic
        // element type.
        readMessageIds = gson.fromJson(str, token.getType());
    }

    public void saveReadIds() {
        TypeToken<ArrayList<String>> token = new TypeToken<ArrayList<String>>() {
        };
        String data = gson.toJson(readMessageIds, token.getType());
        SpCacheController.saveUcenterBroadcast(getContext(), data);
    }

}
