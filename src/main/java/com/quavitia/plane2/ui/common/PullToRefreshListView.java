/*
 * Plugs ObeserverListView into the pull-to-refresh library as a list that is pulled vertically.
 */
package com.quavitia.plane2.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * Pull-to-refresh wrapper whose refreshable view is an ObeserverListView, so the flight lists get
 * its scroll callbacks.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ObeserverListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        // The method is final and always returns vertical, so no subclass can change the pull
        // direction.
        return Orientation.VERTICAL;
    }

    @Override
    protected ObeserverListView createRefreshableView(Context context, AttributeSet attrs) {
        ObeserverListView listView = new ObeserverListView(context, attrs);
        // The fixed android.R.id.list id lets lookups by that id find the inner list, and it keys
        // the list's saved view state.
        listView.setId(android.R.id.list);
        return listView;
    }
}
