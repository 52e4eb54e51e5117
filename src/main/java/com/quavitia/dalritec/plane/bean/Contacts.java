/*
 * Holds one contact with its list of addresses and converts it to and from an Android Parcel, a
 * database Cursor row, ContentValues and JSON. Each constructor that takes a source first runs the
 * no-argument constructor, so every field starts non-null, and then overwrites fields from that
 * source. In every form, addresses are a JSON array of objects with the keys addsheng, addshi,
 * addxian, addother and postcode, so all writers and readers must agree on those keys. For sync,
 * getSyncJSONObject wraps the record under type "C" and includes contact details only for records
 * flagged new or modified.
 */
package com.quavitia.dalritec.plane.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Address;
import unnamed.ContactsCreator;
import unnamed.SyncItem;
import unnamed.AppUtils;

/**
 * Implements SyncItem, so sync code can load it from a Cursor or JSON, write it as ContentValues
 * or JSON, and tag it with a class type.
 */
public class Contacts implements Parcelable, SyncItem {
	private String sid; // 联系人服务端ID
	private String cid;
	private String syncflag;// 同步标志，“m”修改记录，“s”同步记录，“n”新增记录
	private String owner;
	private String sign;
	private ArrayList<Address> addresses;// 联系人关联的地址
	private String name;
	private String phonenum;
	private String email;

	/**
	 * Only the Parcel carries this flag; getJSONObject, getContentValues and setCursor neither
	 * write nor read it.
	 */
	private boolean select; // 是否被选中

	/**
	 * Gives every String field a non-null value and a fresh random cid. Syncflag is "s", so a
	 * contact built with no source gets a unique local id and is sent by getSyncJSONObject without
	 * its details.
	 */
	public Contacts() {
		setSid("");
		setCid(UUID.randomUUID().toString());
		setSyncflag("s");
		setOwner("");
		setSign("");
		setName("");
		setPhonenum("");
		setEmail("");

		addresses = new ArrayList<Address>();
	}

	/**
	 * Runs the defaults first, so if the row's address column is empty or not JSON, the address
	 * list stays empty rather than null.
	 */
	public Contacts(Cursor cursor) {
		this();
		setCursor(cursor);
	}

	public Contacts(Parcel parcel) {
		this();
		readFromParcel(parcel);
	}

	/**
	 * Missing keys become empty strings through optString and overwrite the defaults, so JSON
	 * without a "cid" key leaves cid as "" rather than the random id.
	 */
	public Contacts(JSONObject jsonObject) {
		this();
		setJSONObject(jsonObject);
	}

	/**
	 * Only name and phone number decide equality; sid, cid, email and addresses are ignored, so
	 * two records with different cids can be equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Contacts) {
			Contacts tmp = (Contacts) o;
			if (tmp.getName().equals(this.getName())
					&& tmp.getPhonenum().equals(this.getPhonenum())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same two fields as equals, so equal contacts hash alike: 37 + 17*name.hashCode() +
	 * 17*phonenum.hashCode(), wrapping on int overflow. Both fields share one multiplier, so
	 * swapping name and phone gives the same hash.
	 */
	@Override
	public int hashCode() {
		int hashCode = 37;
		hashCode += this.getName().hashCode() * 17;
		hashCode += this.getPhonenum().hashCode() * 17;
		return hashCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match readFromParcel exactly: sid, cid, syncflag, owner, sign, name,
	 * phonenum, email, select as an int, then addresses as one JSON string.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (dest != null) {
			// 写入sid、cid
			dest.writeString(this.getSid());
			dest.writeString(this.getCid());

			// 写入additional信息
			dest.writeString(this.getSyncflag());
			dest.writeString(this.getOwner());
			dest.writeString(this.getSign());

			// 写入各属性
			dest.writeString(this.getName());
			dest.writeString(this.getPhonenum());
			dest.writeString(this.getEmail());

			// The select flag is written as 1 or 0, and readFromParcel treats only 1 as true.
			dest.writeInt(isSelect() ? 1 : 0);

			// 写入地址
			JSONArray jsonArray = new JSONArray();
			ArrayList<Address> addressList = this.getAddresses();
			for (Address address : addressList) {
				// Null entries are skipped, so a list [a, null, b] is written as a two-element
				// array and reads back as two addresses.
				if (address == null)
					continue;

				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("addsheng", Address.getProvince(address));
					jsonObject.put("addshi", Address.getCity(address));
					jsonObject.put("addxian", Address.getCounty(address));
					jsonObject.put("addother", Address.getOther(address));
					jsonObject.put("postcode", Address.getPostcode(address));
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A string is always written, "[]" when there are no addresses, so the reader's last
			// readString stays in step.
			dest.writeString(jsonArray.toString());
		}
	}

	public static final Parcelable.Creator<Contacts> CREATOR = new ContactsCreator();

	/**
	 * Reads in the order writeToParcel writes; a null source leaves every field at its current
	 * value.
	 */
	public void readFromParcel(Parcel source) {
		if (source != null) {
			this.setSid(source.readString());
			this.setCid(source.readString());
			this.setSyncflag(source.readString());
			this.setOwner(source.readString());
			this.setSign(source.readString());
			this.setName(source.readString());
			this.setPhonenum(source.readString());
			this.setEmail(source.readString());

			this.setSelect(source.readInt() == 1);

			// 读取地址
			String strAddress = source.readString();
			// The address list is replaced only when the string is non-empty JSON; otherwise the
			// current list is kept, which right after construction is empty.
			if (!AppUtils.isEmpty(strAddress)
					&& AppUtils.isJsonString(strAddress)) {
				try {
					JSONArray jsonArray = new JSONArray(strAddress);
					if (jsonArray != null) {
						// Clearing first means a reused object keeps no old addresses; entries
						// that are not objects make optJSONObject return null and are skipped.
						this.addresses.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							if (jsonObject != null) {
								Address address = new Address();
								// Missing keys give empty strings through optString, so each
								// rebuilt Address gets five non-null parts.
								Address.setProvince(address,
										jsonObject.optString("addsheng"));
								Address.setCity(address,
										jsonObject.optString("addshi"));
								Address.setCounty(address,
										jsonObject.optString("addxian"));
								Address.setOther(address,
										jsonObject.optString("addother"));
								Address.setPostcode(address,
										jsonObject.optString("postcode"));
								this.addresses.add(address);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @描述: 排除名称为空的联系人
	 * @返回: boolean
	 */
	public boolean isEffective() {
		if (AppUtils.isEmpty(getName())) {
			return false;
		}
		return true;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getSyncflag() {
		return syncflag;
	}

	public void setSyncflag(String syncflag) {
		this.syncflag = syncflag;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by callers go straight into this
	 * contact.
	 */
	public ArrayList<Address> getAddresses() {
		return addresses;
	}

	/**
	 * Null is ignored, so this method never adds a null to the list; duplicates are allowed.
	 */
	public void addAddress(Address address) {
		if (address == null)
			return;
		this.addresses.add(address);
	}

	/**
	 * Copies into the existing list; this contact's own getAddresses() list may be passed in.
	 */
	public void setAddresses(ArrayList<Address> addresses) {
		// Copying first matters when the argument is this.addresses itself, because clearing
		// before addAll would otherwise empty both lists and lose every entry.
		final ArrayList<Address> copy = new ArrayList<Address>(addresses);
		this.addresses.clear();
		this.addresses.addAll(copy);
	}

	public void deleteAddress(Address address) {
		if (address == null) {
			return;
		}
		// List.remove matches with Address.equals and removes only the first match.
		this.addresses.remove(address);
	}

	/**
	 * The new address goes to index 0, so an edited address moves to the front. If oldAddress is
	 * not in the list, newAddress is still inserted; a null newAddress only deletes.
	 */
	public void updateAddress(Address oldAddress, Address newAddress) {
		this.deleteAddress(oldAddress);
		if (newAddress != null) {
			this.addresses.add(0, newAddress);
		}
	}

	public void clearAddress() {
		this.addresses.clear();
	}

	@Override
	public void setCursor(Cursor cursor) {
		if (cursor != null) {
			this.setSid(cursor.getString(cursor
					.getColumnIndex("sid")));
			this.setCid(cursor.getString(cursor
					.getColumnIndex("cid")));
			this.setSyncflag(cursor.getString(cursor
					.getColumnIndex("syncflag")));
			this.setOwner(cursor.getString(cursor
					.getColumnIndex("owner")));
			this.setSign(cursor.getString(cursor
					.getColumnIndex("sign")));
			this.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			this.setPhonenum(cursor.getString(cursor
					.getColumnIndex("phonenum")));
			this.setEmail(cursor.getString(cursor
					.getColumnIndex("email")));

			// Uses the same address format that getContentValues writes, so rows saved from
			// getContentValues read back with their addresses.
			String strAddress = cursor
					.getString(cursor
							.getColumnIndex("address"));
			if (!AppUtils.isEmpty(strAddress)
					&& AppUtils.isJsonString(strAddress)) {
				try {
					JSONArray jsonArray = new JSONArray(strAddress);
					if (jsonArray != null) {
						this.addresses.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							if (jsonObject != null) {
								Address address = new Address();
								Address.setProvince(address,
										jsonObject.optString("addsheng"));
								Address.setCity(address,
										jsonObject.optString("addshi"));
								Address.setCounty(address,
										jsonObject.optString("addxian"));
								Address.setOther(address,
										jsonObject.optString("addother"));
								Address.setPostcode(address,
										jsonObject.optString("postcode"));
								this.addresses.add(address);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void setJSONObject(JSONObject jsonObject) {
		// A null object leaves every field unchanged.
		if (jsonObject != null) {
			this.setSid(jsonObject.optString("sid"));
			this.setCid(jsonObject.optString("cid"));
			this.setSyncflag(jsonObject.optString("syncflag"));
			this.setOwner(jsonObject.optString("owner"));
			this.setSign(jsonObject.optString("sign"));

			this.setName(jsonObject.optString("name"));
			this.setPhonenum(jsonObject.optString("phonenum"));
			this.setEmail(jsonObject.optString("email"));

			/** 解析地址 **/
			String strAddress = jsonObject.optString("address");
			if (!AppUtils.isEmpty(strAddress)
					&& AppUtils.isJsonString(strAddress)) {
				try {
					JSONArray jsonArray = new JSONArray(strAddress);
					if (jsonArray != null) {
						this.addresses.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.optJSONObject(i);
							if (jObject != null) {
								Address address = new Address();
								Address.setProvince(address,
										jObject.optString("addsheng"));
								Address.setCity(address,
										jObject.optString("addshi"));
								Address.setCounty(address,
										jObject.optString("addxian"));
								Address.setOther(address,
										jObject.optString("addother"));
								Address.setPostcode(address,
										jObject.optString("postcode"));
								this.addresses.add(address);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public JSONObject getJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sid", getSid());
			jsonObject.put("cid", getCid());
			jsonObject.put("syncflag", getSyncflag());
			jsonObject.put("owner", getOwner());
			jsonObject.put("sign", getSign());

			jsonObject.put("name", getName());
			jsonObject.put("phonenum", getPhonenum());
			jsonObject.put("email", getEmail());

			JSONArray jsonArray = new JSONArray();
			ArrayList<Address> addressList = this.getAddresses();
			for (Address address : addressList) {
				if (address == null)
					continue;

				try {
					JSONObject jObject = new JSONObject();
					jObject.put("addsheng", Address.getProvince(address));
					jObject.put("addshi", Address.getCity(address));
					jObject.put("addxian", Address.getCounty(address));
					jObject.put("addother", Address.getOther(address));
					jObject.put("postcode", Address.getPostcode(address));
					jsonArray.put(jObject);
				} catch (JSONException err) {
					err.printStackTrace();
				}
			}
			jsonObject.put("address", jsonArray);
		} catch (JSONException err) {
			err.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public JSONObject getSyncJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sid", getSid());
			jsonObject.put("cid", getCid());
			jsonObject.put("syncflag", getSyncflag());
			jsonObject.put("owner", getOwner());
			jsonObject.put("sign", getSign());

			// 新增或修改的记录才带上详细内容
			if ("n".equals(getSyncflag())
					|| "m".equals(getSyncflag())) {
				jsonObject.put("name", getName());
				jsonObject.put("phonenum", getPhonenum());
				jsonObject.put("email", getEmail());

				JSONArray jsonArray = new JSONArray();
				ArrayList<Address> addressList = this.getAddresses();
				for (Address address : addressList) {
					if (address == null)
						continue;

					try {
						JSONObject jObject = new JSONObject();
						jObject.put("addsheng", Address.getProvince(address));
						jObject.put("addshi", Address.getCity(address));
						jObject.put("addxian", Address.getCounty(address));
						jObject.put("addother", Address.getOther(address));
						jObject.put("postcode", Address.getPostcode(address));
						jsonArray.put(jObject);
					} catch (JSONException err) {
						err.printStackTrace();
					}
				}
				jsonObject.put("address", jsonArray);
			}
		} catch (JSONException err) {
			err.printStackTrace();
		}

		// The envelope is built outside the first try, so a failure while filling data still
		// returns the type and whatever data was put so far.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("type", getClassType());
			jObject.put("data", jsonObject);
		} catch (JSONException err) {
			err.printStackTrace();
		}

		return jObject;
	}

	@Override
	public String getClassType() {
		return "C";
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("sid", getSid());
		contentValues.put("cid", getCid());
		contentValues.put("syncflag", getSyncflag());
		contentValues.put("owner", getOwner());
		contentValues.put("sign", getSign());

		contentValues.put("name", getName());
		contentValues.put("phonenum", getPhonenum());
		contentValues.put("email", getEmail());

		JSONArray jsonArray = new JSONArray();
		ArrayList<Address> addressList = this.getAddresses();
		for (Address address : addressList) {
			if (address == null)
				continue;

			try {
				JSONObject jObject = new JSONObject();
				jObject.put("addsheng", Address.getProvince(address));
				jObject.put("addshi", Address.getCity(address));
				jObject.put("addxian", Address.getCounty(address));
				jObject.put("addother", Address.getOther(address));
				jObject.put("postcode", Address.getPostcode(address));
				jsonArray.put(jObject);
			} catch (JSONException err) {
				err.printStackTrace();
			}
		}
		contentValues.put("address",
				jsonArray.toString());

		return contentValues;
	}
}
