/*
 * Shows one airport's phone contacts and lets the user dial one. In onCreate the list is read once
 * from AirportHelpDbHelper: domestic carriers when the "is_airline" extra is true, otherwise
 * airport services, both looked up by the "airport_code" extra. A row click logs an analytics
 * event and opens a confirm dialog whose dial button starts the dialer. The isAirline flag and
 * phoneAdapter are set in onCreate and read again by the click listener.
 */
package com.quavitia.plane;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.AirportHelpDbHelper;
import com.quavitia.model.plane.bean.PlaneContact;
import com.quavitia.plane.adapter.PhoneAdapter;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PlanePhoneListActivity extends BaseActivity {

	private KxTitleView titleView;
	private ListView listView;
	private boolean isAirline;
	private PhoneAdapter phoneAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout and title bar are set up before super.onCreate runs, and the title comes from
		// the "title" extra.
		setContentView(R.layout.activity_plane_phone_list);
		
		titleView = (KxTitleView)findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBackgroundColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setTitle(getIntent().getStringExtra("title"));
		titleView.setLeftButtonOnClickListener(backListener);
		
		// When "is_airline" is absent it defaults to false, so the services list is loaded.
		isAirline = getIntent().getBooleanExtra("is_airline", false);
		String code = getIntent().getStringExtra("airport_code");
		
		super.onCreate(savedInstanceState);
		
		listView = (ListView)findViewById(R.id.ListViewResultList);
		listView.setOnItemClickListener(itemClickListener);
		
		phoneAdapter = new PhoneAdapter(this);
		listView.setAdapter(phoneAdapter);
		
		// The database is opened, queried and closed on the main thread, all inside onCreate. The
		// list is not reloaded later in the activity's life.
		AirportHelpDbHelper dbHelp = AirportHelpDbHelper.getInstance(this);
		dbHelp.open();
		ArrayList<PlaneContact> phones;
		if (isAirline) {
			phones = dbHelp.getDomesticCarriers(code);
		} else {
			phones = dbHelp.getServices(code);
		}
		dbHelp.close();
		
		phoneAdapter.setPhones(phones);
	}
	
	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The clicked row position indexes straight into the adapter.
			final PlaneContact contact = phoneAdapter.getPhone(position);
			
			HashMap<String, Object> more = new HashMap<String, Object>();
			more.put("phone", contact.contactPhone);
			
			// The page name logged depends on which list is shown, so airline and airport lists
			// are counted apart.
			if (isAirline) {
				AnalystManager.trackPage("jipiao.airportinfo.airlinenumberlist", "select_airlinenumber");
			} else {
				AnalystManager.trackPage("jipiao.airportinfo.airportnumberlist", "select_airportnumber");
			}
			
			AlertDialog builderAlert = new AlertDialog.Builder(PlanePhoneListActivity.this).create();
			// The area code is joined to the number with a hyphen only when it is non-empty. For
			// example, area "010" and phone "12345678" show "010-12345678", while an empty area
			// shows only "12345678".
			builderAlert.setMessage("拨打服务电话：" + (StringUtils.isEmpty(contact.contactArea) ? "" : contact.contactArea + "-") + contact.contactPhone);
			builderAlert.setButton("拨打", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent;
					// Unlike the message, the URI joins area and number with no separator, so the
					// same example dials tel:01012345678.
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+contact.contactArea + contact.contactPhone));
					// The dialer is started in a new task; a missing dialer is only logged.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
			
			// The cancel button has an empty handler, so a click only closes the dialog.
			builderAlert.setButton2("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			});
			
			builderAlert.show();
			
		}
	};
	
	
}
