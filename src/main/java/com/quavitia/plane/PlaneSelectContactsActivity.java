/*
 * Lets the user pick one contact from the application's stored contact list and returns it to the
 * caller. reloadContacts builds the list from the application object and hands it to
 * ContactListAdapter along with the current selection. A broadcast with action "UC" triggers the
 * same reload. Adding or editing a contact opens PlaneEditContactsActivity for a result, and the
 * contact it returns under "C" becomes the selection pushed to the adapter. Confirm returns the
 * adapter's selected contact under "C" with RESULT_OK.
 */
package com.quavitia.plane;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavitia.core.KxActivity;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.plane.bean.CheckedRecord;
import com.quavitia.model.plane.bean.Contact;
import com.quavitia.plane.adapter.ContactListAdapter;
import com.quavitia.plane2.app.MainApplication;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.List;

public class PlaneSelectContactsActivity extends KxActivity implements ContactListAdapter.ContactSelectListener {
    protected KxTitleView titleView;
    protected ListView listView;
    protected ContactListAdapter adapter;
    protected ImageView footerView;
    /**
     * Current selection, first taken from the "selected_contacts_params" extra, so it is null when
     * the caller passes none; it is replaced only by a non-null contact returned from the edit
     * screen.
     */
    protected Contact selectedContacts;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    protected ContactsChangeReceiver receiver;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    protected View.OnClickListener confirmClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The result comes from the adapter's selection rather than from selectedContacts, so
            // it reflects the adapter state at the moment of the tap.
            Contact contact = adapter.getSelectedContact();
            Intent intent = new Intent();
            intent.putExtra("C", contact);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getContact returns a CheckedRecord, which startEditContact accepts as a Contact, so
            // the row's wrapper object itself is sent to the edit screen.
            CheckedRecord item = adapter.getContact(position);
            startEditContact(item);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_plane_select_contacts);

        // 设置标题
        titleView = (KxTitleView) findViewById(R.id.mTileRoot);

        titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
        titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
        titleView.setTitleTextColor(Color.WHITE);
        titleView.setTitle("选择联系人");

        titleView.setLeftButtonOnClickListener(backClickListener);

        titleView.setRightButton2Text("  确认  ");
        titleView.setRightButton2TextSize(15);
        titleView.setRightButton2TextColor(Color.WHITE);
        titleView.setRightButton2BackgroundResource(R.drawable.btn_select);
        titleView.setRightButton2OnClickListener(confirmClickListener);

        selectedContacts = (Contact) getIntent().getParcelableExtra("selected_contacts_params");

        listView = (ListView) findViewById(R.id.mResultList);
        // A full-width, 1-pixel-high light gray image added below the last row serves as a closing
        // divider line.
        footerView = new ImageView(this);
        footerView.setBackgroundColor(Color.LTGRAY);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        listView.setOnItemClickListener(itemClickListener);
        ((Button) findViewById(R.id.add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlaneSelectContactsActivity.this, PlaneEditContactsActivity.class);
                intent.putExtra("title", "新增联系人");
                // Request code 1081 marks a new contact; editing uses 1082, and onActivityResult
                // handles both codes the same way.
                startActivityForResult(intent, 1081);
            }
        });

        super.onCreate(savedInstanceState);

        // 注册广播
        receiver = new ContactsChangeReceiver();
        // Any broadcast with action "UC" reloads the list from the application object.
        registerReceiver(receiver, new IntentFilter("UC"));

        // Contacts
        adapter = new ContactListAdapter(this);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.addFooterView(footerView);

        // 显示联系人列表
        reloadContacts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches require RESULT_OK and non-null data, so a cancelled add or edit leaves the
        // selection untouched.
        if (requestCode == 1081 && resultCode == RESULT_OK && data != null) {
            Contact newContact = (Contact) data.getParcelableExtra("C");
            if (newContact != null)
                selectedContacts = newContact;
            // This runs even when the "C" extra is missing, in which case the adapter is handed
            // the previous selection again.
            adapter.setSelectedContact(selectedContacts);
        } else if (requestCode == 1082 && resultCode == RESULT_OK && data != null) {
            Contact newContact = (Contact) data.getParcelableExtra("C");
            if (newContact != null)
                selectedContacts = newContact;
            adapter.setSelectedContact(selectedContacts);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    protected void reloadContacts() {
        // Each stored contact is wrapped in a new CheckedRecord on every reload, and the current
        // selection, possibly null, is passed alongside the list.
        List<Contact> flights = ((MainApplication) application).getContacts();
        ArrayList<CheckedRecord> items = new ArrayList<CheckedRecord>();
        for (Contact contact : flights) {
            items.add(new CheckedRecord(contact));
        }

        adapter.updateContacts(items, selectedContacts);
    }

    protected class ContactsChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context content, Intent intent) {
            reloadContacts();
        }
    }

    /**
     * Opens the edit screen for an existing contact, passed under "CONTACTS_PARAMS", with request
     * code 1082.
     */
    protected void startEditContact(Contact item) {
        Intent intent = new Intent(this, PlaneEditContactsActivity.class);
        intent.putExtra("title", "编辑联系人");
        intent.putExtra("CONTACTS_PARAMS", item);
        startActivityForResult(intent, 1082);
    }

    @Override
    public void onContactSelected(Contact contact) {

    }
}
