/*
 * Shows contacts, each with a checkbox, and lets a tap pick one. updateContacts merges a new list
 * into the current one by equality, keeping the existing objects and their order, then checks a
 * given contact. A checkbox tap goes to onClick, which unchecks the other rows, checks the tapped
 * one, redraws and reports getSelectedContact to the listener. setSelectedContact does the same
 * from code.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quavitia.model.plane.bean.CheckedRecord;
import com.quavitia.model.plane.bean.Contact;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Rows hold the check state themselves; getView only copies that state to the checkbox.
	 */
	protected ArrayList<CheckedRecord> contacts;
	private LayoutInflater inflater;
	private ContactSelectListener listener;

	public static interface ContactSelectListener {
		public void onContactSelected(Contact contact);
	}

	public void setListener(ContactSelectListener listener) {
		this.listener = listener;
	}

	public static class ContactViewHolder {
		public CheckBox selectBox;
		public TextView nameView;
		public TextView addressView;
	}

	public ContactListAdapter(Context c) {
		inflater = LayoutInflater.from(c);
		contacts = new ArrayList<CheckedRecord>();
	}

	/**
	 * A null newContacts changes nothing and sends no refresh. Membership uses CheckedRecord
	 * equality through contains, indexOf and remove. For example, current A, B and new B, C remove
	 * A and append C. B stays as the old object but takes the checked flag of the new B, giving B,
	 * C.
	 */
	public void updateContacts(ArrayList<CheckedRecord> newContacts, Contact contact) {
		if (newContacts != null) {
			ArrayList<CheckedRecord> toAdd = new ArrayList<CheckedRecord>();
			ArrayList<CheckedRecord> toRemove = new ArrayList<CheckedRecord>();
			ArrayList<CheckedRecord> toUpdate = new ArrayList<CheckedRecord>();
			for (CheckedRecord p : newContacts) {
				if (!contacts.contains(p)) {
					toAdd.add(p);
				}
			}
			for (CheckedRecord p : contacts) {
				if (!newContacts.contains(p)) {
					toRemove.add(p);
				}
			}

			for (CheckedRecord p : contacts) {
				if (newContacts.contains(p)) {
					toUpdate.add(p);
				}
			}

			// 添加新的
			for (CheckedRecord p : toAdd) {
				contacts.add(p);
			}

			// 移除没有的
			for (CheckedRecord p : toRemove) {
				contacts.remove(p);
			}

			// 更新选中状态
			for (CheckedRecord p : toUpdate) {
				CheckedRecord n = newContacts.get(newContacts.indexOf(p));
				CheckedRecord o = contacts.get(contacts.indexOf(p));

				o.setChecked(n.getChecked());
			}

			// Checks only this row; the flags copied above stay as they were.
			int index = contacts.indexOf(new CheckedRecord(contact));
			if(index!=-1){
				contacts.get(index).setChecked(true);
			}
			
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	public CheckedRecord getContact(int position) {
		return contacts.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;
		if (convertView == null) {
			holder = new ContactViewHolder();
			convertView = inflater.inflate(R.layout.view_plane_select_contacts_list_item, null);
			holder.selectBox = (CheckBox) convertView.findViewById(R.id.select);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.addressView = (TextView) convertView.findViewById(R.id.address);
			// A click listener, not a checked-change listener, so the setChecked call during
			// rebinding below never calls back into the adapter.
			holder.selectBox.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		CheckedRecord c = contacts.get(position);
		holder.nameView.setText(c.getName());
		holder.addressView.setText(c.getAddress());
		// The row's record rides on the checkbox tag so onClick knows which row was tapped.
		holder.selectBox.setTag(c);
		holder.selectBox.setChecked(c.getChecked());

		return convertView;
	}

	/**
	 * Left empty; no checkbox in this adapter registers it.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	/**
	 * Never returns null. Returns the first checked record in list order, or a new empty Contact
	 * when none is checked.
	 */
	public Contact getSelectedContact() {
		ArrayList<CheckedRecord> selectedContacts = new ArrayList<CheckedRecord>();
		for (CheckedRecord p : contacts) {
			if (p.getChecked())
				selectedContacts.add(p);
		}
		Contact contact;
		if (selectedContacts.size() > 0) {
			contact = selectedContacts.get(0);
		}else{
			contact = new Contact();
		}
		return contact;
	}

	@Override
	public void onClick(View v) {
		// Tapping a box that is already checked leaves it checked, because the record is set true
		// and the redraw restores the box.
		CheckedRecord contact = (CheckedRecord) v.getTag();

		for (CheckedRecord record : contacts) {
			if (!record.equals(contact)) {
				record.setChecked(false);
			}
		}

		if (contact != null) {
			contact.setChecked(true);
		}

		notifyDataSetChanged();

		if (listener != null) {
			listener.onContactSelected(getSelectedContact());
		}
	}

	/**
	 * Null is ignored. With no matching row, every row is left unchecked, and neither a redraw nor
	 * a listener call follows.
	 */
	public void setSelectedContact(Contact contact) {
		if (contact != null) {
			CheckedRecord cc = new CheckedRecord(contact);
			for (CheckedRecord record : contacts) {
				record.setChecked(false);
			}

			int index = contacts.indexOf(cc);
			if (index != -1) {
				CheckedRecord record = contacts.get(index);
				if (record != null) {
					record.setChecked(true);
				}
				notifyDataSetChanged();
				if (listener != null) {
					listener.onContactSelected(getSelectedContact());
				}
			}
		}

	}

}
