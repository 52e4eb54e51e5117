package com.quavitia.dalritec.plane;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavitia.dalritec.plane.model.QueryHelper;

import unnamed.AppUtils;

public class RootActivity$QueryHelperReceiver extends BroadcastReceiver
{
    final RootActivity activity;
	
    protected RootActivity$QueryHelperReceiver(RootActivity rootActivity)
    {
        super();
        activity = rootActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String status = intent.getAction();
        String queryAction = intent.getStringExtra("query_action");
        String queryData = intent.getStringExtra("query_data");
        if(AppUtils.isEmpty(queryData))
        	queryData = QueryHelper.readStringFromFile();
        
        if("query_status_start".equals(status)) {
        	activity.onQueryStart(queryAction);
        } else if("query_status_error".equals(status)) {
        	activity.onQueryError(queryAction);
        } else if ("query_status_end".equals(status)) {
        	activity.onQueryEnd(queryAction, queryData);
        }
    }
}
