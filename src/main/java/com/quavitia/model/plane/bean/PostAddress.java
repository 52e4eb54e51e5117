/*
 * Models a postal address with contact and delivery fields, and converts it to and from JSON and a
 * Parcel. Setting the province, city, district or free-text part rebuilds the combined address
 * string, but a later setAddress call replaces that string, so the order of setter calls decides
 * what address holds. The JSON and Parcel constructors both start from the no-argument
 * constructor's defaults and then overwrite every field. Equality and hashing look only at the
 * four address parts, not at name, phone or ids.
 */
package com.quavitia.model.plane.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quavitia.apps.StringUtils;
import com.quavitia.model.plane.PostalCodeDb;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAddress implements Parcelable {

	private String contactId;

	private String name;

	private String province;

	private String city;

	private String district;

	private String postCode;

	private String phone;

	private int amount;

	private String address;

	private String otherAddress;

	private String way;

	private String wayName;

	private String postId;

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	/**
	 * Joins the parts with no separators and drops the city when it equals the province. Province
	 * "P", city "P", district "D" and other "X" give "PDX"; with city "C" the result is "PCDX".
	 * The province must be non-null before any of the four part setters runs.
	 */
	private String buildAddress(){
		return getProvince() + (getProvince().equals(getCity())? "" : getCity()) + getDistrict() + getOtherAddress();
	}
	
	public void setProvince(String province) {
		this.province = province;
		address = buildAddress();
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
		address = buildAddress();
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
		address = buildAddress();
	}

	public String getOtherAddress() {
		return otherAddress;
	}

	public void setOtherAddress(String otherAddress) {
		this.otherAddress = otherAddress;
		address = buildAddress();
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostCode() {
		return postCode;
	}
	
	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}
	
	public int getAmount() {
		return amount;
	}
	
	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getWay() {
		return way;
	}
	
	public void setWay(String way) {
		this.way = way;
	}

	public String getWayName() {
		return wayName;
	}
	
	public void setWayName(String wayName) {
		this.wayName = wayName;
	}
	
	public String getPostId() {
		return postId;
	}
	
	public void setPostId(String postId) {
		this.postId = postId;
	}
	
	/**
	 * Opens the postal-code database, looks up the code by province, city and district, then
	 * closes it. The parts must already be set, and the result replaces the current postCode.
	 */
	public void lookupPostCode(Context context, String packageName){
		PostalCodeDb postDb = new PostalCodeDb(context, packageName);
		postDb.open();
		setPostCode(postDb.getPostalCode(getProvince(), getCity(), getDistrict()));
		postDb.close();
	}

	/**
	 * Gives every string a default so that the part setters and equals see non-null values, with a
	 * fresh random UUID as the contact id until a reader overwrites it. setAddress("") runs after
	 * the part setters, so address starts empty instead of holding the built default.
	 */
	public PostAddress() {
		setContactId(UUID.randomUUID().toString());
		setName("");
		setPhone("");
		setProvince("北京市");
		setCity("北京市");
		setDistrict("海淀区");
		setOtherAddress("");
		setAddress("");
		setPostCode("");
		setWay("");
		setWayName("");
		setPostId("");
	}

	public PostAddress(JSONObject obj) {		
		this();
		readFromJson(obj);
	}

	public PostAddress(Parcel in) {
		this();
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing the order or count on
	 * one side without the other misaligns every later field.
	 */
	public void readFromParcel(Parcel in) {
		if (in == null) {
			return;
		}
		setContactId(in.readString());
		setName(in.readString());
		setPhone(in.readString());
		setProvince(in.readString());
		setCity(in.readString());
		setDistrict(in.readString());
		setOtherAddress(in.readString());
		// Replaces the address just built by the part setters with the value that was written.
		setAddress(in.readString());
		setPostCode(in.readString());
		setAmount(in.readInt());
		setWay(in.readString());
		setWayName(in.readString());
		setPostId(in.readString());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (dest == null) {
			return;
		}
		dest.writeString(getContactId());
		dest.writeString(getName());
		dest.writeString(getPhone());
		dest.writeString(getProvince());
		dest.writeString(getCity());
		dest.writeString(getDistrict());
		dest.writeString(getOtherAddress());
		dest.writeString(getAddress());
		dest.writeString(getPostCode());
		dest.writeInt(getAmount());
		dest.writeString(getWay());
		dest.writeString(getWayName());
		dest.writeString(getPostId());
	}

	public static final Parcelable.Creator<PostAddress> CREATOR = new Parcelable.Creator<PostAddress>() {
		@Override
		public PostAddress createFromParcel(Parcel source) {
			PostAddress rtn = new PostAddress(source);
			return rtn;
		}

		@Override
		public PostAddress[] newArray(int size) {
			return new PostAddress[size];
		}

	};

	/**
	 * optString yields "" and optInt yields 0 for a missing key, so absent fields overwrite the
	 * defaults with empty values instead of keeping them.
	 */
	public void readFromJson(JSONObject obj) {
		if (obj == null) {
			return;
		}
		setContactId(obj.optString("contactscid"));
		setName(obj.optString("name"));
		setPhone(obj.optString("phonenum"));
		setProvince(obj.optString("addsheng"));
		setCity(obj.optString("addshi"));
		setDistrict(obj.optString("addxian"));
		setOtherAddress(obj.optString("addother"));
		// The stored "address" key wins over the built string, even when it is empty.
		setAddress(obj.optString("address"));
		setPostCode(obj.optString("postcode"));
		setAmount(obj.optInt("amount"));
		setWay(obj.optString("way"));
		setWayName(obj.optString("wayname"));
		setPostId(obj.optString("postid"));
	}

	/**
	 * Writes the same thirteen keys that readFromJson reads, so running toJson and then
	 * readFromJson restores every field.
	 */
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("contactscid", getContactId());
			obj.put("name", getName());
			obj.put("phonenum", getPhone());
			obj.put("addsheng", getProvince());
			obj.put("addshi", getCity());
			obj.put("addxian", getDistrict());
			obj.put("addother", getOtherAddress());
			obj.put("address", getAddress());
			obj.put("postcode", getPostCode());
			obj.put("amount", getAmount());
			obj.put("way", getWay());
			obj.put("wayname", getWayName());
			obj.put("postid", getPostId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}


	/**
	 * Compares only province, city, district and free text, so two entries with different names or
	 * phones at the same location are equal. The other object's four parts must be non-null.
	 */
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if (object != null && object instanceof PostAddress) {
			PostAddress obj = (PostAddress) object;
			if (obj.province.equals(province)
					&& obj.city.equals(city) && obj.district.equals(district) 
					&& obj.otherAddress.equals(otherAddress)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		int result = 37;
		result += ((17) * province.hashCode());
		result += ((17) * city.hashCode());
		result += ((17) * district.hashCode());
		result += ((17) * otherAddress.hashCode());
		return result;
	}

	public boolean hasName() {
		return !StringUtils.isEmpty(getName());
	}
	public boolean isNameEmpty() {
		return TextUtils.isEmpty(name);
	}
}
