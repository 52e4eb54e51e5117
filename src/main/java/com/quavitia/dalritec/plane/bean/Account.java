/*
 * Account record convertible to and from a database row (setCursor / getContentValues), JSON
 * (setJSONObject / getJSONObject) and a Parcel (readFromParcel / writeToParcel), plus a sync
 * payload. Every converting constructor first runs the no-arg constructor, so a null source leaves
 * the defaults in place. Those defaults are empty strings, a random cid and sync flag "s". All
 * forms use the same seven keys: sid, cid, syncflag, owner, sign, uname and pass.
 */
package com.quavitia.dalritec.plane.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountCreator;
import unnamed.SyncItem;

public class Account implements SyncItem, Parcelable {

	/**
	 * Android looks up this static CREATOR field to rebuild Account objects from a Parcel.
	 */
	public static final Creator<Account> CREATOR = new AccountCreator();

	private String serverId;
	private String clientId;
	private String syncFlag;
	private String owner;
	private String sign;

	private String userName;
	private String password;

	public Account() {
		setSid("");
		// A random UUID gives a locally created record a client id even while sid is empty.
		setCid(UUID.randomUUID().toString());
		setSyncflag("s");
		setOwner("");
		setSign("");
		setUname("");
		setPass("");
	}

	public Account(Cursor cursor) {
		this();
		setCursor(cursor);
	}

	public Account(Parcel parcel) {
		this();
		readFromParcel(parcel);
	}

	public Account(JSONObject json) {
		this();
		setJSONObject(json);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getCid() {
		return clientId;
	}

	@Override
	public String getClassType() {
		return "A";
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("sid", getSid());
		cv.put("cid", getCid());
		cv.put("syncflag", getSyncflag());
		cv.put("owner", getOwner());
		cv.put("sign", getSign());
		cv.put("uname", getUname());
		cv.put("pass", getPass());
		return cv;
	}

	@Override
	public JSONObject getJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("sid", getSid());
			json.put("cid", getCid());
			json.put("syncflag", getSyncflag());
			json.put("owner", getOwner());
			json.put("sign", getSign());
			json.put("uname", getUname());
			json.put("pass", getPass());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getOwner() {
		return owner;
	}

	public String getPass() {
		return password;
	}

	@Override
	public String getSid() {
		return serverId;
	}

	@Override
	public String getSign() {
		return sign;
	}

	@Override
	public JSONObject getSyncJSONObject() {
		JSONObject data = new JSONObject();
		try {
			data.put("sid", getSid());
			data.put("cid", getCid());
			data.put("syncflag", getSyncflag());
			data.put("owner", getOwner());
			data.put("sign", getSign());
			// Name and password are added only for flag "n" or "m". With any other flag, such as
			// the default "s", the data holds just the first five keys.
			if ("n".equals(getSyncflag()) || "m".equals(getSyncflag())) {
				data.put("uname", getUname());
				data.put("pass", getPass());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The data is wrapped as {"type": "A", "data": {...}}.
		JSONObject json = new JSONObject();
		try {
			json.put("type", getClassType());
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getSyncflag() {
		return syncFlag;
	}

	public String getUname() {
		return userName;
	}

	/**
	 * Fields are read in the order writeToParcel writes them. Changing one order without the other
	 * shifts every field into the wrong slot.
	 */
	public void readFromParcel(Parcel parcel) {

		if (parcel == null) {
			return;
		}

		setSid(parcel.readString());
		setCid(parcel.readString());
		setSyncflag(parcel.readString());
		setOwner(parcel.readString());
		setSign(parcel.readString());
		setUname(parcel.readString());
		setPass(parcel.readString());
	}

	public void setCid(String id) {
		this.clientId = id;
	}

	@Override
	public void setCursor(Cursor cursor) {
		if (cursor == null) {
			return;
		}

		// Every field is read by column name, so the cursor must hold all seven columns and be
		// positioned on a row.
		setSid(cursor.getString(cursor.getColumnIndex("sid")));
		setCid(cursor.getString(cursor.getColumnIndex("cid")));
		setSyncflag(cursor.getString(cursor.getColumnIndex("syncflag")));
		setOwner(cursor.getString(cursor.getColumnIndex("owner")));
		setSign(cursor.getString(cursor.getColumnIndex("sign")));
		setUname(cursor.getString(cursor.getColumnIndex("uname")));
		setPass(cursor.getString(cursor.getColumnIndex("pass")));
	}

	@Override
	public void setJSONObject(JSONObject json) {

		if (json == null) {
			return;
		}

		// optString gives "" for a missing key, so absent keys overwrite the defaults with empty
		// strings, the random cid included.
		setSid(json.optString("sid"));
		setCid(json.optString("cid"));
		setSyncflag(json.optString("syncflag"));
		setOwner(json.optString("owner"));
		setSign(json.optString("sign"));
		setUname(json.optString("uname"));
		setPass(json.optString("pass"));
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setPass(String password) {
		this.password = password;
	}

	public void setSid(String sid) {
		this.serverId = sid;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public void setSyncflag(String syncflag) {
		this.syncFlag = syncflag;
	}

	public void setUname(String uname) {
		this.userName = uname;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {

		if (parcel == null) {
			return;
		}

		parcel.writeString(getSid());
		parcel.writeString(getCid());
		parcel.writeString(getSyncflag());
		parcel.writeString(getOwner());
		parcel.writeString(getSign());
		parcel.writeString(getUname());
		parcel.writeString(getPass());
	}
}
