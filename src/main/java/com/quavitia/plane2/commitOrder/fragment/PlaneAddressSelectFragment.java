/*
 * Lists delivery addresses as one row per contact-and-address pair, and lets the user pick a row,
 * add an address or edit one. initData builds the rows from the queryContactList argument, or
 * restores them after recreation, and flags as default the row that matches selectContact. Tapping
 * the default row returns its contact to the caller. Tapping any other row makes it the tracked
 * selection and runs its holder's click listener. After a RESULT_OK for request code 7 or 8,
 * cacheMap "queryAddress" becomes "start", onResume sends getcontactslist, and the
 * GetContactsListEvent handler rebuilds the rows and resets the flag.
 */
package com.quavitia.plane2.commitOrder.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.PlaneContact2;
import com.quavitia.plane2.commitOrder.PlaneAddressManagerActivity;
import com.quavitia.plane2.commitOrder.holder.AddAddressHolder;
import com.quavitia.plane2.commitOrder.holder.AddressLabelHolder;
import com.quavitia.plane2.eventbus.GetContactsListEvent;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.plane2.ui.fragment.BaseFragment;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneAddressSelectFragment extends BaseFragment implements AddAddressHolder.OnAddAddressListener, AddressLabelHolder.OnAddressSelectedListener {

    /**
     * "queryAddress" is "start" from an OK add or edit result until the reload reply arrives; the
     * map is saved across recreation.
     */
    protected HashMap<String, String> cacheMap;
    @InjectView(id = R.id.mListView)
    private ListView listView;
    @InjectView(id = R.id.mTitleView)
    private LinearLayout titleView;
    @InjectView(id = R.id.mBackBtn)
    private Button backButton;

    private AddAddressHolder addAddressHolder;
    private ContactAdapter adapter;
    /**
     * Flattened rows: each entry is a new ContactModel holding one address of one contact.
     */
    private ArrayList<ContactModel> contactList;
    /**
     * Comes from the arguments on every initData and is reused on each reload to mark the matching
     * row again.
     */
    private ContactModel selectedContact;

    /**
     * Holder of the currently marked row; onItemClick sets it, and so does getView whenever it
     * binds the default row.
     */
    private AddressLabelHolder selectedItemHolder;
    private String analyticsPageId = "m.jipiao.orderitinerary";

    @Override
    public void initContent(Bundle savedInstanceState) {
        setLayoutResId(R.layout.fragment_plane_select_address);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        selectedContact = (ContactModel) arguments.getSerializable("selectContact");
        if (savedInstanceState != null) {
            cacheMap = (HashMap<String, String>) savedInstanceState.getSerializable("cacheMap");
            contactList = (ArrayList<ContactModel>) savedInstanceState.getSerializable("contactList");
        } else {
            cacheMap = new HashMap<String, String>();
            // Only a fresh start reads the argument list; a recreated fragment keeps its saved
            // rows, whose default flag is already set.
            contactList = buildContacts(selectedContact, (ArrayList<ContactModel>) arguments.getSerializable("queryContactList"));
        }
        addAddressHolder = new AddAddressHolder();
        addAddressHolder.setListener(this);
        titleView.addView(addAddressHolder.getView());

        backButton.setOnClickListener(backClickListener);

        adapter = new ContactAdapter(contactList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each row view carries its AddressLabelHolder as its tag, the same tag getView
                // reads when it recycles a view.
                AddressLabelHolder holder = (AddressLabelHolder) view.getTag();
                // For a non-default row the previous holder is cleared first, so only one row
                // shows as selected. The default row skips that swap and, after its listener runs,
                // ends the screen with its contact.
                if (!holder.getData().getAddress().isDefault()) {
                    if (selectedItemHolder != null) {
                        selectedItemHolder.clearSelection();
                    }
                    selectedItemHolder = holder;
                }
                holder.getClickListener().onClick(view);
                if (holder.getData().getAddress().isDefault()) {
                    finishWithContact(holder.getData());
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cacheMap", cacheMap);
        outState.putSerializable("contactList", contactList);
    }

    /**
     * For contacts A (addresses a1, a2) and B (b1) it returns three rows, A+a1, A+a2 and B+b1, in
     * input order. A null list, or a contact whose addresses are null, adds no rows. Only the
     * first row whose contact and address both equal selectedContact gets its address flagged
     * default; a null selectedContact starts as matched, so no row is flagged.
     */
    private ArrayList<ContactModel> buildContacts(ContactModel selectedContact, ArrayList<ContactModel> contactList) {
        ArrayList<ContactModel> contacts = new ArrayList<ContactModel>();
        if (contactList != null) {
            boolean matched = selectedContact == null ? true : false;
            for (ContactModel contact : contactList) {
                ArrayList<ContactModel.ContactAddress> addresses = contact.getAddresses();
                if (addresses != null) {
                    for (ContactModel.ContactAddress address : addresses) {
                        // The row shares the address object with the source contact, so the
                        // setDefault call below also changes the source address.
                        ContactModel fillContact = new ContactModel(contact.getName(), contact.getPhone());
                        fillContact.setAddress(address);
                        if (!matched && selectedContact.equals(contact) && selectedContact.getAddress().equals(address)) {
                            address.setDefault(true);
                            matched = true;
                        }
                        contacts.add(fillContact);
                    }
                }
            }
        }
        return contacts;
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        AnalystManager.trackPage(analyticsPageId, "choose_adress_in");
        super.onResume();
        // Checked on every resume, so the reload flagged in onActivityResult is sent when this
        // screen comes back after the add or edit screen closes.
        resumeQuery();
    }

    @Override
    public void onPause() {
        AnalystManager.trackPage(analyticsPageId, "choose_adress_exit");
        super.onPause();
    }

    private void resumeQuery() {
        // Each resume while the flag is "start" sends the request; only a reply sets it to "end".
        if ("start".equals(cacheMap.get("queryAddress"))) {
            queryContacts();
        }
    }

    @Override
    public void onAddClick() {
        PlaneAddressManagerActivity.startAddFromFragment(this);
    }

    @Override
    public void onAddressSelected(ContactModel contact) {
        PlaneAddressManagerActivity.startEditFromFragment(this, contact);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 7 or 8 with RESULT_OK shows a loading message and flags a reload; the
        // request itself is sent from onResume.
        if ((requestCode == 8 || requestCode == 7)) {
            if (resultCode == Activity.RESULT_OK) {
                ((BaseActivity) getActivity()).showLoading("正在重新获取配送地址");
                // 标记查询进行中，页面重新启动时据此发起请求
                cacheMap.put("queryAddress", "start");
            }
        }
    }

    private void queryContacts() {
        Map<String, String> testParams = new HashMap<String, String>();
        testParams.put("id", "1");
        HttpExecutor.getInstance().getRequest(getActivity(), "getcontactslist", testParams, GetContactsListEvent.class, null, this);
    }

    public void onEventMainThread(GetContactsListEvent event) {
        // Any reply resets the flag. A code other than 10000, or empty data, leaves models null,
        // and buildContacts turns that into an empty list, so the screen then shows no rows.
        cacheMap.put("queryAddress", "end");
        ArrayList<ContactModel> models = null;
        if (event.getApiCode() == 10000) {
            if (event.getData() != null && event.getData().size() > 0) {
                models = new ArrayList<ContactModel>();
                for (PlaneContact2 contact : event.getData()) {
                    models.add(new ContactModel(contact, true));
                }
            }
        }
        // Rebuilding with selectedContact marks the originally chosen row again within the new
        // data.
        contactList = buildContacts(selectedContact, models);
        adapter.setContacts(contactList);
        ((BaseActivity) getActivity()).hideLoading();
    }

    private void finishWithContact(ContactModel contact) {
        Intent intent = new Intent();
        intent.putExtra("contact", contact);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }


    /**
     * Shows whatever list it holds; setContacts swaps in a new list and asks the ListView to
     * redraw.
     */
    class ContactAdapter extends BaseAdapter {
        ArrayList<ContactModel> contacts;

        public ContactAdapter(ArrayList<ContactModel> contacts) {
            this.contacts = contacts;
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int i) {
            return contacts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            AddressLabelHolder holder;
            // A new row creates a holder and uses its view; a recycled row takes its holder back
            // from the view tag.
            if (convertView == null) {
                holder = new AddressLabelHolder(PlaneAddressSelectFragment.this);
                convertView = holder.getView();
            } else {
                holder = (AddressLabelHolder) convertView.getTag();
            }
            ContactModel contact = contacts.get(i);
            holder.setData(contact);
            if (contact.getAddress().isDefault()) {
                // 确认选中的item
                selectedItemHolder = holder;
            }
            return convertView;
        }

        public void setContacts(ArrayList<ContactModel> contacts) {
            this.contacts = contacts;
            notifyDataSetChanged();
        }
    }

}
