/*
 * Lets the user pick a mailing address, reusing the title view, list view, adapter field and
 * reloadContacts of PlaneSelectContactsActivity. The model is a PlaneContactsModel, and each time
 * it reports ready the adapter is refreshed. Editing an entry opens PlaneEditContactsActivity with
 * request 1082. When request 1081 or 1082 returns, the "C" extra becomes the selection marked in
 * the adapter.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.quavitia.core.KxActModel;
import com.quavitia.model.plane.PlaneContactsModel;
import com.quavitia.model.plane.bean.Contact;
import com.quavitia.plane.adapter.ContactSelectAdapter;
import com.quavitia.dalritec.plane.R;

public class PlaneSelectAddressActivity extends PlaneSelectContactsActivity {
	
	private Contact selectedAddress;
	
	@Override
	public void onActModelReady(KxActModel m) {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected KxActModel createActModel() {
		return new PlaneContactsModel(application);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		titleView.setTitle("选择行程单");
		((Button)findViewById(R.id.add)).setText("新增常用地址");
		
		// The adapter is replaced with a ContactSelectAdapter before reloadContacts, so later
		// model-ready refreshes apply to this adapter.
		adapter = new ContactSelectAdapter(this);
		listView.setAdapter(adapter);
		
		reloadContacts();
	}

	@Override
	public void startEditContact(Contact contact) {
		Intent i = new Intent(this, PlaneEditContactsActivity.class);
		i.putExtra("title", "编辑常用地址");
		i.putExtra("btn", "+添加邮寄地址");
		i.putExtra("CONTACTS_PARAMS", contact);
		// Request code 1082 is matched in onActivityResult below.
		startActivityForResult(i, 1082);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Requests 1081 and 1082 are handled the same way. If the result has no "C" extra, the
		// previous selectedAddress is kept and applied to the adapter again.
		if (requestCode == 1081 && resultCode == RESULT_OK && data != null) {
			Contact c = data.getParcelableExtra("C");
			if (c != null) {
				selectedAddress = c;
			}
			adapter.setSelectedContact(selectedAddress);
		} else if (requestCode == 1082 && resultCode == RESULT_OK && data != null) {
			Contact c = data.getParcelableExtra("C");
			if (c != null) {
				selectedAddress = c;
			}
			adapter.setSelectedContact(selectedAddress);
		}
	}

}
