/*
 * Holds a delivery recipient: contact name and phone, an address split into province, city, county
 * and free-text parts, a full address string and a postcode. It also stores amount, way, way name
 * and post id values, which it only passes on. Each part setter rebuilds the full address through
 * composeAddress, while setAddress overwrites it directly, so whichever runs last wins. The object
 * moves through JSON and an Android Parcel with matching field sets. updatePostcode fills the
 * postcode from PostcodeDatabase using the first three address parts, and equality and hashing
 * look only at the four parts.
 */
package com.quavitia.dalritec.plane.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.PostcodeDatabase;
import unnamed.ReceiverCreator;

public class Receiver implements Parcelable {
	private String contactsCid;
	private String name;// 联系人名字
	private String phoneNum;// 联系人电话
	private String addSheng;
	private String addShi;
	private String addXian;
	private String addOther;
	private String address;
	private String postcode;
	private int amount;
	private String way;
	private String wayName;
	private String postId;

	/**
	 * UI selection state; not serialized in JSON or the Parcel.
	 */
	private boolean selected;

	/**
	 * The region parts get default values, but setAddress("") runs last, so a new receiver's
	 * address stays empty until a part setter runs again. The intermediate strings composed while
	 * later parts are still null are discarded by that final call.
	 */
	public Receiver() {
		setContactscid(UUID.randomUUID().toString());
		setName("");
		setPhonenum("");
		setAddsheng("北京市");
		setAddshi("北京市");
		setAddxian("海淀区");
		setAddother("");
		setAddress("");
		setPostcode("");
		setWay("");
		setWayname("");
		setPostid("");
	}

	public Receiver(JSONObject json) {
		this();
		setJSONObject(json);
	}

	public Receiver(Parcel in) {
		this();
		readFromParcel(in);
	}

	/**
	 * Joins the parts with no separators, and writes the city only when it differs from the
	 * province, as with municipalities. Example: province "A", city "A", county "B", other "C"
	 * gives "ABC"; with city "D" it gives "ADBC".
	 */
	private String composeAddress() {
		StringBuilder builder = new StringBuilder();
		// 对于直辖市，省和市重复填写
		builder.append(getAddsheng())
				.append(getAddsheng().equals(getAddshi()) ? "" : getAddshi())
				.append(getAddxian()).append(getAddother());
		return builder.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		// Receivers with the same four address parts are equal even if name, phone or postcode
		// differ; hashCode uses the same parts.
		if (obj != null && obj instanceof Receiver) {
			Receiver other = (Receiver) obj;
			if (other.addSheng.equals(addSheng)
					&& other.addShi.equals(addShi)
					&& other.addXian.equals(addXian)
					&& other.addOther.equals(addOther)) {
				result = true;
			}
		}
		return result;
	}

	public String getAddother() {
		return addOther;
	}

	public String getAddress() {
		return address;
	}

	public String getAddsheng() {
		return addSheng;
	}

	public String getAddshi() {
		return addShi;
	}

	public String getAddxian() {
		return addXian;
	}

	public int getAmount() {
		return amount;
	}

	public String getContactscid() {
		return contactsCid;
	}

	public JSONObject getJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("contactscid", getContactscid());
			json.put("name", getName());
			json.put("phonenum", getPhonenum());
			json.put("addsheng", getAddsheng());
			json.put("addshi", getAddshi());
			json.put("addxian", getAddxian());
			json.put("addother", getAddother());
			json.put("address", getAddress());
			json.put("postcode", getPostcode());
			json.put("amount", getAmount());
			json.put("way", getWay());
			json.put("wayname", getWayname());
			json.put("postid", getPostid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getName() {
		return name;
	}

	public String getPhonenum() {
		return phoneNum;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getPostid() {
		return postId;
	}

	public String getWay() {
		return way;
	}

	public String getWayname() {
		return wayName;
	}

	@Override
	public int hashCode() {
		int result = 37;
		result += addSheng.hashCode() * 17;
		result += addShi.hashCode() * 17;
		result += addXian.hashCode() * 17;
		result += addOther.hashCode() * 17;
		return result;
	}

	/**
	 * Requires only a non-empty name; phone and address are not checked.
	 */
	public boolean isEffective() {
		return !AppUtils.isEmpty(getName());
	}

	public boolean isSelect() {
		return selected;
	}

	/**
	 * Order must match writeToParcel. address is read after the four parts, so the parceled full
	 * address replaces the one composed by the part setters.
	 */
	public void readFromParcel(Parcel in) {
		if (in != null) {
			setContactscid(in.readString());
			setName(in.readString());
			setPhonenum(in.readString());
			setAddsheng(in.readString());
			setAddshi(in.readString());
			setAddxian(in.readString());
			setAddother(in.readString());
			setAddress(in.readString());
			setPostcode(in.readString());
			setAmount(in.readInt());
			setWay(in.readString());
			setWayname(in.readString());
			setPostid(in.readString());
		}
	}

	/**
	 * Every part setter recomputes address, so a custom full address must be set after the parts.
	 */
	public void setAddother(String addOther) {
		this.addOther = addOther;
		this.address = composeAddress();
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddsheng(String addSheng) {
		this.addSheng = addSheng;
		this.address = composeAddress();
	}

	public void setAddshi(String addShi) {
		this.addShi = addShi;
		this.address = composeAddress();
	}

	public void setAddxian(String addXian) {
		this.addXian = addXian;
		this.address = composeAddress();
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setContactscid(String contactsCid) {
		this.contactsCid = contactsCid;
	}

	/**
	 * setAddress runs after the part setters, so the stored "address" wins, and a missing key
	 * clears it to "" through optString. A missing "contactscid" likewise replaces the random id
	 * with "".
	 */
	public void setJSONObject(JSONObject json) {
		if (json != null) {
			setContactscid(json.optString("contactscid"));
			setName(json.optString("name"));
			setPhonenum(json.optString("phonenum"));
			setAddsheng(json.optString("addsheng"));
			setAddshi(json.optString("addshi"));
			setAddxian(json.optString("addxian"));
			setAddother(json.optString("addother"));
			setAddress(json.optString("address"));
			setPostcode(json.optString("postcode"));
			setAmount(json.optInt("amount"));
			setWay(json.optString("way"));
			setWayname(json.optString("wayname"));
			setPostid(json.optString("postid"));
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhonenum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setPostid(String postId) {
		this.postId = postId;
	}

	public void setSelect(boolean selected) {
		this.selected = selected;
	}

	public void setWay(String way) {
		this.way = way;
	}

	public void setWayname(String wayName) {
		this.wayName = wayName;
	}

	/**
	 * Opens a new PostcodeDatabase on each call and closes it after one lookup by province, city
	 * and county; addOther plays no part in the postcode.
	 */
	public void updatePostcode(Context context) {
		PostcodeDatabase pdb = new PostcodeDatabase(context);
		pdb.open();
		setPostcode(pdb.getCodeByShengShiXian(getAddsheng(), getAddshi(), getAddxian()));
		pdb.close();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (dest != null) {
			dest.writeString(getContactscid());
			dest.writeString(getName());
			dest.writeString(getPhonenum());
			dest.writeString(getAddsheng());
			dest.writeString(getAddshi());
			dest.writeString(getAddxian());
			dest.writeString(getAddother());
			dest.writeString(getAddress());
			dest.writeString(getPostcode());
			dest.writeInt(getAmount());
			dest.writeString(getWay());
			dest.writeString(getWayname());
			dest.writeString(getPostid());
		}
	}

	/**
	 * Android reads this static field to recreate Receiver objects from a Parcel.
	 */
	public static final Parcelable.Creator<Receiver> CREATOR = new ReceiverCreator();
}
