/*
 * Holds one flight passenger's identity, ID document, birthday and booking extras (insurance,
 * ticket, price package), and moves that data between a database row (Cursor/ContentValues), JSON,
 * sync JSON and an Android Parcel. The row form carries only the ten sync and personal columns.
 * JSON and Parcel carry every serialized field, in matching key sets and a fixed order. Age is
 * derived from the dash-separated birthday: setBirthday measures it against today and
 * getAge(String) against a flight date, and both write the cached age field that getAge() returns.
 * checkPassengerAge uses that age to decide whether the adult or the child type fits.
 */
package com.quavitia.dalritec.plane.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.PassengerCreator;
import unnamed.SyncItem;

public class Passenger implements Parcelable, SyncItem {
	/**
	 * Display labels keyed by type code; isAdult treats 0 as adult and isChild treats 1 as child.
	 */
	public static final HashMap<Integer, String> passengerTypeNames;
	static {
		passengerTypeNames = new HashMap<Integer, String>();
		passengerTypeNames.put(0, "成人（12岁以上）");
		passengerTypeNames.put(1, "儿童（2-12岁）");
	}

	/**
	 * Display labels for card type codes 0 to 6; getCardtypeString returns null for any other
	 * code.
	 */
	public static final HashMap<Integer, String> cardTypeNames;
	static {
		cardTypeNames = new HashMap<Integer, String>();
		cardTypeNames.put(0, "身份证");
		cardTypeNames.put(1, "护照");
		cardTypeNames.put(2, "港澳通行证");
		cardTypeNames.put(3, "台胞证");
		cardTypeNames.put(4, "回乡证");
		cardTypeNames.put(5, "军人证");
		cardTypeNames.put(6, "其它");
	}

	private String sid;
	private String cid;
	private String syncflag;
	private String owner;
	private String sign;
	private String name;
	private int type; // 0:adult; 1:child
	private int cardType;
	private String cardnum;
	private String birthday;
	private int insuranceAmount;
	private String insuranceId;
	private String insuranceName;
	private int insuranceCount;
	private String ticketId;
	private String ticketPrice;
	private int ticketPriceType;

	/**
	 * Cached age in whole years, overwritten by every setBirthday call and by getAge(String) when
	 * both dates split into three parts.
	 */
	private int age;

	/**
	 * UI selection state only; it is not written to the Parcel, JSON or ContentValues forms.
	 */
	private boolean selected;

	/**
	 * Gives a fresh random cid and empty strings so equals, hashCode and the serializers start
	 * from non-null name and card number; syncflag starts as "s". Insurance, ticket price type and
	 * age stay 0.
	 */
	public Passenger() {
		setSid("");
		setCid(UUID.randomUUID().toString());
		setSyncflag("s");
		setOwner("");
		setSign("");
		setType(0);
		setCardtype(0);
		setName("");
		setCardnum("");
		setBirthday("");
		setInsurancename("");
		setInsuranceid("");
		setTicketid("");
		setTicketPrice("");
	}

	public Passenger(Cursor cursor) {
		// Defaults are set first so fields the cursor does not carry (insurance, ticket, price)
		// keep them.
		this();
		setCursor(cursor);
	}

	public Passenger(Parcel in) {
		this();
		readFromParcel(in);
	}

	public Passenger(JSONObject json) {
		this();
		setJSONObject(json);
	}

	/**
	 * Returns null when the age fits the passenger type, otherwise a message naming the passenger.
	 * The under-2 check runs first for every type; then an adult aged 12 or less and a child over
	 * 12 are rejected. If either date is empty or malformed, getAge returns 0, so the passenger
	 * gets the under-2 message.
	 */
	public String checkPassengerAge(String flightdate) {
		String result = null;

		String name = getName();
		int age = getAge(flightdate);

		if (age < 2) {
			result = name + "的年龄小于2周岁，云雀手机客户端不支持婴儿票购买";
		} else if (isAdult()) {
			if (age <= 12) {
				result = name + "的年龄在12周岁以下，请您为他购买儿童票";
			}
		} else if (isChild() && age > 12) {
			result = name + "的年龄大于12周岁，请您为他购买成人票";
		}

		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		// Identity is name, card type and card number; hashCode uses the same three fields so
		// equal passengers hash alike.
		if (obj != null && obj instanceof Passenger) {
			Passenger other = (Passenger) obj;
			if (getName().equals(other.getName())
					&& getCardtype() == other.getCardtype()
					&& getCardnum().equals(other.getCardnum())) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns the cached value without recomputing; it is 0 until a birthday or flight-date
	 * calculation has set it.
	 */
	public int getAge() {
		return age;
	}

	/**
	 * Both dates are expected as year-month-day joined by dashes; if either has other than three
	 * parts the result is 0 and the cached age is left unchanged. The result counts whole years
	 * from birthday to flight date.
	 */
	public int getAge(String flightdate) {
		int result = 0;
		if (!AppUtils.isEmpty(flightdate) && !AppUtils.isEmpty(birthday)) {
			String[] bs = birthday.split("-");
			String[] fs = flightdate.split("-");

			if (bs.length == 3 && fs.length == 3) {
				int byear = AppUtils.stringToInteger(bs[0]);
				int bmonth = AppUtils.stringToInteger(bs[1]);
				int bday = AppUtils.stringToInteger(bs[2]);
				Calendar bc = new GregorianCalendar(byear, bmonth - 1, bday);

				int fyear = AppUtils.stringToInteger(fs[0]);
				int fmonth = AppUtils.stringToInteger(fs[1]);
				int fday = AppUtils.stringToInteger(fs[2]);
				Calendar fc = new GregorianCalendar(fyear, fmonth - 1, fday);

				// Raw per-field differences, corrected below by borrowing a month and then a year,
				// as in manual subtraction.
				int day = fc.get(Calendar.DAY_OF_MONTH) - bc.get(Calendar.DAY_OF_MONTH);
				int month = fc.get(Calendar.MONTH) - bc.get(Calendar.MONTH);
				int year = fc.get(Calendar.YEAR) - bc.get(Calendar.YEAR);

				// Example: born on the 20th and flying on the 19th of the same month twelve years
				// later gives day -1. The calendar steps back one month, day becomes -1 plus that
				// month's length (29 for a 30-day month), and month becomes -1.
				if (day < 0) {
					month -= 1;
					fc.add(Calendar.MONTH, -1);
					day += fc.getActualMaximum(Calendar.DAY_OF_MONTH);
				}

				// Continuing the example, month -1 becomes 11 and year drops from 12 to 11, so the
				// result is 11.
				if (month < 0) {
					month += 12;
					month %= 12;
					year--;
				}

				// Both branches store year; only the first adjusts it. Example: born on the 20th
				// and flying on the 21st of the same month twelve years later gives year 12 and
				// day 1, so the result is 13, while flying exactly on the twelfth birthday keeps
				// 12.
				if (year <= 2 || year >= 12) {
					// 满12周岁后又多出任何天数，按13岁计算
					if (year == 12 && (month > 0 || day > 0)) {
						year += 1;
					}
					result = year;
				} else {
					result = year;
				}

				this.age = result;
			}
		}
		return result;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCardnum() {
		return cardnum;
	}

	public int getCardtype() {
		return cardType;
	}

	public String getCardtypeString() {
		return cardTypeNames.get(cardType);
	}

	@Override
	public String getCid() {
		return cid;
	}

	@Override
	public String getClassType() {
		return "P";
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("sid", getSid());
		cv.put("cid", getCid());
		cv.put("syncflag", getSyncflag());
		cv.put("owner", getOwner());
		cv.put("sign", getSign());
		cv.put("name", getName());
		cv.put("type", getType());
		cv.put("cardtype", getCardtype());
		cv.put("cardnum", getCardnum());
		cv.put("birthday", getBirthday());
		return cv;
	}

	public int getInsuranceamount() {
		return insuranceAmount;
	}

	public int getInsurancecount() {
		return insuranceCount;
	}

	public String getInsuranceid() {
		return insuranceId;
	}

	public String getInsurancename() {
		return insuranceName;
	}

	@Override
	public JSONObject getJSONObject() {
		// ticketPriceType goes under "packagetype" and ticketPrice under "pricestr", the same keys
		// setJSONObject reads.
		JSONObject json = new JSONObject();
		try {
			json.put("sid", getSid());
			json.put("cid", getCid());
			json.put("syncflag", getSyncflag());
			json.put("owner", getOwner());
			json.put("sign", getSign());
			json.put("name", getName());
			json.put("type", getType());
			json.put("cardtype", getCardtype());
			json.put("cardnum", getCardnum());
			json.put("birthday", getBirthday());
			json.put("insurancecount", getInsurancecount());
			json.put("insurancename", getInsurancename());
			json.put("insuranceamount", getInsuranceamount());
			json.put("insuranceid", getInsuranceid());
			json.put("ticketid", getTicketid());
			json.put("packagetype", getTicketPriceType());
			json.put("pricestr", getTicketPrice());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getOwner() {
		return owner;
	}

	@Override
	public String getSid() {
		return sid;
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

			if ("n".equals(getSyncflag())
					|| "m".equals(getSyncflag())) {
				data.put("name", getName());
				data.put("type", getType());
				data.put("cardtype", getCardtype());
				data.put("cardnum", getCardnum());
				data.put("birthday", getBirthday());
				data.put("insuranceid", getInsuranceid());
				data.put("ticketid", getTicketid());
				data.put("packagetype", getTicketPriceType());
				data.put("pricestr", getTicketPrice());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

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
		return syncflag;
	}

	public String getTicketPrice() {
		return ticketPrice;
	}

	public int getTicketPriceType() {
		return ticketPriceType;
	}

	public String getTicketid() {
		return ticketId;
	}

	public int getType() {
		return type;
	}

	/**
	 * Any type other than 0 gets the child label here, and an unknown card type prints as "null".
	 */
	public String getTypeDescription() {
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		builder.append(isAdult() ? "成人" : "儿童").append("，");
		builder.append(getCardtypeString());
		builder.append(")");
		return builder.toString();
	}

	public String getTypeShortDescription(boolean detail) {
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		builder.append(isAdult() ? "成人" : "儿童");
		// ticketPriceType 2 selects one package label and every other value selects the other.
		if (detail) {
			builder.append("，")
					.append(getTicketPriceType() == 2 ? "非套餐价" : "套餐价");
		}
		builder.append(")");
		return builder.toString();
	}

	public String getTypeString() {
		return passengerTypeNames.get(type);
	}

	@Override
	public int hashCode() {
		int result = 37;
		result += getName().hashCode() * 17;
		result += getCardtype() * 17;
		result += getCardnum().hashCode() * 17;
		return result;
	}

	public boolean isAdult() {
		return type == 0;
	}

	/**
	 * True only when the birthday splits into three parts, its year is at least 1900 and the date
	 * is not later than today. The comparison goes year, then month, then day, so a birthday equal
	 * to today passes. An empty or malformed birthday gives false.
	 */
	public boolean isBirthdayEffective() {
		boolean result = true;

		String birthday = getBirthday();
		if (!AppUtils.isEmpty(birthday)) {
			String[] bs = birthday.split("-");
			if (bs != null && bs.length == 3) {
				int by = AppUtils.stringToInteger(bs[0]);
				int bm = AppUtils.stringToInteger(bs[1]);
				int bd = AppUtils.stringToInteger(bs[2]);

				Calendar now = Calendar.getInstance();
				int year = now.get(Calendar.YEAR);
				int month = now.get(Calendar.MONTH) + 1;
				int day = now.get(Calendar.DAY_OF_MONTH);
				if (by < 1900
						|| !(by < year || (by == year && (bm < month || (bm == month && bd <= day))))) {
					result = false;
				}
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	public boolean isChild() {
		return type == 1;
	}

	public boolean isSelect() {
		return selected;
	}

	/**
	 * Reads in exactly the order writeToParcel writes; a change to one must be mirrored in the
	 * other, or every later field shifts.
	 */
	public void readFromParcel(Parcel in) {
		if (in != null) {
			setSid(in.readString());
			setCid(in.readString());
			setSyncflag(in.readString());
			setOwner(in.readString());
			setSign(in.readString());
			setName(in.readString());
			setType(in.readInt());
			setCardtype(in.readInt());
			setCardnum(in.readString());
			setBirthday(in.readString());
			setInsurancecount(in.readInt());
			setInsurancename(in.readString());
			setInsuranceamount(in.readInt());
			setInsuranceid(in.readString());
			setTicketid(in.readString());
			setTicketPriceType(in.readInt());
			setTicketPrice(in.readString());
		}
	}

	/**
	 * Besides storing the string, recomputes the cached age against the current date with the same
	 * borrow and twelve-year rules as getAge(String). Null, empty or non-three-part values set age
	 * to 0.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;

		if (!AppUtils.isEmpty(this.birthday)) {
			String[] bs = this.birthday.split("-");
			if (bs.length == 3) {
				int byear = AppUtils.stringToInteger(bs[0]);
				int bmonth = AppUtils.stringToInteger(bs[1]);
				int bday = AppUtils.stringToInteger(bs[2]);
				Calendar bc = new GregorianCalendar(byear, bmonth - 1, bday);

				Calendar cc = Calendar.getInstance();

				int day = cc.get(Calendar.DAY_OF_MONTH)
						- bc.get(Calendar.DAY_OF_MONTH);
				int month = cc.get(Calendar.MONTH) - bc.get(Calendar.MONTH);
				int year = cc.get(Calendar.YEAR) - bc.get(Calendar.YEAR);

				if (day < 0) {
					month -= 1;
					cc.add(Calendar.MONTH, -1);
					day += cc.getActualMaximum(Calendar.DAY_OF_MONTH);
				}

				if (month < 0) {
					month += 12;
					month %= 12;
					year--;
				}

				if (year <= 2 || year >= 12) {
					// 满12周岁后又多出任何天数，按13岁计算
					if (year == 12 && (month > 0 || day > 0)) {
						year += 1;
					}
					this.age = year;
				} else {
					this.age = year;
				}
			} else {
				this.age = 0;
			}
		} else {
			this.age = 0;
		}
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public void setCardtype(int cardType) {
		this.cardType = cardType;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	@Override
	public void setCursor(Cursor cursor) {
		if (cursor != null) {
			setSid(cursor.getString(cursor.getColumnIndex("sid")));
			setCid(cursor.getString(cursor.getColumnIndex("cid")));
			setSyncflag(cursor.getString(cursor
					.getColumnIndex("syncflag")));
			setOwner(cursor.getString(cursor.getColumnIndex("owner")));
			setSign(cursor.getString(cursor.getColumnIndex("sign")));
			setName(cursor.getString(cursor.getColumnIndex("name")));
			setType(cursor.getInt(cursor.getColumnIndex("type")));
			setCardtype(cursor.getInt(cursor
					.getColumnIndex("cardtype")));
			setCardnum(cursor.getString(cursor
					.getColumnIndex("cardnum")));
			setBirthday(cursor.getString(cursor
					.getColumnIndex("birthday")));
		}
	}

	public void setInsuranceamount(int insuranceAmount) {
		this.insuranceAmount = insuranceAmount;
	}

	public void setInsurancecount(int count) {
		this.insuranceCount = count;
	}

	public void setInsuranceid(String insuranceId) {
		this.insuranceId = insuranceId;
	}

	public void setInsurancename(String insuranceName) {
		this.insuranceName = insuranceName;
	}

	@Override
	public void setJSONObject(JSONObject json) {
		if (json != null) {
			setSid(json.optString("sid"));
			setCid(json.optString("cid"));
			setSyncflag(json.optString("syncflag"));
			setOwner(json.optString("owner"));
			setSign(json.optString("sign"));
			setName(json.optString("name"));
			setType(json.optInt("type"));
			setCardtype(json.optInt("cardtype"));
			setCardnum(json.optString("cardnum"));
			setBirthday(json.optString("birthday"));
			setInsurancecount(json.optInt("insurancecount"));
			setInsurancename(json.optString("insurancename"));
			setInsuranceamount(json
					.optInt("insuranceamount"));
			setInsuranceid(json.optString("insuranceid"));
			setTicketid(json.optString("ticketid"));
			setTicketPriceType(json
					.optInt("packagetype"));
			setTicketPrice(json.optString("pricestr"));
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setSelect(boolean selected) {
		this.selected = selected;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public void setSyncflag(String syncflag) {
		this.syncflag = syncflag;
	}

	public void setTicketPrice(String ticketPrice) {
		this.ticketPrice = ticketPrice;
	}

	public void setTicketPriceType(int ticketPriceType) {
		this.ticketPriceType = ticketPriceType;
	}

	public void setTicketid(String ticketid) {
		this.ticketId = ticketid;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (dest != null) {
			dest.writeString(getSid());
			dest.writeString(getCid());
			dest.writeString(getSyncflag());
			dest.writeString(getOwner());
			dest.writeString(getSign());
			dest.writeString(getName());
			dest.writeInt(getType());
			dest.writeInt(getCardtype());
			dest.writeString(getCardnum());
			dest.writeString(getBirthday());
			dest.writeInt(getInsurancecount());
			dest.writeString(getInsurancename());
			dest.writeInt(getInsuranceamount());
			dest.writeString(getInsuranceid());
			dest.writeString(getTicketid());
			dest.writeInt(getTicketPriceType());
			dest.writeString(getTicketPrice());
		}
	}

	/**
	 * Android reads this static CREATOR field to rebuild Passenger objects from a Parcel.
	 */
	public static final Parcelable.Creator<Passenger> CREATOR = new PassengerCreator();
}
