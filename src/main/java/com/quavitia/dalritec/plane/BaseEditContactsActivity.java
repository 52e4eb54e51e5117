/*
 * Edits one contact, or creates a new one owned by the first stored account, and saves it through
 * AccountDao. onCreate takes the contact from the "contacts_params" extra, and whether it is
 * present sets isEditing. isEditing then chooses the title, whether the fields are prefilled and
 * whether saving updates or inserts. Two text watchers clean the name and phone as they are typed.
 * The save listener checks both, writes the contact and returns it under the same key with
 * RESULT_OK, which the contact list takes as its cue to reload.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.Contacts;

import unnamed.AccountDao;
import unnamed.AppUtils;
import android.text.Editable;
import android.widget.Toast;
import android.content.Intent;

public abstract class BaseEditContactsActivity extends RootActivity
{
	/**
	 * Public fields read and written by the listeners below; contact is never null after onCreate.
	 */
	public Contacts contact;
	public EditText nameInput;
	public EditText phoneInput;
	public boolean isEditing;
	/**
	 * The phone number the contact had when the screen opened, taken before any edit; it is read
	 * only through getOriginalPhone.
	 */
	private String originalPhone;
	
	public static String getOriginalPhone(BaseEditContactsActivity activity)
	{
		return activity.originalPhone;
	}
	
	protected View.OnClickListener saveClickListener = new EditContactsSaveClickListener(this);
	protected TextWatcher nameWatcher = new EditContactsNameWatcher(this);
	protected TextWatcher phoneWatcher = new EditContactsPhoneWatcher(this);
	
	
	@Override
	protected String getPageName()
	{
		return "W";
	}
	
	@Override
	protected void onQueryStart(String from)
	{
		
	}

	@Override
	protected void onQueryEnd(String from, String result)
	{
		
	}

	@Override
	protected void onQueryError(String from)
	{
		
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		contact = getIntent().getParcelableExtra("contacts_params");
		// Decided before the null replacement below, so the empty contact created there still
		// counts as new.
		isEditing = contact != null;
		
		if (contact == null)
		{
			contact = new Contacts();
		}
		
		originalPhone = contact.getPhonenum();
		
		if (!isEditing)
		{
			AccountDao dao = new AccountDao(this);
			dao.open();
			Account account = dao.getFirstAccount();
			dao.close();
			// A new contact is owned by the user name of the first stored account.
			contact.setOwner(account.getUname());
		}
		
		setContentView(R.layout.contacts_edit_activity);
		
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText(isEditing ? "编辑联系人" : "新增联系人");
		
		Button back = (Button) findViewById(R.id.titlebar_back);
		back.setOnClickListener(new EditContactsBackClickListener(this));
		
		Button save = (Button) findViewById(R.id.contacts_edit_save);
		save.setOnClickListener(saveClickListener);
		
		nameInput = (EditText) findViewById(R.id.contacts_edit_name_input);
		phoneInput = (EditText) findViewById(R.id.contacts_edit_phone_input);
		// The watchers are attached before the prefill, so prefilled values pass through them too.
		nameInput.addTextChangedListener(nameWatcher);
		phoneInput.addTextChangedListener(phoneWatcher);
			
		if (isEditing)
		{
			nameInput.setText(contact.getName());
			nameInput.setSelection(nameInput.getText().length());
			phoneInput.setText(contact.getPhonenum());
			phoneInput.setSelection(phoneInput.getText().length());
		}
		
		if (savedInstanceState != null)
		{
			// a recreated instance is closed instead of restored
			finish();
		}
	}

	private static class EditContactsBackClickListener implements View.OnClickListener {
		private final BaseEditContactsActivity activity;

		EditContactsBackClickListener(BaseEditContactsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Name and a mobile number (11 digits) are needed; the contact is stored and goes back. */
	private static class EditContactsSaveClickListener implements View.OnClickListener {
		private final BaseEditContactsActivity activity;

		EditContactsSaveClickListener(BaseEditContactsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			String name = activity.nameInput.getText().toString().trim();
			String phone = activity.phoneInput.getText().toString().trim();
			// The checks run in order and stop at the first failure, each showing its own message.
			if (AppUtils.isEmpty(name)) {
				Toast.makeText(activity, "请填写联系人姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			// Exactly 11 characters, all digits; the phone watcher already caps input at 11
			// digits.
			if (!(phone.length() == 11 && AppUtils.isAllDigit(phone))) {
				Toast.makeText(activity, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			activity.contact.setName(name);
			activity.contact.setPhonenum(phone);
			AccountDao dao = new AccountDao(activity);
			dao.open();
			if (activity.isEditing) {
				dao.updateJSONBean(activity.contact);
			} else {
				// Only a new contact gets the sync flag "n"; an update keeps the flag it had.
				activity.contact.setSyncflag("n");
				dao.insertJSONBean(activity.contact);
			}
			dao.close();
			Intent data = new Intent();
			// The list screen reloads from storage on RESULT_OK with non-null data; the contact is
			// included for callers that read it.
			data.putExtra("contacts_params", activity.contact);
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}
	}

	/** Keeps the name free of leading blanks. */
	private static class EditContactsNameWatcher implements TextWatcher {
		private final BaseEditContactsActivity activity;

		EditContactsNameWatcher(BaseEditContactsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Removes one leading blank, and the delete re-enters this watcher, so a run of blanks
			// goes one per call: "  Li" becomes " Li" and then "Li".
			if (s.length() > 0 && Character.isWhitespace(s.charAt(0))) {
				s.delete(0, 1);
			}
		}
	}

	/** Keeps only digits in the phone number, at most 11. */
	private static class EditContactsPhoneWatcher implements TextWatcher {
		private final BaseEditContactsActivity activity;

		EditContactsPhoneWatcher(BaseEditContactsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Walks from the end, so deleting a character does not shift the ones still to be
			// visited; each non-digit and each character from index 11 on is removed.
			for (int i = s.length() - 1; i >= 0; i--) {
				// The length check is needed because each delete re-enters this watcher, which may
				// already have shortened s past i. For example, "13a8" loses the 'a' at index 2
				// and becomes "138".
				if (i < s.length() && (!Character.isDigit(s.charAt(i)) || i >= 11)) {
					s.delete(i, i + 1);
				}
			}
		}
	}
}
