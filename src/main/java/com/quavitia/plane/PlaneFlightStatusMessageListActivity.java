/*
 * Shows the messages of one flight status, received as a JSON array string in the "message_list"
 * extra. Each element is turned into a FlightStatus.FlightStatusMessage. The element's content,
 * date and time fields are copied in. The resulting list is handed to StatusMessageAdapter once.
 * The title bar's back button closes the screen.
 */
package com.quavitia.plane;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.bean.FlightStatus;
import com.quavitia.plane.adapter.StatusMessageAdapter;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看航班状态信息列表
 */
public class PlaneFlightStatusMessageListActivity extends BaseActivity {

    private KxTitleView titleView;
    private StatusMessageAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        setContentView(R.layout.activity_plane_status_message_list);
        
        titleView = (KxTitleView)findViewById(R.id.mTileRoot);
        titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
        titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
        titleView.setTitleTextColor(Color.WHITE);
        titleView.setTitle("航班动态信息");
        titleView.setLeftButtonOnClickListener(backClickListener);
        
        ListView statusList = (ListView) findViewById(R.id.ListViewResultList);
        adapter = new StatusMessageAdapter(this);
        statusList.setAdapter(adapter);
        
        // The base onCreate runs after the title bar and list are set up.
        super.onCreate(savedInstanceState);
        
        List<FlightStatus.FlightStatusMessage> messages = new ArrayList<FlightStatus.FlightStatusMessage>();
        try {
            // A malformed string makes this constructor throw, so nothing is added and the adapter
            // gets an empty list.
            JSONArray msgs = new JSONArray(getIntent().getStringExtra("message_list"));
            if (msgs != null && msgs.length() > 0) {
                for (int i = 0; i < msgs.length(); i++) {
                    // Elements that are not JSON objects are skipped. optString yields an empty
                    // string for any missing key.
                    JSONObject item = msgs.optJSONObject(i);
                    if (item != null) {
                        FlightStatus.FlightStatusMessage s = new FlightStatus.FlightStatusMessage();
                        s.content = item.optString("content");
                        s.date = item.optString("date");
                        s.time = item.optString("time");
                        messages.add(s);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // This runs whether or not parsing succeeded, so the list is always set. It may be empty.
        adapter.setMessages(messages);
    }
    
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            PlaneFlightStatusMessageListActivity.this.finish();
        }
    };
}
