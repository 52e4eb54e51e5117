/*
 * Lists the contacts stored through AccountDao and either manages them or lets one be chosen,
 * depending on the mode read from isForOrder in onCreate. Contacts passed in the intent under
 * "contacts_params" are marked as selected once the adapter has loaded the stored list, and marked
 * again after each reload. Adding and editing both start the edit screen with request code 50869.
 * On RESULT_OK with data, onActivityResult reloads the list from storage and redoes the visibility
 * and the marks. In select mode, tapping a contact checks only that one and returns the checked
 * list; otherwise the tap opens it for editing, and in both modes a long press offers deletion.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.Contacts;

import java.util.ArrayList;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import unnamed.AccountDao;
import unnamed.AppUtils;


/**
 * Contact list that either manages contacts or, in select mode, returns the chosen ones. The
 * subclass decides the mode through isForOrder.
 */
public abstract class BaseContactsListActivity extends RootActivity
{
	/**
	 * Copied from isForOrder once in onCreate and read by the adapter and the item listener.
	 */
	private boolean selectMode;
	private ListView contactsList;
	private ContactsSelectAdapter adapter;
	private View headerView;
	private Button addButton;
	/**
	 * Contacts handed in by the caller to show as already selected; never null after onCreate.
	 */
	private ArrayList<Contacts> contacts;
	protected abstract boolean isForOrder();
	
	
	/**
	 * Static entry points that let other classes reach the private editor and result methods.
	 */
	public static void openNewContactEditor(BaseContactsListActivity activity)
	{
		activity.openNewContact();
	}
	
	public static void editContactOf(BaseContactsListActivity activity, Contacts cont)
	{
		activity.editContact(cont);
	}
	
	private void editContact(Contacts cont)
	{
		// With the contact under contacts_params, the edit screen opens in editing mode, because
		// it treats a present extra as an edit.
		Intent intent = new Intent(this, UserCenterEditContactsActivity.class);
		intent.putExtra("contacts_params", cont);
		// Same request code as openNewContact, so onActivityResult handles both cases alike.
		startNextActivityForResult(intent, 50869);
	}
	
	public static boolean getSelectMode(BaseContactsListActivity activity)
	{
		return activity.selectMode;
	}
	
	public static ContactsSelectAdapter getAdapter(BaseContactsListActivity activity)
	{
		return activity.adapter;
	}
	
	private void checkSelectedContacts()
	{
		Contacts contact;
		// Marks each adapter item equal to one of the passed contacts; a passed contact with no
		// stored match marks nothing.
		for (int i = 0; i < contacts.size(); i++)
		{
			contact = contacts.get(i);
			adapter.checkContacts(contact);
		}
	}
	
	private View.OnClickListener addClickListener = new ContactsAddClickListener(this);
	
	private void openNewContact()
	{
		// No extra is added, so the edit screen starts a new contact.
		Intent intent = new Intent(this, UserCenterEditContactsActivity.class);
		startNextActivityForResult(intent, 50869);
	}
	
	private View.OnClickListener headerClickListener = new ContactsHeaderClickListener(this);
	
	public static void finishWithSelectionOf(BaseContactsListActivity activity)
	{
		activity.finishWithSelection();
	}
	
	public static ListView getContactsList(BaseContactsListActivity activity)
	{
		return activity.contactsList;
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new ContactsItemClickListener(this);
	
	private void finishWithSelection()
	{
		Intent intent = new Intent();
		// Holds only the contacts checked in the adapter right now, and is empty when none are
		// checked.
		intent.putExtra("contacts_params", adapter.getSelectedContactses());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private AdapterView.OnItemLongClickListener itemLongClickListener = new ContactsItemLongClickListener(this);
	
	@Override
	protected String getPageName()
	{
		return "E";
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 50869)
		{
			if (resultCode == RESULT_OK && data != null)
			{
				// Reloading replaces every item and drops the marks, so checkSelectedContacts runs
				// again after the visibility updates.
				adapter.updateItems();
				// INVISIBLE rather than GONE keeps the list's space in the layout when it is
				// empty; the header row is hidden in select mode or when there are no contacts.
				contactsList.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
				findViewById(R.id.contacts_header).setVisibility(selectMode || adapter.getCount() <= 0 ? View.GONE : View.VISIBLE);
				checkSelectedContacts();
			}
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Read before any view is set up, because the title, header and adapter all depend on it.
		selectMode = isForOrder();
		setContentView(R.layout.contacts_activity);
		
		// Initial selection; a missing extra becomes an empty list so checkSelectedContacts can
		// loop over it without a null check.
		contacts = getIntent().getParcelableArrayListExtra("contacts_params");
		if (contacts == null)
		{
			contacts = new ArrayList<Contacts>();
		}
		
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText(selectMode ? "选择联系人" : "联系人列表");
		
		Button back = (Button) findViewById(R.id.titlebar_back);
		back.setOnClickListener(new ContactsBackClickListener(this));
		
		contactsList = (ListView) findViewById(R.id.contacts_list);
		if (selectMode)
		{
			// The header becomes the list's first row and shifts every contact down one position;
			// the listeners use getItemAtPosition, which accounts for that shift.
			headerView = LayoutInflater.from(this).inflate(R.layout.account_listview_header, null);
			Button headerNext = (Button) headerView.findViewById(R.id.contacts_btn_next);
			headerNext.setOnClickListener(headerClickListener);
			contactsList.addHeaderView(headerView);
			((Button)headerView.findViewById(R.id.contacts_btn_next)).setVisibility(View.GONE);
		}
		
		contactsList.setOnItemClickListener(itemClickListener);
		contactsList.setOnItemLongClickListener(itemLongClickListener);
		// The adapter loads the stored contacts in its constructor, so getCount below already
		// reflects storage.
		adapter = new ContactsSelectAdapter(this, selectMode);
		contactsList.setAdapter(adapter);
		
		contactsList.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.contacts_header).setVisibility(selectMode || adapter.getCount() <= 0 ? View.GONE : View.VISIBLE);
		
		// Looked up in the activity's layout and relabelled as the add button.
		addButton = (Button) findViewById(R.id.contacts_btn_next);
		addButton.setOnClickListener(addClickListener);
		addButton.setText("新增");
		
		// Runs after the adapter has loaded, because the marks are set on its items.
		checkSelectedContacts();
	}

	/** The user's contacts; in select mode the checked ones are marked. */
	private static class ContactsSelectAdapter extends BaseAdapter {
		private final Context context;
		private final boolean selectMode;
		/**
		 * Replaced whole by each load, so selection flags live on these objects only until the
		 * next reload.
		 */
		private ArrayList<Contacts> items = new ArrayList<Contacts>();

		ContactsSelectAdapter(Context context, boolean selectMode) {
			this.context = context;
			this.selectMode = selectMode;
			updateItems();
		}

		/**
		 * Opens the DAO, reads the list, closes the DAO, then tells the list view to redraw.
		 */
		void updateItems() {
			AccountDao dao = new AccountDao(context);
			dao.open();
			items = dao.getContactsList();
			dao.close();
			notifyDataSetChanged();
		}

		/**
		 * Compares with equals, so a passed-in copy still matches the stored object; each match is
		 * marked and nothing is unmarked.
		 */
		void checkContacts(Contacts contact) {
			for (Contacts c : items) {
				if (c.equals(contact)) {
					c.setSelect(true);
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Compares by identity, so the argument must be an object from items, as it is when it
		 * comes from getItemAtPosition; every other item is unmarked.
		 */
		void checkOnly(Contacts contact) {
			for (Contacts c : items) {
				c.setSelect(c == contact);
			}
			notifyDataSetChanged();
		}

		ArrayList<Contacts> getSelectedContactses() {
			ArrayList<Contacts> selected = new ArrayList<Contacts>();
			for (Contacts c : items) {
				if (c.isSelect()) {
					selected.add(c);
				}
			}
			return selected;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Contacts getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when it is a TextView, otherwise builds a plain TextView in
			// code.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			int pad = AppUtils.dp2px(context, 14);
			row.setPadding(pad, pad, pad, pad);
			Contacts c = items.get(position);
			// Select mode adds a checked or empty box in front; the name and the phone number are
			// separated by four spaces.
			row.setText((selectMode ? (c.isSelect() ? "☑ " : "☐ ") : "") + c.getName() + "    " + c.getPhonenum());
			return row;
		}
	}

	private static class ContactsBackClickListener implements View.OnClickListener {
		private final BaseContactsListActivity activity;

		ContactsBackClickListener(BaseContactsListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	private static class ContactsAddClickListener implements View.OnClickListener {
		private final BaseContactsListActivity activity;

		ContactsAddClickListener(BaseContactsListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.openNewContact();
		}
	}

	/** Done choosing: the checked contacts go back. */
	private static class ContactsHeaderClickListener implements View.OnClickListener {
		private final BaseContactsListActivity activity;

		ContactsHeaderClickListener(BaseContactsListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finishWithSelection();
		}
	}

	/** Choosing: the contact tapped goes back; managing: it opens for editing. */
	private static class ContactsItemClickListener implements AdapterView.OnItemClickListener {
		private final BaseContactsListActivity activity;

		ContactsItemClickListener(BaseContactsListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			// The header row in select mode yields no Contacts, so taps on it are ignored.
			if (!(item instanceof Contacts)) {
				return;
			}
			if (activity.selectMode) {
				// Marks only this contact and returns at once, so a selection made here holds
				// exactly one contact.
				activity.adapter.checkOnly((Contacts) item);
				activity.finishWithSelection();
			} else {
				activity.editContact((Contacts) item);
			}
		}
	}

	/** A long press offers to delete the contact. */
	private static class ContactsItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final BaseContactsListActivity activity;

		ContactsItemLongClickListener(BaseContactsListActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final Object item = parent.getItemAtPosition(position);
			// Returning false for the header leaves that long press unhandled.
			if (!(item instanceof Contacts)) {
				return false;
			}
			new AlertDialog.Builder(activity).setMessage("删除联系人" + ((Contacts) item).getName() + "？")
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AccountDao dao = new AccountDao(activity);
							dao.open();
							dao.deleteJSONBean((Contacts) item);
							dao.close();
							// Reloads from storage after the delete so the removed contact leaves
							// the list.
							activity.adapter.updateItems();
						}
					})
					.setNegativeButton("取消", null).show();
			// Consumes the press so it does not also fire an item click.
			return true;
		}
	}
}
