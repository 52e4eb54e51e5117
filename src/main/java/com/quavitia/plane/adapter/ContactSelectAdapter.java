/*
 * Shows contacts as selectable rows, one per address, each with a checkbox. updateContacts merges
 * the incoming contacts into contacts2, which keeps one record per contact between calls. It then
 * rebuilds the inherited contacts list as per-address rows for getView to bind. Check marks
 * survive a rebuild because wasChecked reads the previous rows before they are replaced.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavitia.model.plane.bean.CheckedRecord;
import com.quavitia.model.plane.bean.Contact;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

public class ContactSelectAdapter extends ContactListAdapter {
    private Context context;
    /**
     * One record per contact, kept across updateContacts calls, with membership decided by
     * CheckedRecord.equals through contains and indexOf.
     */
    private ArrayList<CheckedRecord> contacts2 = new ArrayList<CheckedRecord>();

    public ContactSelectAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            holder = new ContactViewHolder();

            convertView = View.inflate(context, R.layout.view_plane_select_contacts_list_item, null);
            holder.selectBox = (CheckBox)convertView.findViewById(R.id.select);
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.addressView = (TextView)convertView.findViewById(R.id.address);
            holder.selectBox.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder)convertView.getTag();
        }

        CheckedRecord item = contacts.get(position);

        holder.nameView.setText(item.getName()+" "+item.getPhone());
        holder.addressView.setText(item.getSelectedAddress().getFullAddress());
        // Each bind puts the current record on the checkbox tag, so a recycled checkbox carries
        // the record of the row it now shows; the listener itself is set only once, at inflation.
        holder.selectBox.setTag(item);
        holder.selectBox.setChecked(item.getChecked());

        return convertView;
    }

    @Override
    public void updateContacts(ArrayList<CheckedRecord> contacts, Contact selectContact) {
        // A null list changes nothing and triggers no refresh.
        if (contacts != null) {
            // The three lists are filled before contacts2 is changed, because adding to or
            // removing from contacts2 while iterating it would throw
            // ConcurrentModificationException.
            ArrayList<CheckedRecord> toAdd = new ArrayList<CheckedRecord>();
            ArrayList<CheckedRecord> toRemove = new ArrayList<CheckedRecord>();
            ArrayList<CheckedRecord> toUpdate = new ArrayList<CheckedRecord>();

            for (CheckedRecord record : contacts) {
                if (!contacts2.contains(record)) {
                    toAdd.add(record);
                }
            }

            for (CheckedRecord record : contacts2) {
                if (!contacts.contains(record)) {
                    toRemove.add(record);
                }
            }

            for (CheckedRecord record : contacts2) {
                if (contacts.contains(record)) {
                    toUpdate.add(record);
                }
            }

            for (CheckedRecord item : toAdd) {
                contacts2.add(item);
            }
            for (CheckedRecord item : toRemove) {
                contacts2.remove(item);
            }
            for (CheckedRecord item : toUpdate) {
                // For a record present in both lists, the entry already in contacts2 takes its
                // contact from the equal incoming record.
                contacts2.get(contacts2.indexOf(item)).setContact(contacts.get(contacts.indexOf(item)).getContact());
            }

            // one row per address of each contact
            ArrayList<CheckedRecord> list=new ArrayList<CheckedRecord> ();
            boolean restored = false;
            // Two contacts with 2 and 3 addresses give 5 rows. A contact with no addresses gives
            // none. A row the user checked before stays checked.
            for (int i = 0; i < contacts2.size(); i++) {
                CheckedRecord temp = contacts2.get(i);
                for (int j = 0; j < temp.getAddresses().size(); j++) {
                    CheckedRecord t = new CheckedRecord(temp.getContact());
                    t.setSelectedIndex(j);
                    // wasChecked must run here, while contacts still holds the previous rows;
                    // after the assignment below the old checks are gone.
                    t.setChecked(wasChecked(t));
                    // Becomes true when any rebuilt row came back checked, which suppresses the
                    // default selection below.
                    restored |= t.getChecked();
                    list.add(t);
                }
            }

            // Without such a row, the row of the selected contact and its selected address is
            // checked. No match leaves every checkbox unchecked.
            if (!restored && selectContact != null) {
                int pos = list.indexOf(selectContact);
                if (pos != -1) {
                    // indexOf returns the first match, so at most one row is checked this way.
                    list.get(pos).setChecked(true);
                }
            }

            this.contacts=list;
            notifyDataSetChanged();
        }
    }

    /**
     * True only when a previous row was checked, equals this row and shows the same full address
     * text; TextUtils.equals also treats two null addresses as equal.
     */
    private boolean wasChecked(CheckedRecord row) {
        // Before the first update there are no previous rows, so nothing is restored.
        if (contacts == null) {
            return false;
        }
        for (CheckedRecord old : contacts) {
            if (old.getChecked() && old.equals(row) && TextUtils.equals(
                    old.getSelectedAddress().getFullAddress(), row.getSelectedAddress().getFullAddress())) {
                return true;
            }
        }
        return false;
    }
}
