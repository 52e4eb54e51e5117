/*
 * Shows personal messages in a refreshable list and tracks which ones the user has opened, using a
 * list of ids loaded by initLayout and written back by saveReadIds. fillData flags messages whose
 * ids are already saved, then creates the adapter or updates it. A row click picks its target from
 * the message's action. The h5 page tag with a url opens WebViewActivity. Any other non-empty
 * action with a url fires an ACTION_VIEW intent for the parsed url. In every case the id is
 * recorded and the unread marker is hidden. initLayout must run before data arrives or a row is
 * clicked.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.google.gson.reflect.TypeToken;
import com.quavitia.apps.WebViewActivity;
import com.quavitia.framework.app.AppConfig;
import com.quavitia.plane.adapter.MessageAdapter;
import com.quavitia.plane2.bean.Message;
import com.quavitia.plane2.controller.SpCacheController;
import com.quavitia.plane2.ui.common.RefreshListLayout;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * 个人消息
 * 
 */
public class PlaneMyMessageMsgView extends RefreshListLayout<Message> {

    private MessageAdapter adapter;
    private View emptyView;
    /**
     * Set only in initLayout from the cached JSON, and read by both fillData and the click
     * handler.
     */
    private ArrayList<String> readMessageIds;

    public PlaneMyMessageMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        View v = View.inflate(getContext(), R.layout.item_msg_plane_message_center, null);
        addView(v);
        listView = (XListView) v.findViewById(R.id.msg_result_list);
        emptyView = v.findViewById(R.id.msg_result_nomsg_ll);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageAdapter wrappedAdapter = (MessageAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
                // The message comes from the row's tag, so header rows counted in position do not
                // shift which message is used.
                MessageAdapter.MessageHolder vh = (MessageAdapter.MessageHolder) view.getTag();
                Message msg = vh.message;

                // Calling equals on the constant means a null action simply fails the test instead
                // of throwing.
                if (AppConfig.h5PageTag.equals(msg.getAction()) && !TextUtils.isEmpty(msg.getUrl())) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("title", WebViewActivity.formatTitle(msg.getTitle()));
                    intent.putExtra("h5url", msg.getUrl());
                    getContext().startActivity(intent);
                } else if (!TextUtils.isEmpty(msg.getAction()) && !TextUtils.isEmpty(msg.getUrl())) {
                    // startActivity throws when no installed app handles the uri. Catching it lets
                    // the click still fall through and mark the message as read.
                    try {
                        Uri uri = Uri.parse(msg.getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        // ignore
                    }
                }

                // The contains check keeps each id once, so repeated clicks leave the saved list
                // unchanged.
                if (!readMessageIds.contains(msg.getId())) {
                    readMessageIds.add(msg.getId());
                }
                // Both the model flag and the visible marker are updated, so the row changes at
                // once without reloading data.
                msg.setHadSee(true);
                vh.signView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void onDataUpdated() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void fillData(ArrayList<Message> data, boolean append) {
        // Saved ids are applied before the adapter receives the batch, so rows first draw with the
        // right read state.
        for (Message msg : data) {
            if (readMessageIds.contains(msg.getId())) {
                msg.setHadSee(true);
            }
        }
        // The adapter is built once; later batches go through setMessages with the append flag,
        // then a notify redraws the list.
        if (adapter == null) {
            adapter = new MessageAdapter(getContext(), data);
            listView.setAdapter(adapter);
        } else {
            adapter.setMessages(data, append);
            adapter.notifyDataSetChanged();
        }

        if (data.size() < 10) {
        }
    }

    public void initLayout() {
        SpCacheController.getUcenterMsg(getContext());
        String str = SpCacheController.getUcenterMsg(getContext());
        TypeToken<ArrayList<String>> token = new TypeToken<ArrayList<String>>() {
        };
        readMessageIds = gson.fromJson(str, token.getType());
    }

    public void saveReadIds() {
        TypeToken<ArrayList<String>> token = new TypeToken<ArrayList<String>>() {
        };
        // Serialises with the same list type that initLayout parses, so the cache round-trips.
        String data = gson.toJson(readMessageIds, token.getType());
        SpCacheController.saveUcenterMsg(getContext(), data);
    }

}
