/*
 * Shows the signed-in user's saved flight passengers and contacts as two tabs that share one
 * ListView, swapping its adapter when the tab changes. A PassengerContactsModel acts as the
 * presenter: the tab handlers ask it to load a list, and attachPresenter copies its passenger and
 * contact lists into the two adapters and refreshes the empty-state visibility. A tap on a row
 * opens the matching edit screen, and a long press asks for confirmation before the model deletes
 * the record. A loading view is shown only while the current list is empty, and it is hidden when
 * a query result arrives.
 */
package com.quavitia.plane;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PassengerContactsModel;
import com.quavitia.model.plane.bean.Contact;
import com.quavitia.model.plane.bean.PlanePassenger;
import com.quavitia.plane.adapter.ContactsAdapter;
import com.quavitia.plane.adapter.PassengerAdapter;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

public class PlaneInfosActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, PassengerContactsModel.PassengerContactsListener {
	/** current tab: 1 = passengers, 2 = contacts */
	private int currentTab = 1;

	private ListView listView;

	private PassengerAdapter passengerAdapter;
	private ContactsAdapter contactAdapter;
	/**
	 * A one-pixel light-gray row that is attached as the list footer only while the passengers tab
	 * is shown.
	 */
	private ImageView footerDivider;

	/**
	 * The row position is passed straight to the adapter of the current tab, so the tab value and
	 * the adapter set on the list must stay in step, which updateTabs ensures.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (currentTab) {
			case 1:
				PlanePassenger passenger = passengerAdapter.getPassenger(position);
				openEditPassenger(passenger);

				MobclickAgent.onEvent(PlaneInfosActivity.this, "mykx_passengerlist_edit");
				break;
			case 2:
				Contact contact = contactAdapter.getContact(position);
				openEditContact(contact);
				
				MobclickAgent.onEvent(PlaneInfosActivity.this, "mykx_contactlist_edit");
				break;
			}
		}
	};
	/**
	 * Returning true consumes the long press, so the normal item click does not also fire after
	 * the delete dialog opens.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			switch (currentTab) {
			case 1:
				PlanePassenger passenger = passengerAdapter.getPassenger(position);
				confirmDeletePassenger(passenger);

				MobclickAgent.onEvent(PlaneInfosActivity.this, "mykx_passengerlist_delete");
				break;
			case 2:
				Contact contact = contactAdapter.getContact(position);
				confirmDeleteContact(contact);

				MobclickAgent.onEvent(PlaneInfosActivity.this, "mykx_editcontact_deleteaddress");
				break;
			}

			return true;
		}
	};

	@Override
	protected KxActModel createPresenter() {
		return new PassengerContactsModel(application);
	}

	@Override
	protected void onStart() {
		// Both page keys are marked as entered and exited together, whichever tab is showing,
		// because the two tabs share this one activity.
		AnalystManager.validatePageEntry(this, "ucenter.passenger");
		AnalystManager.validatePageEntry(this, "ucenter.contacts");
		super.onStart();
	}

	@Override
	protected void onStop() {
		AnalystManager.validatePageExit(this, "ucenter.passenger");
		AnalystManager.validatePageExit(this, "ucenter.contacts");
		super.onStop();
	}

	@Override
	public void attachPresenter(KxActModel m) {
		// The adapters may still be null if this runs before onCreate has created them, so each
		// one is filled only once it exists; the empty view is refreshed either way.
		super.attachPresenter(m);
		PassengerContactsModel model = (PassengerContactsModel) m;
		if (passengerAdapter != null) {
			passengerAdapter.setPassengers(model.getPassengers());
		}
		if (contactAdapter != null) {
			contactAdapter.setContacts(model.getContacts());
		}
		updateEmptyView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_plane_infos);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});  

		((Button) findViewById(R.id.header_passenger)).setOnTouchListener(this);
		((Button) findViewById(R.id.header_contacts)).setOnTouchListener(this);
		((Button) findViewById(R.id.add)).setOnClickListener(this);

		listView = (ListView) findViewById(R.id.mResultList);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);

		// The adapters and footer are created before super.onCreate, so they already exist if the
		// presenter is attached during that call.
		passengerAdapter = new PassengerAdapter(this);
		contactAdapter = new ContactsAdapter(this);
		footerDivider = new ImageView(this);
		footerDivider.setBackgroundColor(Color.LTGRAY);
		footerDivider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 1));
		
		super.onCreate(savedInstanceState);

		// Loading has to follow super.onCreate, because loadPassengers reads the model through
		// getModel.
		currentTab = 1;
		loadPassengers();

		updateTabs();
	}

	/**
	 * The selected header gets the highlight text colour and "select" background, the other header
	 * gets white text, and the add button's label follows the tab; any value other than 2 falls
	 * back to the passengers layout.
	 */
	private void updateTabs() {
		switch (currentTab) {
		case 2:
			((Button) findViewById(R.id.header_passenger)).setTextColor(Color.WHITE);
			((Button) findViewById(R.id.header_contacts)).setTextColor(0xFF117ECB);
			((Button) findViewById(R.id.header_passenger)).setBackgroundResource(R.drawable.plane_header_left_none);
			((Button) findViewById(R.id.header_contacts)).setBackgroundResource(R.drawable.plane_header_right_select);

			((Button) findViewById(R.id.add)).setText("新增联系人");

			listView.setAdapter(contactAdapter);
			// The divider is removed on the contacts tab and added back on the passengers tab;
			// onTouch calls this only when the tab really changes, so the footer is never added
			// twice in a row.
			listView.removeFooterView(footerDivider);
			break;
		case 1:
		default:
			((Button) findViewById(R.id.header_passenger)).setTextColor(0xFF117ECB);
			((Button) findViewById(R.id.header_contacts)).setTextColor(Color.WHITE);
			((Button) findViewById(R.id.header_passenger)).setBackgroundResource(R.drawable.plane_header_left_select);
			((Button) findViewById(R.id.header_contacts)).setBackgroundResource(R.drawable.plane_header_right_none);

			((Button) findViewById(R.id.add)).setText("新增乘机人");

			listView.setAdapter(passengerAdapter);
			listView.addFooterView(footerDivider);
			break;
		}
	}

	/**
	 * The list root is made INVISIBLE rather than GONE, so it keeps its layout space. For example,
	 * 0 passengers makes it invisible, while 3 passengers makes it visible. An analytics event is
	 * also sent on each call.
	 */
	private void updateEmptyView() {
		PassengerContactsModel model = (PassengerContactsModel) getModel();

		switch (currentTab) {
		case 1:
			boolean hasPassenger = model.getPassengers().size() > 0;
			findViewById(R.id.result_list_root).setVisibility(hasPassenger ? View.VISIBLE : View.INVISIBLE);

			MobclickAgent.onEvent(this, "mykx_passenger_click");
			break;

		case 2:
       		boolean hasContact = model.getContacts().size() > 0;
       		findViewById(R.id.result_list_root).setVisibility(hasContact ? View.VISIBLE : View.INVISIBLE);

       		MobclickAgent.onEvent(this, "mykx_contact_click");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the add button is routed here; the header buttons use the touch listener instead.
		if (v.getId() == R.id.add) {
			switch (currentTab) {
			case 1:
				openAddPassenger(v);
				
				AnalystManager.trackPage("ucenter.passenger", "click_addpassenger");
				MobclickAgent.onEvent(this, "mykx_passengerlist_new");
				
				break;
			case 2:
				openAddContact(v);
				
				AnalystManager.trackPage("ucenter.contacts", "click_addcontact");
				MobclickAgent.onEvent(this, "mykx_contactlist_new");
				
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Tabs switch on ACTION_DOWN, so the change shows as soon as the finger lands. Tapping the
		// tab that is already selected does not reload it. Returning false leaves the button's own
		// touch handling, such as its pressed state, running.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.header_passenger:
				if (currentTab != 1) {
					currentTab = 1;
					loadPassengers();

					updateTabs();
				}
				break;
			case R.id.header_contacts:
				if (currentTab != 2) {
					currentTab = 2;
					loadContacts();

					updateTabs();
				}
				break;
			}
		}
		return false;
	}

	private void openAddPassenger(View v) {
		// The "type" extra is sent only to the passenger editor, both when adding and when
		// editing.
		Intent i = new Intent(this, PlaneEditPassengerActivity.class);
        i.putExtra("title", "新增乘机人");
        i.putExtra("type", "ucenter");
        startActivity(i);
	}

	private void openAddContact(View v) {
		Intent i = new Intent(this, PlaneEditContactsActivity.class);
        i.putExtra("title", "新增联系人");
        startActivity(i);
	}

	private void openEditPassenger(PlanePassenger passenger) {
		Intent i = new Intent(this, PlaneEditPassengerActivity.class);
        i.putExtra("title", "编辑乘机人");
        // The passenger goes into the Intent as an extra, which needs PlanePassenger to be
        // Serializable or Parcelable; the contact editor reads its record under a different key.
        i.putExtra("passenger_params", passenger);
        i.putExtra("type", "ucenter");
        startActivity(i);
	}

	private void openEditContact(Contact contact) {
		Intent i = new Intent(this, PlaneEditContactsActivity.class);
        i.putExtra("title", "编辑联系人");
        i.putExtra("CONTACTS_PARAMS", contact);
        startActivity(i);
	}

	private void confirmDeletePassenger(final PlanePassenger passenger) {
		// Only the delete button calls the model. The cancel listener is empty because pressing a
		// dialog button already dismisses the dialog.
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setMessage("是否删除此乘机人信息？");
		dlg.setButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				((PassengerContactsModel) getModel()).deletePassenger(passenger);
			}
		});
		dlg.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
			}
		});
		dlg.show();
	}

	private void confirmDeleteContact(final Contact contact) {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setMessage("是否删除此联系人信息？");
		dlg.setButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				((PassengerContactsModel) getModel()).deleteContact(contact);
			}
		});
		dlg.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
			}
		});
		dlg.show();
	}

	/**
	 * The model is asked to load on every tab switch. The loading view appears only when the model
	 * has no passengers yet, so a list that is already filled stays visible while it refreshes.
	 */
	private void loadPassengers() {
		PassengerContactsModel model = (PassengerContactsModel) getModel();
		model.loadPassengers();
		
		// nothing cached yet: show the loading view
		if (model.getPassengers().size() <= 0) {
			showLoading();
		}
	}

	private void loadContacts() {
		PassengerContactsModel model = (PassengerContactsModel) getModel();
		model.loadContacts();

		// Same rule as for passengers: the spinner is shown only when no contacts are held yet.
		if (model.getContacts().size() <= 0) {
			showLoading();
		}
	}

	@Override
	protected View createLoadingView() {
		// Supplies the view that showLoading displays, labelled with a "loading" message.
		return new PlaneLoadView(this, "正在加载中");
	}

	@Override
	public void onLoadError(String message) {
		super.onLoadError(message);
	}

	@Override
	public void onQueryResult(QueryResponse response) {
		// The base class handles the response first, and only then is the loading view hidden; the
		// error path is left entirely to the base class.
		super.onQueryResult(response);
		hideLoading();
	}

	@Override
	public void onPassengerDeleted(String id, String record) {}

	@Override
	public void onContactDeleted(String id, String record) {}
}
