/*
 * Lets the user create or edit one contact, with a name, a phone number and any number of mailing
 * addresses, and submits it through a PlaneContactsModel2. A Contact passed in the intent switches
 * the screen to edit mode; without one, a new contact starts with one address row set to a default
 * region. The name and phone watchers copy the typed text into contact as it changes. Addresses
 * live in addressList and appear as rows in addressContainer, each row's widgets tagged with its
 * list index. refreshAddressViews builds rows from the list and collectAddresses reads them back
 * by parsing the "province/city/county" button text, so both must agree on that format. Confirm
 * validates the fields and calls add or edit, and the model's callbacks return the saved contact
 * to the caller.
 */
package com.quavitia.plane;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PlaneContactsModel2;
import com.quavitia.model.plane.PostalCodeDb;
import com.quavitia.model.plane.bean.Contact;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.dalritec.plane.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaneEditContactsActivity extends BaseActivity implements PlaneContactsModel2.ContactsCallback {
	protected KxTitleView titleView;
	protected FrameLayout headFrame;
	protected FrameLayout footerFrame;
	protected LinearLayout addressContainer;
	protected View headerView;
	protected View footerView;
	protected Button selectButton;
	protected EditText addressDetailEdit;
	protected Button cancelAddressButton;
	protected EditText nameEdit;
	protected EditText phoneEdit;
	protected Button addButton;
	
	/**
	 * True when the intent supplied a Contact to edit; this picks the title, the save call and the
	 * analytics events.
	 */
	protected boolean editMode;
	/**
	 * Default address row, created only in add mode; it stays null in edit mode unless
	 * onActivityResult creates it.
	 */
	protected Contact.Address newAddress;
	/**
	 * List behind the address rows; position i matches the row whose widgets carry tag i, and
	 * refreshAddressViews restores that match after each add or delete.
	 */
	protected ArrayList<Contact.Address> addressList;
	/**
	 * Contact being edited; the text watchers and confirmListener fill it, and the success
	 * callbacks return it to the caller.
	 */
	protected Contact contact;
	/**
	 * Copy of the contact taken at start through a JSON round trip in edit mode; in add mode it
	 * follows the name, phone and address changes.
	 */
	protected Contact contactBackup;
	/**
	 * Optional footer button label, read from the "btn" intent extra.
	 */
	private String buttonText;
	/**
	 * Optional title from the "title" intent extra; when present it replaces the default add or
	 * edit title.
	 */
	protected String pageTitle;
	
	@Override
	protected KxActModel createPresenter() {
		return new PlaneContactsModel2(application);
	}
	
	@Override
	public void attachPresenter(KxActModel presenter) {
		super.attachPresenter(presenter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The contact is read before setContentView because editMode, derived from it, decides the
	    // title set below.
	    contact = getIntent().<Contact>getParcelableExtra("CONTACTS_PARAMS");
	    editMode = contact != null;
	    if (contact == null) {
		    contact = new Contact();
	    }
	    // toJson and back gives an object separate from contact, so edits to contact do not reach
	    // this backup in edit mode.
	    contactBackup = editMode ? new Contact(contact.toJson()) : new Contact();
	    
		setContentView(R.layout.activity_plane_edit_contacts);
		
		titleView = (KxTitleView)findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBackgroundColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setLeftButtonOnClickListener(cancelListener);
		titleView.setRightButton2Text("  确认  ");
		titleView.setRightButton2TextSize(15);
		titleView.setRightButton2TextColor(Color.WHITE);
		titleView.setRightButton2BackgroundResource(R.drawable.btn_select);
		titleView.setRightButton2OnClickListener(confirmListener);
		pageTitle = getIntent().getStringExtra("title");
		// The default title depends on editMode; a non-empty pageTitle then overrides it.
		titleView.setTitle(editMode ? "编辑邮寄地址" : "新增邮寄地址");
		if (!StringUtils.isEmpty(pageTitle)) {
			titleView.setTitle(pageTitle);
		}
		headFrame = (FrameLayout)findViewById(R.id.FrameLayoutHead);
		footerFrame = (FrameLayout)findViewById(R.id.FrameLayoutbottom);
		addressContainer = (LinearLayout)findViewById(R.id.LinearlayoutAddress);
		
		// Header row holding the name and phone fields, placed in headFrame.
		headerView = LayoutInflater.from(PlaneEditContactsActivity.this).inflate(R.layout.view_plane_often_head_contacts, null);
		nameEdit = (EditText) headerView.findViewById(R.id.receiver_name);
		phoneEdit = (EditText) headerView.findViewById(R.id.receiver_number);
		phoneEdit.addTextChangedListener(phoneWatcher);
		headFrame.addView(headerView);
		
		footerView = LayoutInflater.from(PlaneEditContactsActivity.this).inflate(R.layout.view_plane_footer_for_add_address, null);
		// Footer row with the add-address button; its label comes from the intent when one is
		// given.
		buttonText = getIntent().getStringExtra("btn");
		addButton = (Button)footerView.findViewById(R.id.ButtonAdd);
		addButton.setOnClickListener(addAddressListener);
		if (!StringUtils.isEmpty(buttonText)) {
			addButton.setText(buttonText);
		}
		footerFrame.addView(footerView);
		
		super.onCreate(savedInstanceState);
		
		// Registers this activity as the model's ContactsCallback, so onContactsResult and
		// onContactsEdited get the outcome of the save.
		PlaneContactsModel2 model = (PlaneContactsModel2)getPresenter();
		model.setDownloadListener(this);
		
		nameEdit.addTextChangedListener(nameWatcher);
		phoneEdit.addTextChangedListener(phoneWatcher);
		addressList = new ArrayList<Contact.Address>();
		
		// In edit mode the stored addresses are copied into addressList; a contact with no
		// addresses gives an empty list and no rows.
		if (editMode) {
			nameEdit.setText(contact.getName());
			nameEdit.setSelection(nameEdit.getText().length());
			phoneEdit.setText(contact.getPhone());
			phoneEdit.setSelection(phoneEdit.getText().length());
			if (contact.getAddresses() != null && contact.getAddresses().size() > 0) {
				for (int i = 0; i < contact.getAddresses().size(); i++) {
					addressList.add(contact.getAddresses().get(i));
				}
			}
		} else {
			// Add mode starts with one address row preset to a fixed province, city and county,
			// the same defaults addAddressListener uses.
			newAddress = new Contact.Address();
			newAddress.setProvince("北京市");
			newAddress.setCity("北京市");
			newAddress.setCounty("海淀区");
		}
		
		if (newAddress != null) {
			addressList.add(newAddress);
		}
		
		// Builds one row per address, so the rows match addressList before the user can touch
		// them.
		refreshAddressViews();
		
		// When the activity is recreated from saved state it closes itself instead of restoring
		// the form.
		if (null != savedInstanceState) {
			this.finish();
		}
		// The analytics event name differs between editing and adding.
		com.umeng.analytics.MobclickAgent.onEvent(this, editMode? "booking_contactlist_edit" : "booking_contactlist_new");
	}

	@Override
	protected void onStart() {
		AnalystManager.validatePageEntry(this, "ucenter.addcontact");
		super.onStart();
	}

	@Override
	protected void onStop() {
		AnalystManager.validatePageExit(this, "ucenter.addcontact");
		super.onStop();
	}

	/**
	 * Handles the region picked in PlaneSelectSSQActivity, started by selectAddressListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK && data != null) {
			String province = data.getStringExtra("params_sheng");
			String city = data.getStringExtra("params_shi");
			String county = data.getStringExtra("params_xian");
			
			if (null == newAddress) {
				newAddress = new Contact.Address();
			}
			// the request code encodes the address row index
			int index = (requestCode / 17969) - 1;
			Contact.Address targetAddress = addressList.get(index);
			// Missing values are stored as empty strings, so the postcode lookup below always
			// receives three non-null parts.
			targetAddress.setProvince(StringUtils.isEmpty(province)? "" : province);
			targetAddress.setCity(StringUtils.isEmpty(city)? "" : city);
			targetAddress.setCounty(StringUtils.isEmpty(county) ? "" : county);
			
			// The postcode is looked up from the region database for the new province, city and
			// county.
			PostalCodeDb db = new PostalCodeDb(this, PlaneDbConfig.getRegionDb());
			String postalCode = db.getPostalCode(targetAddress.getProvince(), targetAddress.getCity(), targetAddress.getCounty());
			targetAddress.setPostcode(postalCode);
			
			// In add mode the backup shares the same address list object.
			if (!editMode) {
				contactBackup.setAddresses(addressList);
			}
			
			// Finds the row whose select button carries the same index tag, so only that row's
			// label changes.
			for (int i = 0; i < addressContainer.getChildCount(); i++) {
				Button button = (Button) addressContainer.getChildAt(i).findViewById(R.id.address_select);
				if (((Integer)button.getTag()).intValue() == index) {
					selectButton = button;
					break;
				}
			}
			selectButton.setText(province + "/" + city + "/" + county);
		}
	}

	@Override
	protected View createLoadingView() {
		return new PlaneLoadView(this, "正在操作联系人");
	}

	@Override
	public void onLoadError(String error) {
		super.onLoadError(error);
		hideLoading();
	}

	@Override
	public void onQueryResult(QueryResponse responseData) {
		super.onQueryResult(responseData);
		showContentView();
	}
	
	/**
	 * Returns false for null or empty text, so an empty phone never counts as all digits.
	 */
	protected boolean isAllDigits(String text) {
		if (StringUtils.isEmpty(text)) {
			return false;
		}
		
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Shown when the model reports code "90004"; the dialog's button only closes it.
	 */
	protected void showLoginTimeoutDialog() {
		AlertDialog dialog = (new AlertDialog.Builder(PlaneEditContactsActivity.this)).create();
		dialog.setMessage("登录超时，请到个人中心里重新登录。");
		dialog.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}
	
	/**
	 * Type 1 adds a new contact and type 2 edits an existing one; any other value sends nothing.
	 */
	protected void saveContacts(int type, Contact contact) {
		
		switch (type) {
			case 1:
				((PlaneContactsModel2)getPresenter()).addContacts(contact);
				break;
			
			case 2:
				((PlaneContactsModel2)getPresenter()).editContacts(contact);
				break;
			
			default: break;
		}
		
	}
	
	/**
	 * Rebuilds addressList from the rows on screen, so text typed in a row is kept before rows are
	 * added, removed or submitted.
	 */
	protected void collectAddresses() {
		if (addressList != null && addressContainer != null) {
			addressList.clear();
			for (int i = 0; i < addressContainer.getChildCount(); i++) {
				View oView = addressContainer.getChildAt(i);
				Button btColumn = (Button) oView.findViewById(R.id.address_select);
				EditText etKey = (EditText) oView.findViewById(R.id.address_other);
				
				Contact.Address address = new Contact.Address();				
				
				String value = btColumn.getText().toString();				
				// String.split drops trailing empty parts, so "A/B/" would give two parts; adding
				// "xx" gives "A/B/xx" and three parts, and "xx" is mapped back to an empty county.
				if (!StringUtils.isEmpty(value) && value.endsWith("/")) {
					value = value + "xx";
				}
				String[] addressValueArr =  value.split("/");
				// A row whose label does not split into exactly three parts is left out of
				// addressList.
				if (addressValueArr.length == 3) {
					address.setProvince((StringUtils.isEmpty(addressValueArr[0]) || (addressValueArr[0].equals("xx"))) ? "" : addressValueArr[0]);
					address.setCity((StringUtils.isEmpty(addressValueArr[1]) || (addressValueArr[1].equals("xx"))) ? "" : addressValueArr[1]);
					address.setCounty((StringUtils.isEmpty(addressValueArr[2]) || (addressValueArr[2].equals("xx"))) ? "" : addressValueArr[2]);
					address.setDetail(etKey.getText().toString());
					// Each address is saved with the region database config before it is added to
					// the list.
					address.save(PlaneEditContactsActivity.this, PlaneDbConfig.getRegionDb());
					addressList.add(address);
				}
			}
		}
	}
	
	/**
	 * Deletes every row and builds them again, so each row's tags equal its current index in
	 * addressList.
	 */
	protected void refreshAddressViews() {
		addressContainer.removeAllViews();
		if (addressList != null && addressList.size() > 0) {
			for (int i = 0; i < addressList.size(); i++) {// 刷新列表 重新生成 View
				addAddressView(i, addressList.get(i));
			}
		}
	}

	/**
	 * Builds one address row and appends it; the select button, detail field, delete button and
	 * delete area all get tag i, which the listeners use to find the address.
	 */
	protected void addAddressView(int i, Contact.Address address) {
		View oView = LayoutInflater.from(PlaneEditContactsActivity.this).inflate(R.layout.view_plane_often_contacts_item, null);
		// The selectButton, addressDetailEdit and cancelAddressButton fields end up pointing at
		// the widgets of the last row built.
		selectButton = (Button) oView.findViewById(R.id.address_select);
		addressDetailEdit = (EditText) oView.findViewById(R.id.address_other);
		cancelAddressButton = (Button) oView.findViewById(R.id.cancel_address);
		RelativeLayout cancelLayout = (RelativeLayout) oView.findViewById(R.id.cancel_layout);
		oView.setTag(oView.getId());

		selectButton.setTag(i);
		selectButton.setOnClickListener(selectAddressListener);
		addressDetailEdit.setTag(i);
		addressDetailEdit.addTextChangedListener(addressWatcher);
		cancelAddressButton.setTag("");
		cancelAddressButton.setTag(i);
		cancelAddressButton.setOnClickListener(deleteAddressListener);
		cancelLayout.setTag(i);
		cancelLayout.setOnClickListener(cancelLayoutListener);
		// This slash-joined label is the format collectAddresses parses back into the three region
		// parts.
		selectButton.setText(address.getProvince() + "/" + address.getCity() + "/" + address.getCounty());
		addressDetailEdit.setText(address.getDetail());
		
		addressContainer.addView(oView);
	}
	
	@Override
	public void onContactsResult(String message, String code) {
		if ("10000".equals(code)) {
			Intent intent = new Intent();
			intent.putExtra("C", contact);
			PlaneEditContactsActivity.this.setResult(Activity.RESULT_OK, intent);
			PlaneEditContactsActivity.this.finish();
		} else if ("90004".equals(code)) {
			showLoginTimeoutDialog();
		} else if ("10006".equals(code)) {
			if (!StringUtils.isEmpty(message)){
				AlertDialog dialog = (new AlertDialog.Builder(PlaneEditContactsActivity.this)).create();
				dialog.setMessage(message);
				dialog.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();
			}
		}
	}

	@Override
	public void onContactsEdited(String message, String code) {
		if ("10000".equals(code)) {
			Intent intent = new Intent();
			intent.putExtra("C", contact);
			PlaneEditContactsActivity.this.setResult(Activity.RESULT_OK, intent);
			PlaneEditContactsActivity.this.finish();
		} else if ("90004".equals(code)) {
			showLoginTimeoutDialog();
		} else if ("10006".equals(code)) {
			if (!StringUtils.isEmpty(message)){
				AlertDialog dialog = (new AlertDialog.Builder(PlaneEditContactsActivity.this)).create();
				dialog.setMessage(message);
				dialog.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();
			}
		}		
	}
	
	protected View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlaneEditContactsActivity.this.finish();
			AnalystManager.trackPage("ucenter.addcontact", "click_cancle");
		}
	};

	/**
	 * Hides the keyboard, copies the address rows into the contact, then checks in order: name
	 * present, name byte length, no punctuation in the name, phone present, phone format, then
	 * each address's street text. The first check that fails shows a dialog and stops; the contact
	 * is saved only when every check passes.
	 */
	protected View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AnalystManager.trackPage("ucenter.addcontact", "click_ok");
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
			
			collectAddresses();			
			
			contact.setAddresses(addressList);
			
			// Name and phone come from the values the watchers copied into contact, not from the
			// edit fields at this point.
			if (StringUtils.isEmpty(contact.getName())) {
				AlertDialog dialog = (new AlertDialog.Builder(PlaneEditContactsActivity.this)).create();
				dialog.setMessage("请填写联系人姓名");
				dialog.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						nameEdit.requestFocus();
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				dialog.show();
				return;
			} else if (!isNameLengthValid(contact.getName())) {
				final AlertDialog nameDialog = (new AlertDialog.Builder(PlaneEditContactsActivity.this)).create();
				nameDialog.setMessage("联系人姓名有误，请核实后重新输入");
				nameDialog.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						nameEdit.requestFocus();
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				nameDialog.show();
				return;
			} else if(!StringUtils.isEmpty(contact.getName())){
				// Each character of the name is matched alone against this set of ASCII and
				// full-width punctuation; one match is enough to reject the name.
				Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}\':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
				
	    		boolean hasIllegalChar = false;
	    		char ch;
	    		Matcher m;
	    		String username = contact.getName();
	    		for (int i=0;i<username.length();i++) {
	    			ch = username.charAt(i);
	    			m = p.matcher(String.valueOf(ch));
	    			if (m.matches()) {
	    				hasIllegalChar = true;
	    			}   
	    		}
	    		if (hasIllegalChar) {
	    			AlertDialog dialog = (new AlertDialog.Builder(PlaneEditContactsActivity.this)).create();
	    			dialog.setMessage("联系人姓名有误，请核实后重新输入");
					dialog.setButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							nameEdit.requestFocus();
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
							inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					});
					dialog.show();
	    			return;
	    		}
			}				
			
			if (StringUtils.isEmpty(contact.getPhone())) {
				AlertDialog dialog = (new AlertDialog.Builder(PlaneEditContactsActivity.this)).create();
				dialog.setMessage("请填写手机号码");
				dialog.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						phoneEdit.requestFocus();
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				dialog.show();
			} else if (StringUtils.isEmpty(contact.getPhone()) || contact.getPhone().length() != 11 || !isAllDigits(contact.getPhone()) || contact.getPhone().charAt(0) != '1') {
				AlertDialog dialog = (new AlertDialog.Builder(PlaneEditContactsActivity.this)).create();
				dialog.setMessage("请填写正确的手机号码");
				dialog.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						phoneEdit.requestFocus();
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				dialog.show();
			} else {
				// 其他检查
				if (addressList != null && addressList.size() > 0) {
					// Each address needs non-empty street text of at most 255 characters; an
					// overlong one focuses the street field of the row at the same position.
					for (int i = 0; i < addressList.size(); i++) {
						Contact.Address address = addressList.get(i);
						if (StringUtils.isEmpty(address.getDetail())) {
							AlertDialog dialog = (new AlertDialog.Builder(PlaneEditContactsActivity.this)).create();
							dialog.setMessage("请填写街道地址");
							dialog.setButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							dialog.show();
							return;
						} else if (address.getDetail().length() > 255) {
							final View finalView = addressContainer.getChildAt(i);
							AlertDialog dialog = (new AlertDialog.Builder(PlaneEditContactsActivity.this)).create();
							dialog.setMessage("地址过长，请简化街道地址");
							dialog.setButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (addressContainer != null) {
										finalView.findViewById(R.id.address_other).requestFocus();
										InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
										inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
									}
								}
							});
							dialog.show();
							return;
						}
					}
				}
				
				com.umeng.analytics.MobclickAgent.onEvent(PlaneEditContactsActivity.this, "booking_editcontact_savesuccess");
				
				// 添加或者修改联系人
				if (editMode) {
					com.umeng.analytics.MobclickAgent.onEvent(PlaneEditContactsActivity.this, "click_x_l_button_success");
					saveContacts(2, contact);
				} else {
					com.umeng.analytics.MobclickAgent.onEvent(PlaneEditContactsActivity.this, "click_l_button_success");
					saveContacts(1, contact);
				}
			}
		}
	};
	
	/**
	 * Keeps contact's name in step with the name field, without spaces and at most 14 characters.
	 */
	protected TextWatcher nameWatcher = new TextWatcher() {
		protected String previousText;

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,
				int after) {
			// Stores the trimmed text before the change so afterTextChanged can tell whether it
			// changed.
			previousText = text.toString().trim();
		}

		@Override
		public void afterTextChanged(Editable text) {
			String currentText = text.toString().trim();
			// Only the stored name loses its spaces; the field keeps them unless the text is cut:
			// typing "Li Lei" stores "LiLei".
			currentText = currentText.replace(" ", "");
			if (!currentText.equals(previousText)) {
				if (currentText.length() > 14) {
					currentText = currentText.substring(0, 14);
					// setText calls this watcher again, but the shortened text is at most 14
					// characters, so the second pass writes nothing back.
					nameEdit.setText(currentText);
					nameEdit.setSelection(nameEdit.getText().length());
				}
			}
			contact.setName(currentText);
			if (!editMode) {
				contactBackup.setName(contact.getName());
			}
		}
	};

	/**
	 * Keeps contact's phone in step with the phone field: a first character other than '1' clears
	 * the field, text longer than 11 characters is cut to 11, and otherwise non-digits are
	 * removed.
	 */
	protected TextWatcher phoneWatcher = new TextWatcher() {
		protected String previousText;
		
		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			previousText = text.toString().trim();	
		}

		@Override
		public void afterTextChanged(Editable text) {
			String currentText = text.toString().trim();
			if (!currentText.equals(previousText) && currentText.length() > 0) {
				if (currentText.length() == 1 && currentText.charAt(0) != '1') {
					phoneEdit.setText("");
				} else if (currentText.length() > 11) {
					currentText = currentText.substring(0, 11);
					phoneEdit.setText(currentText);
					phoneEdit.setSelection(phoneEdit.getText().length());
				} else {
					// Only the first non-digit found is handled, but replace removes every copy of
					// it: "1a2a3" becomes "123". The setText below calls this watcher again, which
					// removes the next kind of non-digit, until the text stops changing.
					for (int i = 0; i < currentText.length(); i++) {
						char c = currentText.charAt(i);
						if (!Character.isDigit(c)) {
							currentText = currentText.replace(String.valueOf(c), "");
							break;
						}
					}
					
					phoneEdit.setText(currentText);
					phoneEdit.setSelection(phoneEdit.getText().length());
				}
			}
			
			contact.setPhone(currentText);
			if (!editMode) {
				contactBackup.setPhone(contact.getPhone());
			}
		}
	};

	/**
	 * Does nothing; collectAddresses reads street text straight from the rows.
	 */
	protected TextWatcher addressWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable text) {
		}
	};
	
	/**
	 * Opens the region picker with the row's current values; the request code 17969 * (tag + 1)
	 * carries the row index to onActivityResult, so row 0 sends 17969.
	 */
	protected View.OnClickListener selectAddressListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			Contact.Address targetAddress = addressList.get(tag);
			// 触发选择
			Intent intent = new Intent(PlaneEditContactsActivity.this, PlaneSelectSSQActivity.class);
			intent.putExtra("params_sheng", targetAddress.getProvince());
			intent.putExtra("params_shi", targetAddress.getCity());
			intent.putExtra("params_xian", targetAddress.getCounty());
			startActivityForResult(intent, 17969 * (tag + 1));
		}
	};
	
	/**
	 * Removes the row whose delete button has the same tag as the clicked view; collectAddresses
	 * runs first so text typed in other rows is kept.
	 */
	protected View.OnClickListener deleteAddressListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (addressContainer != null && addressContainer.getChildCount() > 0) {
				for (int i = 0; i < addressContainer.getChildCount(); i++) {
					View oView = addressContainer.getChildAt(i);
					if (((Integer)v.getTag()).intValue() == (Integer)oView.findViewById(R.id.cancel_address).getTag()) {
						collectAddresses();
						addressContainer.removeView(oView);
						if (addressList != null) {
							// Removes by the int index, the same number as the tag, and
							// refreshAddressViews then gives the rows after it new tags one lower.
							addressList.remove(((Integer)v.getTag()).intValue());
						}
						
						refreshAddressViews();						
					}
				}
			}

		}
	};
	
	/**
	 * Adds a row only when every existing row has street text; otherwise a toast appears and
	 * nothing changes.
	 */
	protected View.OnClickListener addAddressListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 检查是否合法
			if (addressContainer != null && addressContainer.getChildCount() > 0) {
				for (int i = 0; i < addressContainer.getChildCount(); i++) {
					View oView = addressContainer.getChildAt(i);
					EditText detailEdit = (EditText) oView.findViewById(R.id.address_other);
					String detail = detailEdit.getText().toString();
					if (StringUtils.isEmpty(detail)) {
						android.widget.Toast.makeText(PlaneEditContactsActivity.this, "请填写完整地址信息再新增", android.widget.Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
		
			// 搜集当前分页的数据
			collectAddresses();

			// 添加新的寄件地址
			Contact.Address address = new Contact.Address();
			address.setProvince("北京市");
			address.setCity("北京市");
			address.setCounty("海淀区");
			addressList.add(address);
			
			refreshAddressViews();			
		}
	};
	
	/**
	 * The delete area has the same index tag as the delete button, so both remove the same row.
	 */
	protected View.OnClickListener cancelLayoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			deleteAddressListener.onClick(v);
		}
	};
	
	/**
	 * Removes spaces, '.', '·' and '。', then measures the rest in GBK bytes; more than 54 bytes is
	 * invalid. GBK uses two bytes for a common Chinese character and one for ASCII, so ten Chinese
	 * characters give 20 bytes and pass.
	 */
	protected boolean isNameLengthValid(String name) {
		if (name.contains(" ")) {
			name  = name.replace(" ", "");
		}
		if (name.contains(".")) {
			name  = name.replace(".", "");
		}
		if (name.contains("·")) {
			name  = name.replace("·", "");
		}
		if (name.contains("。")) {
			name  = name.replace("。", "");
		}
		
		// The name is encoded, decoded and encoded again in GBK; the final byte count is what the
		// limit checks.
		byte[] rawName = name.getBytes(Charset.forName("GBK"));
		String decodedName = null;
		try {
			decodedName = new String(rawName, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// If decoding fails or yields an empty string, the GBK bytes of the name are measured
		// instead.
		rawName = (StringUtils.isEmpty(decodedName)) ? rawName : decodedName.getBytes(Charset.forName("GBK"));
		if (rawName.length > 54) {
			return false;
		} else {
			return true;
		}
	}
}
