package com.quavitia.model.plane.bean;

import org.json.JSONObject;

public class CheckedRecord extends Contact{
	
	private boolean checked;

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public CheckedRecord(){
		
	}
	
	public CheckedRecord(JSONObject o){
		super(o);
	}
	
	/**
	 * Copies the contact through a JSON round trip. A null contact leaves the object as the no-arg
	 * constructor does.
	 */
	public CheckedRecord(Contact contact){
		if (contact == null){
			return;
		}
		fromJson(contact.toJson());	
	}	

	/** The selected address as one line, or "" when the contact has none. */
	public String getAddress() {
		Address address = getSelectedAddress();
		return address == null ? "" : address.getFullAddress();
	}

	/** The contact data of this record. */
	public Contact getContact() {
		return this;
	}

	/** Takes over the contact data of another record; the checked state stays. */
	public void setContact(Contact contact) {
		if (contact != null) {
			fromJson(contact.toJson());
		}
	}
}
