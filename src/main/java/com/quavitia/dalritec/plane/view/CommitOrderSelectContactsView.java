/*
 * Shows the order's contact person: an add/change button and a detail row with name and phone.
 * updateContacts stores the given contact, fills the row, shows it only when both name and phone
 * are present, and labels the button by whether a name is set. Clicks on the button go to whatever
 * listener the caller passes in.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.dalritec.plane.bean.Contacts;

import unnamed.AppUtils;

public class CommitOrderSelectContactsView extends LinearLayout {

	private LinearLayout rootLayout;
	private TextView nameText;
	private TextView phoneText;
	private Button addButton;
	private LinearLayout contactsDetailLayout;

	/**
	 * Starts as a new Contacts and is only ever replaced by a non-null one, so getContacts never
	 * returns null.
	 */
	private Contacts contacts;

	public CommitOrderSelectContactsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);
	}

	public CommitOrderSelectContactsView(Context context) {
		super(context);

		initViews(context);
	}

	private void initViews(Context context) {
		contacts = new Contacts();

		setOrientation(LinearLayout.VERTICAL);

		// Inflated with a null parent, so the XML root's own layout parameters are not applied;
		// addView then gives it default ones.
		rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				2130903044, null);
		addView(rootLayout);

		addButton = (Button) rootLayout
				.findViewById(R.id.commit_order_contacts_view_addbutton_id);
		nameText = (TextView) rootLayout
				.findViewById(R.id.commit_order_contacts_name_text_id);
		phoneText = (TextView) rootLayout
				.findViewById(R.id.commit_order_contacts_phone_text_id);
		contactsDetailLayout = (LinearLayout) rootLayout
				.findViewById(R.id.commit_order_contacts_detail_layout_id);
		// Hidden until updateContacts receives a contact with both a name and a phone.
		contactsDetailLayout.setVisibility(View.GONE);
	}

	public Contacts getContacts() {
		return contacts;
	}

	public void setAddContactsClickListener(OnClickListener listener) {
		addButton.setOnClickListener(listener);
	}

	/**
	 * A null argument keeps the previous contact but hides its row; the button label below still
	 * reflects that previous contact.
	 */
	public void updateContacts(Contacts contacts) {
		if (contacts != null) {
			this.contacts = contacts;

			nameText.setText(this.contacts.getName());
			phoneText.setText(this.contacts.getPhonenum());
			if (AppUtils.isEmpty(contacts.getName())
					|| AppUtils.isEmpty(contacts.getPhonenum())) {
				contactsDetailLayout.setVisibility(View.GONE);
			} else {
				contactsDetailLayout.setVisibility(View.VISIBLE);
			}
		} else {
			contactsDetailLayout.setVisibility(View.GONE);
		}

		// The label needs only a name, not a phone, so a contact with a name but no phone gets 更改
		// while its row stays hidden.
		addButton
				.setText(this.contacts != null
						&& !AppUtils.isEmpty(this.contacts.getName()) ? "更改"
						: "添加");
	}
}
