package com.quavitia.model.plane.bean;

public class CheckedItem extends PlanePassenger{

	private boolean checked;

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public CheckedItem(){
		
	}
	
	/**
	 * Copies the passenger through toJson and parseJson. checked starts false, and a null
	 * passenger leaves the item unfilled.
	 */
	public CheckedItem(PlanePassenger user){
		if (user == null){
			return;
		}
		parseJson(user.toJson());	
	}	
}
