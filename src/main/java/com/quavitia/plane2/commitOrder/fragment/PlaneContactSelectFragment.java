/*
 * Lets the user pick a contact from a list passed in the arguments, or import one from the device
 * address book, then returns it to the calling activity as a RESULT_OK extra named "contact" and
 * finishes. initData marks the argument entry equal to "selectContact" as selected, or restores
 * the saved list after recreation, and binds it through ContactAdapter and ContactHolder.
 * selectedHolder tracks the currently selected row, so picking a new row first clears the old one.
 * Importing goes from ImportContactsHolder to onImportClick to
 * PlaneContactManagerActivity.startPickContact, and the result comes back through onActivityResult
 * and parseContactResult.
 */
package com.quavitia.plane2.commitOrder.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.ListViewUtils;
import com.quavitia.plane2.commitOrder.PlaneContactManagerActivity;
import com.quavitia.plane2.commitOrder.holder.ContactHolder;
import com.quavitia.plane2.commitOrder.holder.ImportContactsHolder;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.ui.fragment.BaseFragment;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneContactSelectFragment extends BaseFragment implements ImportContactsHolder.OnImportContactsListener {

    @InjectView(id = R.id.mListView)
    private ListView listView;
    @InjectView(id = R.id.mTitleView)
    private LinearLayout titleView;
    @InjectView(id = R.id.mBackBtn)
    private Button backButton;

    private ArrayList<ContactModel> contacts;
    private ImportContactsHolder importContactsHolder;
    private ContactAdapter contactAdapter;
    /**
     * Read from the arguments and used only to mark the initial selection in the list.
     */
    ContactModel selectedContact;
    /**
     * Set when getView binds a selected contact and when a row is clicked, so the next pick can
     * clear the previous row.
     */
    private ContactHolder selectedHolder;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishes without setting a result, so the caller receives the activity's default
            // RESULT_CANCELED unless a result was set earlier.
            getActivity().finish();
        }
    };

    @Override
    public void initContent(Bundle savedInstanceState) {
        setLayoutResId(R.layout.fragment_plane_select_contact);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle intent = getArguments();
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        selectedContact = (ContactModel) intent.getSerializable("selectContact");

        if (savedInstanceState != null) {
            // After recreation the saved list, including its selection flags, replaces the list
            // from the arguments.
            contacts = (ArrayList<ContactModel>) savedInstanceState.getSerializable("contactList");
        } else {
            contacts = markSelectedContact(selectedContact, (ArrayList<ContactModel>) intent.getSerializable("queryContactList"));
        }

        importContactsHolder = new ImportContactsHolder();
        importContactsHolder.setListener(this);
        titleView.addView(importContactsHolder.getView());
        backButton.setOnClickListener(backClickListener);
        backButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself so ListViewUtils.setListViewHeightBasedOnChildren runs once, after the first layout pass.
                backButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ListViewUtils.setListViewHeightBasedOnChildren(listView);
            }
        });

        contactAdapter = new ContactAdapter(contacts);
        listView.setAdapter(contactAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactHolder holder = (ContactHolder) view.getTag();

                // A row that is not yet selected first clears the previous holder's selection. The
                // holder's own click listener then runs, and if the row ends up selected its
                // contact is returned at once.
                if (!(holder.getData().isSelected())) {
                    if (selectedHolder != null) {
                        selectedHolder.clearSelection();
                    }

                    selectedHolder = holder;
                }

                holder.getClickListener().onClick(view);
                if (holder.getData().isSelected()) {
                    returnContact(holder.getData());
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Key must match the one read in initData.
        outState.putSerializable("contactList", contacts);
    }

    /**
     * Matches with contains and indexOf, i.e. ContactModel.equals, and flags only the first equal
     * entry in the given list. A null list becomes an empty one.
     */
    private ArrayList<ContactModel> markSelectedContact(ContactModel selectedContact, ArrayList<ContactModel> contacts) {
        if (contacts == null) {
            contacts = new ArrayList<>();
        } else if (selectedContact != null) {
            if (contacts.contains(selectedContact)) {
                contacts.get(contacts.indexOf(selectedContact)).setSelected(true);
            }
        }

        return contacts;
    }

    @Override
    public void onImportClick() {
        AnalystManager.trackPage(PlaneContactManagerActivity.formKey, "formpage_choose_person_contacts");
        PlaneContactManagerActivity.startPickContact(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 5 are handled; anything else is ignored.
        if (requestCode != 5) return;

        ContactModel contact = parseContactResult(getActivity(), resultCode, data);
        if (contact == null) return;
        returnContact(contact);
    }

    // Reads the picked contact's name and its first phone number.
    public static ContactModel parseContactResult(Activity activity, int resultCode, Intent data) {
        // Returns null unless resultCode is RESULT_OK and the intent carries a URI. The name comes
        // from the picked contact's row, then the phone table is queried by its _ID and only the
        // first number is used, with spaces removed: "12 34 56" becomes "123456". With no phone
        // rows, the phone stays unset.
        ContactModel contactModel = null;

        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                contactModel = new ContactModel();
                Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                cursor.moveToFirst();

                String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                contactModel.setName(name);

                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // The first cursor is closed before the phone query reuses its _ID.
                cursor.close();
                Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);

                if (phones.moveToNext()) {
                    String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    contactModel.setPhone(number.replaceAll(" ", ""));
                }
                phones.close();
            }
        }

        return contactModel;
    }

    /**
     * The RESULT_OK result carries the contact under "contact"; the activity finishes immediately
     * afterwards.
     */
    private void returnContact(ContactModel contact) {
        Intent intent = new Intent();
        intent.putExtra("contact", contact);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Wraps the same list object as contacts, so selection flags set through holders are also in
     * the list saved by onSaveInstanceState.
     */
    class ContactAdapter extends BaseAdapter {
        List<ContactModel> items;

        public ContactAdapter(List<ContactModel> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactModel contact = items.get(position);
            ContactHolder holder;
            // A new holder supplies the row view; recycled rows get their holder back from the
            // view tag.
            if (convertView == null) {
                holder = new ContactHolder();
                convertView = holder.getView();

            } else {
                holder = (ContactHolder) convertView.getTag();
            }
            holder.setData(contact);
            
            // Recording the holder while binding lets a later click on another row clear the
            // pre-selected one.
            if (contact.isSelected()) {
                selectedHolder = holder;
            }

            return convertView;
        }
    }
}
