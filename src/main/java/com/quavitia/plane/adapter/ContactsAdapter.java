/*
 * Renders saved contacts, each row showing the name, a phone line and one sub-row per address.
 * setContacts swaps the list and redraws. getView reuses row shells through the tagged holder. It
 * rebuilds the address container from scratch on every bind, inflating one address item per entry.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.model.plane.bean.Contact;
import com.quavitia.model.plane.bean.Contact.Address;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

/**
 * 添加常用联系人适配器
 * 
 */
public class ContactsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Contact> contacts;

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	public ContactsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		contacts = new ArrayList<Contact>();
	}

	/**
	 * A null argument is ignored; otherwise the list is stored by reference and the view is told
	 * to refresh.
	 */
	public void setContacts(ArrayList<Contact> contacts) {
		if (null != contacts) {
			this.contacts = contacts;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	public Contact getContact(int index) {
		return contacts.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactsViewHolder holder = null;
		if (convertView == null) {
			holder = new ContactsViewHolder();
			convertView = inflater.inflate(R.layout.view_plane_contacts_list_item, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.numberView = (TextView) convertView.findViewById(R.id.number);
			holder.addressesRoot = (LinearLayout) convertView.findViewById(R.id.addresses_root);

			convertView.setTag(holder);
		} else {
			holder = (ContactsViewHolder) convertView.getTag();
		}

		Contact contact = contacts.get(position);
		holder.nameView.setText(contact.getName());
		// The phone number is shown after a fixed label and two spaces.
		holder.numberView.setText("手机号  " + contact.getPhone());

		if (contact.getAddresses().size() > 0) {
			holder.addressesRoot.setVisibility(View.VISIBLE);
			// Clearing first is required because a recycled row still carries the previous
			// contact's address views. Without it, addresses would pile up across binds.
			holder.addressesRoot.removeAllViews();

			for (Address address : contact.getAddresses()) {
				View item = inflater.inflate(R.layout.view_plane_contacts_address_item, null);
				TextView addressView = (TextView) item.findViewById(R.id.address);

				addressView.setText(address.getFullAddress());

				holder.addressesRoot.addView(item);
			}
		} else {
			// With zero addresses the container is hidden. Its old children stay invisible until a
			// contact with addresses binds to this row and clears them.
			holder.addressesRoot.setVisibility(View.GONE);
		}

		return convertView;
	}

	public static class ContactsViewHolder {
		public TextView nameView;
		public TextView numberView;
		public LinearLayout addressesRoot;
	}
}
