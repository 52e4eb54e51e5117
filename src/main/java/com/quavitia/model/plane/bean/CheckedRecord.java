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
		readFromJson(contact.toJson());	
	}	
}
