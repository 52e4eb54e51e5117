/*
 * Holds one flight booking order and moves it between JSON, a database row (Cursor in,
 * ContentValues out), an Android Parcel, and the request bodies used to commit, pay for and sync
 * it. The constructor fills the fields with non-null defaults and a random cid. The Cursor, Parcel
 * and JSON constructors then overlay their source on those defaults. Display helpers read the
 * flight and price JSON objects and the passenger list. Because they share that state, the price
 * and passengers must be set before building price texts, calling sumPriceUsePriceJSONObject or
 * building the pay payload. writeToParcel and readFromParcel must keep the exact same field order.
 */
package com.quavitia.dalritec.plane.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.OrderCreator;
import unnamed.SyncItem;

/**
 * Implements SyncItem through getClassType, getSyncJSONObject, getContentValues, setCursor and
 * setJSONObject. Implements Parcelable through writeToParcel, readFromParcel and CREATOR.
 */
public class Order implements Parcelable, SyncItem
{

	/**
	 * sid starts empty, while cid gets a fresh random UUID in the constructor. Both go into every
	 * persisted, synced and parceled form, so a loaded order keeps whatever ids its source held.
	 */
	private String	sid;
	private String	cid;
	/**
	 * Defaults to "s". getSyncJSONObject sends the full order body only when this is "n" or "m",
	 * and otherwise sends just the five identity keys.
	 */
	private String	syncFlag;
	private String	owner;
	private String	sign;
	private String	yzMsg;

	private String	orderId;
	private String	orderStatus;
	/**
	 * Both amounts are whole numbers. setOrderprice fills them from the server's "realamount" and
	 * "amount" keys. sumPriceUsePriceJSONObject sets both to the same computed total.
	 */
	private int		orderRealAmount;
	private int		orderAmount;
	/**
	 * These four display texts are filled by setOrderprice from the keys "adult", "child",
	 * "insurance" and "express". They are then stored, synced and parceled as plain strings.
	 */
	private String	adultPriceText;
	private String	childPriceText;
	private String	insuranceText;
	private String	expressText;

	/**
	 * Written as 1 or 0 to JSON, the database and the Parcel. Only an exact 1 reads back as true.
	 */
	private boolean	mobile;
	private String	pnr;
	private String	dm;
	private String	backDm;
	private String	sessId;
	private String	siteNo;

	private String	otaName;
	private String	otaTel;
	private String	otaTime;
	private String	otaEmerTel;
	private String	otaMode;
	private String	otaEi;
	private String	channel;
	/**
	 * Set only through its setter and read only by getCommitOrderJSONObject, under the key
	 * "otainsurancetypeid".
	 */
	private String	otaInsuranceTypeId;
	/**
	 * Sent under the "actcode" key in getPayOrderJSONObject and carried through the Parcel.
	 */
	private String	promoCode;

	/**
	 * {@link Passenger}s
	 */
	private ArrayList<Passenger>	passengers;
	/**
	 * {@link Contacts}
	 */
	private Contacts			contacts;
	/**
	 * {@link Receiver}
	 */
	private Receiver			receiver;
	/**
	 * Flight details, read by the getFlight* helpers through optString or optLong. setFlight
	 * ignores null, so this stays non-null once the constructor has run.
	 */
	private JSONObject			flight;
	/**
	 * setStaticdata replaces null with an empty object, so this is never null after construction.
	 */
	private JSONObject			staticData;
	/**
	 * Unit prices under keys such as "adultprice", "adultairportfee" and "adultfueltax" and their
	 * child versions. setPrice replaces null with an empty object.
	 */
	private JSONObject			price;

	/**
	 * 缺省构造函数用来创建订单
	 */
	public Order()
	{
		// Most string fields start as "" rather than null. This lets the display helpers and
		// serializers concatenate and write them without null checks.
		this.setSid("");
		// Each new order gets its own random local id. The Cursor, Parcel and JSON constructors
		// overwrite it afterwards with the stored value.
		this.setCid(UUID.randomUUID().toString());
		// "s" means a sync payload carries only sid, cid, syncflag, owner and sign until the flag
		// is changed to "n" or "m".
		this.setSyncflag("s");
		this.setOwner("");
		this.setSign("");
		this.setOrderid("");
		this.setOrderstatus("");
		this.setAdultpricetext("");
		this.setChildpricetext("");
		this.setInsurancetext("");
		this.setExpresstext("");
		this.setIsmobile(true);
		this.setPnr("");
		this.setDm("");
		this.setBackdm("");
		this.setSessid("");
		this.setSiteno("");
		this.setOtaname("");
		this.setOtatel("");
		this.setOtatime("");
		this.setOtaemertel("");
		this.setOtamode("");
		this.setOtaei("");
		this.setChannel("");
		// The containers are created here so that getters, price helpers and serializers can
		// dereference them directly. The setters for contacts, receiver and flight later ignore
		// null, which keeps this guarantee.
		this.passengers = new ArrayList<Passenger>();
		this.contacts = new Contacts();
		this.receiver = new Receiver();
		this.flight = new JSONObject();
		this.staticData = new JSONObject();
		this.price = new JSONObject();
		this.setYzMsg("");
	}

	public Order(Cursor c)
	{
		// Runs the default constructor first, so fields setCursor does not read keep their
		// defaults: promoCode, yzMsg and otaInsuranceTypeId. Nested columns that fail to parse
		// also keep their defaults.
		this();
		this.setCursor(c);
	}

	public Order(Parcel in)
	{
		// The defaults stay in place when the Parcel is null, because readFromParcel then does
		// nothing.
		this();
		this.readFromParcel(in);
	}

	/**
	 * 从JSONObject创建订单
	 * 
	 * @param data
	 */
	public Order(JSONObject data)
	{
		// Goes through the full setJSONObject. Keys missing from data become "" or 0, and that
		// includes cid, which replaces the random UUID made by this().
		this();
		this.setJSONObject(data);
	}

	/**
	 * 从JSONObject创建订单
	 * 
	 * @param data
	 */
	public Order(JSONObject data, boolean isFromOrderList)
	{
		this();
		this.setJSONObject(data);
	}

	/**
	 * 将获取到的机票详细信息设置到当前订单中
	 * 
	 * @param data
	 *            获取到的机票详细信息参数(JSONObject)
	 */
	public void copyFromKtDetails(JSONObject data)
	{
		// Uses the two-argument overlay. Identity and routing fields already on the order (sid,
		// cid, syncFlag, orderId, dm, backDm, sessId, siteNo) are kept, while passengers,
		// contacts, receiver, flight and price are replaced from data.
		this.setJSONObject(data, true);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * 根据{@link #price}中成人机票信息组合一个机票单价的描述文字
	 * 
	 * @return
	 */
	public String getAdultPrice()
	{
		// optString returns "" for a missing key, and each text value is then turned into an int
		// by AppUtils.stringToInteger.
		String adultPrice = this.price.optString(Order.ADULT_PRICE);
		String adultAirportFee = this.price.optString(Order.ADULT_AIRPORT_FEE);
		String adultFuelTax = this.price.optString(Order.ADULT_FUEL_TAX);

		int sAdultPrice = AppUtils.stringToInteger(adultPrice);
		int sAdultAirportFee = AppUtils.stringToInteger(adultAirportFee);
		int sAdultFuelTax = AppUtils.stringToInteger(adultFuelTax);

		// Counts passengers whose isAdult() is true. Passengers of other types add nothing here.
		int adultCount = 0;
		for (Passenger passenger : this.getPassengers()) {
			if (passenger.isAdult()) {
				adultCount++;
			}
		}

		// A part is added only when its value is positive, and the airport and fuel parts carry a
		// leading "+". For example, price 800, airport fee 50, fuel tax 0 and two adults give "(机票
		// ￥800+机建 ￥50) X 2".
		String prices = (sAdultPrice <= 0 ? "" : "机票 ￥" + sAdultPrice)
				+ (sAdultAirportFee <= 0 ? "" : "+机建 ￥" + sAdultAirportFee)
				+ (sAdultFuelTax <= 0 ? "" : "+燃油 ￥" + sAdultFuelTax);
		// Returns "" when no part is positive or when there are no adults. In that case the
		// display shows no adult line at all.
		if (AppUtils.isEmpty(prices) || adultCount <= 0) {
			return "";
		} else {
			return "(" + prices + ") X " + adultCount;
		}
	}

	public String getAdultpricetext()
	{
		return this.adultPriceText;
	}

	public String getBackdm()
	{
		return this.backDm;
	}

	public String getChannel()
	{
		return this.channel;
	}

	/**
	 * 根据{@link #price}中儿童机票信息组合一个机票单价的描述文字
	 * 
	 * @return
	 */
	public String getChildPrice()
	{
		// Mirrors getAdultPrice, using the child price keys and isChild(). For example, child
		// price 400 with no fees and one child gives "(机票 ￥400) X 1".
		String childPrice = this.price.optString(Order.CHILD_PRICE);
		String childAirportFee = this.price.optString(Order.CHILD_AIRPORT_FEE);
		String childFuelTax = this.price.optString(Order.CHILD_FUEL_TAX);

		int sChildPrice = AppUtils.stringToInteger(childPrice);
		int sChildAirportFee = AppUtils.stringToInteger(childAirportFee);
		int sChildFuelTax = AppUtils.stringToInteger(childFuelTax);

		int childCount = 0;
		for (Passenger passenger : this.getPassengers()) {
			if (passenger.isChild()) {
				childCount++;
			}
		}

		String prices = (sChildPrice <= 0 ? "" : "机票 ￥" + sChildPrice)
				+ (sChildAirportFee <= 0 ? "" : "+机建 ￥" + sChildAirportFee)
				+ (sChildFuelTax <= 0 ? "" : "+燃油 ￥" + sChildFuelTax);
		if (AppUtils.isEmpty(prices) || childCount <= 0) {
			return "";
		} else {
			return "(" + prices + ") X " + childCount;
		}
	}

	public String getChildpricetext()
	{
		return this.childPriceText;
	}

	@Override
	public String getCid()
	{
		return this.cid;
	}

	@Override
	public String getClassType()
	{
		// This type tag becomes the "type" value that wraps the payload in getSyncJSONObject.
		return "O";
	}

	/**
	 * 获取用于提交一个订单的JSONObject
	 * 
	 * @return
	 */
	public JSONObject getCommitOrderJSONObject()
	{
		// Builds the order-submission request. The owner goes under "uname", contacts go under
		// "linkmaninfo", and the flight date is formatted yyyy-MM-dd by getFlightDate. These keys
		// differ from the storage keys used by getJSONObject.
		JSONObject data = new JSONObject();
		try {
			data.put(Order.CID, this.getCid());
			data.put("uname", this.getOwner());
			data.put(Order.DM, this.getDm());
			data.put(Order.SITE_NO, this.getSiteno());
			data.put(Order.SESS_ID, this.getSessid());
			data.put(Order.OTA_MODE, this.getOtamode());
			// Sends the seat space code, not the display value stored under "seatspace".
			data.put(Order.SEAT_SPACE, this.getFlightSeatspacecode());
			data.put("flightdate", this.getFlightDate());
			data.put(Order.OTA_INFO_TYPE_ID, this.getOtainsurancetypeid());

			// Each passenger is serialized in list order by its own getJSONObject.
			JSONArray passengers = new JSONArray();
			for (int i = 0; i < this.passengers.size(); i++) {
				passengers.put(this.passengers.get(i).getJSONObject());
			}
			data.put(Order.PASSENGER_INFO, passengers);

			data.put("linkmaninfo", this.getContacts().getJSONObject());
			// The receiver block is added only when a receiver name is set. Orders without express
			// delivery therefore omit "receiverinfo" entirely.
			if (!AppUtils.isEmpty(this.getReceiver().getName())) {
				data.put(Order.RECEIVER_INFO, this.getReceiver()
						.getJSONObject());
			}
			// put stores the same staticData and price instances. Later changes to those objects
			// also appear in the returned payload.
			data.put(Order.STATIC_DATA, this.getStaticdata());
			data.put(Order.PRICE, this.getPrice());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public Contacts getContacts()
	{
		return this.contacts;
	}

	/**
	 * 获得提交订单时显示的联系人
	 * 
	 * @return
	 */
	public String getContactsString()
	{
		Contacts contacts = this.getContacts();
		// Name and phone joined by two spaces, for the submit screen.
		return contacts.getName() + "  " + contacts.getPhonenum();
	}

	/**
	 * 根据订单中的信息生成一个{@link ContentValues}
	 * 
	 * @return
	 */
	@Override
	public ContentValues getContentValues()
	{
		// Column names match the JSON keys used in getJSONObject, so setCursor can read back the
		// same names. Nested objects and the passenger list are stored as JSON text, and mobile is
		// stored as 1 or 0.
		ContentValues values = new ContentValues();

		values.put(Order.SID, this.getSid());
		values.put(Order.CID, this.getCid());
		values.put(Order.SYNC_FLAG, this.getSyncflag());
		values.put(Order.OWNER, this.getOwner());
		values.put(Order.SIGN, this.getSign());

		values.put(Order.ORDER_ID, this.getOrderid());
		values.put(Order.ORDER_STATUS, this.getOrderstatus());
		values.put(Order.ORDER_REAL_AMOUNT,
				Integer.valueOf(this.getOrderrealamount()));
		values.put(Order.ORDER_AMOUNT, Integer.valueOf(this.getOrderamount()));
		values.put(Order.ADULT_PRICE_TEXT, this.getAdultpricetext());
		values.put(Order.CHILD_PRICE_TEXT, this.getChildpricetext());
		values.put(Order.INSURANCE_TEXT, this.getInsurancetext());
		values.put(Order.EXPRESS_TEXT, this.getExpresstext());
		values.put(Order.IS_MOBILE, this.ismobile() ? 1 : 0);
		values.put(Order.PNR, this.getPnr());
		values.put(Order.DM, this.getDm());
		values.put(Order.BACK_DM, this.getBackdm());
		values.put(Order.SESS_ID, this.getSessid());
		values.put(Order.SITE_NO, this.getSiteno());
		values.put(Order.OTA_NAME, this.getOtaname());
		values.put(Order.OTA_TEL, this.getOtatel());
		values.put(Order.SERVER_TEL_TIME, this.getOtatime());
		values.put(Order.EMER_TEL, this.getOtaemertel());
		values.put(Order.OTA_MODE, this.getOtamode());
		values.put(Order.OTA_EI, this.getOtaei());
		values.put(Order.CHANNEL, this.getChannel());

		// Passengers become one JSON array string in a single column. setCursor parses it back
		// with new JSONArray.
		JSONArray passengers = new JSONArray();
		for (int i = 0; i < this.passengers.size(); i++) {
			passengers.put(this.passengers.get(i).getJSONObject());
		}
		values.put(Order.PASSENGER_INFO, passengers.toString());
		values.put(Order.CONTACTS_INFO, this.getContacts().getJSONObject()
				.toString());
		values.put(Order.RECEIVER_INFO, this.getReceiver().getJSONObject()
				.toString());
		values.put(Order.FLIGHT, this.getFlight().toString());
		values.put(Order.STATIC_DATA, this.getStaticdata().toString());
		values.put(Order.PRICE, this.getPrice().toString());

		return values;
	}

	public String getDm()
	{
		return this.dm;
	}

	/**
	 * 有收件人时返回邮费的显示文字，否则返回空串
	 * 
	 * @return
	 */
	public String getExpressPrice()
	{
		// The receiver's fee is shown only when a receiver name is set. For example, amount 20
		// gives "￥20", and no receiver gives "".
		String receiverName = this.receiver.getName();
		int amount = this.receiver.getAmount();
		return AppUtils.isEmpty(receiverName) ? "" : "￥" + amount;
	}

	public String getExpresstext()
	{
		return this.expressText;
	}

	public JSONObject getFlight()
	{
		return this.flight;
	}

	/**
	 * 获得机票信息中的到达城市
	 * 
	 * @return
	 */
	public String getFlightArrive()
	{
		return this.flight.optString(Order.ARRIVE);
	}

	/**
	 * 获取到达机场
	 * 
	 * @return
	 */
	public String getFlightArriveAirport()
	{
		// Airport and station strings are joined with no separator. Either one may be "" when its
		// key is missing.
		return this.flight.optString(Order.ARRIVE_AIRPORT)
				+ this.flight.optString(Order.ARRIVE_STATION);
	}

	/**
	 * 获得机票信息中的到达时间
	 * 
	 * @return
	 */
	public String getFlightArriveTime()
	{
		return this.flight.optString(Order.ARRIVE_TIME);
	}

	public String getFlightCoName()
	{
		return this.flight.optString(Order.COMPANY_NAME);
	}

	/**
	 * 获得机票信息中起飞日期，例如2012-09-22
	 * 
	 * @return
	 */
	public String getFlightDate()
	{
		// DATE is read as epoch milliseconds. If the key is missing or not numeric, optLong falls
		// back to the current time, so the result is today's date rather than an error.
		long dateMillis = this.flight.optLong(Order.DATE,
				System.currentTimeMillis());

		// The calendar from AppUtils.getEast8CalendarTimeIs0 keeps its own time zone after
		// setTimeInMillis. Year, month and day are therefore taken in that zone.
		Calendar c = AppUtils.getEast8CalendarTimeIs0();
		c.setTimeInMillis(dateMillis);
		// Calendar.MONTH is zero-based, so 1 is added. A stored month value of 2 prints as "03"
		// after padding, and day 5 prints as "05".
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DATE);
		String text = c.get(Calendar.YEAR) + "-" + (month >= 10 ? "" : "0")
				+ month + "-" + (day >= 10 ? "" : "0") + day;

		return text;
	}

	/**
	 * 获得机票信息中起飞日期及星期
	 * 
	 * @return
	 */
	public String getFlightDateString()
	{
		// Same date text as getFlightDate, followed by a space and the weekday text that
		// AppUtils.getWeekString gives for Calendar.DAY_OF_WEEK.
		long dateMillis = this.flight.optLong(Order.DATE,
				System.currentTimeMillis());

		Calendar c = AppUtils.getEast8CalendarTimeIs0();
		c.setTimeInMillis(dateMillis);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DATE);
		String text = c.get(Calendar.YEAR) + "-" + (month >= 10 ? "" : "0")
				+ month + "-" + (day >= 10 ? "" : "0") + day + " "
				+ AppUtils.getWeekString(c.get(Calendar.DAY_OF_WEEK));

		return text;
	}

	/**
	 * 获得机票信息中的出发城市
	 * 
	 * @return
	 */
	public String getFlightDepart()
	{
		return this.flight.optString(Order.DEPART);
	}

	/**
	 * 获取起飞机场
	 * 
	 * @return
	 */
	public String getFlightDepartAirport()
	{
		return this.flight.optString(Order.DEPART_AIRPORT)
				+ this.flight.optString(Order.DEPART_STATION);
	}

	/**
	 * 获取出发城市与到达城市，格式为"出发 - 到达"
	 * 
	 * @return
	 */
	public String getFlightDepartArrive()
	{
		// Missing city keys give "", so a flight object without them yields just " - ".
		return this.flight.optString(Order.DEPART) + " - "
				+ this.flight.optString(Order.ARRIVE);
	}

	/**
	 * 获得机票信息中的起飞时间
	 * 
	 * @return
	 */
	public String getFlightDepartTime()
	{
		return this.flight.optString(Order.DEPART_TIME);
	}

	/**
	 * 获得机票信息中的航班号
	 * 
	 * @return
	 */
	public String getFlightFn()
	{
		return this.flight.optString(Order.FN);
	}

	/**
	 * Display value of the seat space. getFlightSeatspacecode reads the separate code key that the
	 * commit payload sends.
	 */
	public String getFlightSeatspace()
	{
		return this.flight.optString(Order.SEAT_SPACE_VALUE);
	}

	public String getFlightSeatspacecode()
	{
		return this.flight.optString(Order.SEAT_SPACE);
	}

	/**
	 * 以第一位乘客的保险金额乘以乘客人数显示保险价格
	 * 
	 * @return
	 */
	public String getInsurancePrice()
	{
		// Uses only the first passenger's insurance amount, multiplied by the passenger count, and
		// ignores each passenger's insurance count. For example, amount 20 with three passengers
		// gives "￥20 X 3".
		if (this.getPassengers().size() > 0) {
			Passenger p0 = this.getPassengers().get(0);
			int p0Money = p0.getInsuranceamount();
			String price = "￥" + p0Money + " X " + this.getPassengers().size();
			// Returns "" when the first passenger has no positive insurance amount, even if other
			// passengers do.
			return p0Money <= 0 ? "" : price;
		} else {
			return "";
		}
	}

	public String getInsurancetext()
	{
		return this.insuranceText;
	}

	@Override
	public JSONObject getJSONObject()
	{
		// Full snapshot that uses the same keys as getContentValues, but keeps nested objects as
		// JSON instead of text. setJSONObject(JSONObject) reads this shape back.
		JSONObject data = new JSONObject();
		try {
			data.put(Order.SID, this.getSid());
			data.put(Order.CID, this.getCid());
			data.put(Order.SYNC_FLAG, this.getSyncflag());
			data.put(Order.OWNER, this.getOwner());
			data.put(Order.SIGN, this.getSign());

			data.put(Order.ORDER_ID, this.getOrderid());
			data.put(Order.ORDER_STATUS, this.getOrderstatus());
			data.put(Order.ORDER_REAL_AMOUNT, this.getOrderrealamount());
			data.put(Order.ORDER_AMOUNT, this.getOrderamount());
			data.put(Order.ADULT_PRICE_TEXT, this.getAdultpricetext());
			data.put(Order.CHILD_PRICE_TEXT, this.getChildpricetext());
			data.put(Order.INSURANCE_TEXT, this.getInsurancetext());
			data.put(Order.EXPRESS_TEXT, this.getExpresstext());
			data.put(Order.IS_MOBILE, this.ismobile() ? 1 : 0);
			data.put(Order.PNR, this.getPnr());
			data.put(Order.DM, this.getDm());
			data.put(Order.BACK_DM, this.getBackdm());
			data.put(Order.SESS_ID, this.getSessid());
			data.put(Order.SITE_NO, this.getSiteno());
			data.put(Order.OTA_NAME, this.getOtaname());
			data.put(Order.OTA_TEL, this.getOtatel());
			data.put(Order.SERVER_TEL_TIME, this.getOtatime());
			data.put(Order.EMER_TEL, this.getOtaemertel());
			data.put(Order.OTA_MODE, this.getOtamode());
			data.put(Order.OTA_EI, this.getOtaei());
			data.put(Order.CHANNEL, this.getChannel());

			JSONArray passengers = new JSONArray();
			for (int i = 0; i < this.passengers.size(); i++) {
				passengers.put(this.passengers.get(i).getJSONObject());
			}
			// flight, staticData and price are put by reference, so the snapshot shares those
			// objects with this order.
			data.put(Order.PASSENGER_INFO, passengers);
			data.put(Order.CONTACTS_INFO, this.getContacts().getJSONObject());
			data.put(Order.RECEIVER_INFO, this.getReceiver().getJSONObject());
			data.put(Order.FLIGHT, this.getFlight());
			data.put(Order.STATIC_DATA, this.getStaticdata());
			data.put(Order.PRICE, this.getPrice());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * @return the orderAmount
	 */
	public int getOrderamount()
	{
		return this.orderAmount;
	}

	public String getOrderid()
	{
		return this.orderId;
	}

	public int getOrderrealamount()
	{
		return this.orderRealAmount;
	}

	public String getOrderstatus()
	{
		return this.orderStatus;
	}

	public CharSequence getOtaNamePhone()
	{
		// Html.fromHtml turns the markup into a styled CharSequence. The phone number is shown
		// inside a font tag with color #ff7800.
		return Html.fromHtml(this.getOtaname()
				+ " (电话: <font color=\"#ff7800\">" + this.getOtatel()
				+ "</font> )");
	}

	public String getOtaei()
	{
		return this.otaEi;
	}

	public String getOtaemertel()
	{
		return this.otaEmerTel;
	}

	public String getOtainsurancetypeid()
	{
		return this.otaInsuranceTypeId;
	}

	public String getOtamode()
	{
		return this.otaMode;
	}

	public String getOtaname()
	{
		return this.otaName;
	}

	public String getOtatel()
	{
		return this.otaTel;
	}

	public String getOtatime()
	{
		return this.otaTime;
	}

	@Override
	public String getOwner()
	{
		return this.owner;
	}

	public ArrayList<Passenger> getPassengers()
	{
		return this.passengers;
	}

	/**
	 * 获取用于支付一个订单的JSONObject
	 * 
	 * @return
	 */
	public JSONObject getPayOrderJSONObject()
	{
		// Builds the payment request. The amounts come from the fields, so setOrderprice or
		// sumPriceUsePriceJSONObject must have run first or zeros are sent.
		JSONObject data = new JSONObject();
		try {
			data.put(Order.DM, this.getDm());
			data.put(Order.BACK_DM, this.getBackdm());
			data.put(Order.SITE_NO, this.getSiteno());
			data.put(Order.SESS_ID, this.getSessid());
			data.put(Order.OTA_MODE, this.getOtamode());
			data.put(Order.ORDER_ID, this.getOrderid());
			data.put(Order.ORDER_REAL_AMOUNT, this.getOrderrealamount());
			data.put(Order.ORDER_AMOUNT, this.getOrderamount());
			data.put(Order.PNR, this.getPnr());
			// The payment type is always the fixed string "alipay".
			data.put(Order.PAY_TYPE, "alipay");
			// The promo code travels under "actcode". It is null unless setPromocode or
			// readFromParcel has set it.
			data.put(Order.ACT_CODE, this.getPromocode());
			data.put(Order.STATIC_DATA, this.getStaticdata());
			data.put(Order.PRICE, this.getPrice());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public String getPnr()
	{
		return this.pnr;
	}

	/**
	 * 获得JSONObject格式的机票价格信息
	 * 
	 * @return
	 */
	public JSONObject getPrice()
	{
		return this.price;
	}

	/**
	 * @return the promoCode
	 */
	public String getPromocode()
	{
		return this.promoCode;
	}

	public Receiver getReceiver()
	{
		return this.receiver;
	}

	/**
	 * 获得提交订单时显示的快递地址
	 * 
	 * @return
	 */
	public String getReceiverAddress()
	{
		return this.getReceiver().getAddress();
	}

	/**
	 * 获得提交订单时显示的快递人
	 * 
	 * @return
	 */
	public String getReceiverName()
	{
		Receiver receiver = this.getReceiver();
		// Receiver name and phone joined by two spaces, shown on the submit screen.
		return receiver.getName() + "  " + receiver.getPhonenum();
	}

	public String getSessid()
	{
		return this.sessId;
	}

	@Override
	public String getSid()
	{
		return this.sid;
	}

	@Override
	public String getSign()
	{
		return this.sign;
	}

	public String getSiteno()
	{
		return this.siteNo;
	}

	/**
	 * @return the staticData
	 */
	public JSONObject getStaticdata()
	{
		return this.staticData;
	}

	@Override
	public JSONObject getSyncJSONObject()
	{
		// 拼接同步用的JSONObject
		JSONObject data = new JSONObject();
		try {
			data.put(Order.SID, this.getSid());
			data.put(Order.CID, this.getCid());
			data.put(Order.SYNC_FLAG, this.getSyncflag());
			data.put(Order.OWNER, this.getOwner());
			data.put(Order.SIGN, this.getSign());

			// Only the flags "n" and "m" include the order body. Any other flag, including the
			// default "s", sends the five identity keys alone.
			if ("n".equals(this.getSyncflag())
					|| "m".equals(this.getSyncflag())) {
				data.put(Order.ORDER_ID, this.getOrderid());
				data.put(Order.ORDER_STATUS, this.getOrderstatus());
				data.put(Order.ORDER_REAL_AMOUNT, this.getOrderrealamount());
				data.put(Order.ORDER_AMOUNT, this.getOrderamount());
				data.put(Order.ADULT_PRICE_TEXT, this.getAdultpricetext());
				data.put(Order.CHILD_PRICE_TEXT, this.getChildpricetext());
				data.put(Order.INSURANCE_TEXT, this.getInsurancetext());
				data.put(Order.EXPRESS_TEXT, this.getExpresstext());
				data.put(Order.IS_MOBILE, this.ismobile() ? 1 : 0);
				data.put(Order.PNR, this.getPnr());
				data.put(Order.DM, this.getDm());
				data.put(Order.BACK_DM, this.getBackdm());
				data.put(Order.SESS_ID, this.getSessid());
				data.put(Order.SITE_NO, this.getSiteno());
				data.put(Order.OTA_NAME, this.getOtaname());
				data.put(Order.OTA_TEL, this.getOtatel());
				data.put(Order.SERVER_TEL_TIME, this.getOtatime());
				data.put(Order.EMER_TEL, this.getOtaemertel());
				data.put(Order.OTA_MODE, this.getOtamode());
				data.put(Order.OTA_EI, this.getOtaei());
				data.put(Order.CHANNEL, this.getChannel());

				JSONArray passengers = new JSONArray();
				for (int i = 0; i < this.passengers.size(); i++) {
					passengers.put(this.passengers.get(i).getJSONObject());
				}
				data.put(Order.PASSENGER_INFO, passengers);
				data.put(Order.CONTACTS_INFO, this.getContacts()
						.getJSONObject());
				data.put(Order.RECEIVER_INFO, this.getReceiver()
						.getJSONObject());
				data.put(Order.FLIGHT, this.getFlight());
				data.put(Order.STATIC_DATA, this.getStaticdata());
				data.put(Order.PRICE, this.getPrice());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The result is always wrapped as {"type": "O", "data": ...}, even when the inner object
		// is partial after an exception.
		JSONObject result = new JSONObject();
		try {
			result.put("type", this.getClassType());
			result.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getSyncflag()
	{
		return this.syncFlag;
	}

	public String getYzMsg()
	{
		return this.yzMsg;
	}

	public boolean ismobile()
	{
		return this.mobile;
	}

	/**
	 * 从Parcel中获取订单
	 * 
	 * @param in
	 */
	public void readFromParcel(Parcel in)
	{
		// Reads values in exactly the order writeToParcel writes them: strings and ints first,
		// then six JSON strings, then yzMsg. A change to one method without the other shifts every
		// later field.
		if (in != null) {
			this.setSid(in.readString());
			this.setCid(in.readString());
			this.setSyncflag(in.readString());
			this.setOwner(in.readString());
			this.setSign(in.readString());
			this.setOrderid(in.readString());
			this.setOrderstatus(in.readString());
			this.setOrderrealamount(in.readInt());
			this.setOrderamount(in.readInt());
			this.setAdultpricetext(in.readString());
			this.setChildpricetext(in.readString());
			this.setInsurancetext(in.readString());
			this.setExpresstext(in.readString());
			// The flag was written as 1 or 0, and only 1 reads back as true.
			this.setIsmobile(in.readInt() == 1);
			this.setPnr(in.readString());
			this.setDm(in.readString());
			this.setBackdm(in.readString());
			this.setSessid(in.readString());
			this.setSiteno(in.readString());
			this.setOtaname(in.readString());
			this.setOtatel(in.readString());
			this.setOtatime(in.readString());
			this.setOtaemertel(in.readString());
			this.setOtamode(in.readString());
			this.setOtaei(in.readString());
			this.setChannel(in.readString());
			this.setPromocode(in.readString());

			// The list is cleared before parsing. If new JSONArray throws, the order ends up with
			// no passengers instead of stale ones.
			this.passengers.clear();
			String passengers = in.readString();
			try {
				JSONArray data = new JSONArray(passengers);
				for (int i = 0; i < data.length(); i++) {
					this.passengers.add(new Passenger(data.optJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// On a parse failure the previous contacts are kept. When called from the Parcel
			// constructor, those are the empty defaults from this().
			String str = in.readString();
			try {
				JSONObject data = new JSONObject(str);
				this.setContacts(new Contacts(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Same pattern for the receiver, flight, staticData and price. Each one is read even
			// if an earlier parse failed, so the read position stays aligned.
			str = in.readString();
			try {
				JSONObject data = new JSONObject(str);
				this.setReceiver(new Receiver(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			str = in.readString();
			try {
				JSONObject data = new JSONObject(str);
				this.setFlight(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			str = in.readString();
			try {
				JSONObject data = new JSONObject(str);
				this.setStaticdata(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			str = in.readString();
			try {
				JSONObject data = new JSONObject(str);
				this.setPrice(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Read last because writeToParcel writes it last.
			this.setYzMsg(in.readString());
		}
	}

	public void setAdultpricetext(String adultPriceText)
	{
		this.adultPriceText = adultPriceText;
	}

	public void setBackdm(String backDm)
	{
		this.backDm = backDm;
	}

	public void setChannel(String channel)
	{
		this.channel = channel;
	}

	public void setChildpricetext(String childPriceText)
	{
		this.childPriceText = childPriceText;
	}

	public void setCid(String cid)
	{
		this.cid = cid;
	}

	public void setContacts(Contacts contacts)
	{
		// null is ignored, which keeps contacts non-null for getContactsString and the
		// serializers.
		if (contacts != null) {
			this.contacts = contacts;
		}
	}

	@Override
	public void setCursor(Cursor c)
	{
		// Columns are looked up by the same names getContentValues writes. promoCode, yzMsg and
		// otaInsuranceTypeId are not read and keep their current values.
		if (c != null) {
			this.setSid(c.getString(c.getColumnIndex(Order.SID)));
			this.setCid(c.getString(c.getColumnIndex(Order.CID)));
			this.setSyncflag(c.getString(c.getColumnIndex(Order.SYNC_FLAG)));
			this.setOwner(c.getString(c.getColumnIndex(Order.OWNER)));
			this.setSign(c.getString(c.getColumnIndex(Order.SIGN)));

			this.setOrderid(c.getString(c.getColumnIndex(Order.ORDER_ID)));
			this.setOrderstatus(c
					.getString(c.getColumnIndex(Order.ORDER_STATUS)));
			this.setOrderrealamount(c.getInt(c
					.getColumnIndex(Order.ORDER_REAL_AMOUNT)));
			this.setOrderamount(c.getInt(c.getColumnIndex(Order.ORDER_AMOUNT)));
			this.setAdultpricetext(c.getString(c
					.getColumnIndex(Order.ADULT_PRICE_TEXT)));
			this.setChildpricetext(c.getString(c
					.getColumnIndex(Order.CHILD_PRICE_TEXT)));
			this.setInsurancetext(c.getString(c
					.getColumnIndex(Order.INSURANCE_TEXT)));
			this.setExpresstext(c.getString(c
					.getColumnIndex(Order.EXPRESS_TEXT)));
			// The column holds 1 or 0, and only 1 becomes true.
			this.setIsmobile(c.getInt(c.getColumnIndex(Order.IS_MOBILE)) == 1);
			this.setPnr(c.getString(c.getColumnIndex(Order.PNR)));
			this.setDm(c.getString(c.getColumnIndex(Order.DM)));
			this.setBackdm(c.getString(c.getColumnIndex(Order.BACK_DM)));
			this.setSessid(c.getString(c.getColumnIndex(Order.SESS_ID)));
			this.setSiteno(c.getString(c.getColumnIndex(Order.SITE_NO)));
			this.setOtaname(c.getString(c.getColumnIndex(Order.OTA_NAME)));
			this.setOtatel(c.getString(c.getColumnIndex(Order.OTA_TEL)));
			this.setOtatime(c.getString(c.getColumnIndex(Order.SERVER_TEL_TIME)));
			this.setOtaemertel(c.getString(c
					.getColumnIndex(Order.EMER_TEL)));
			this.setOtamode(c.getString(c.getColumnIndex(Order.OTA_MODE)));
			this.setOtaei(c.getString(c.getColumnIndex(Order.OTA_EI)));
			this.setChannel(c.getString(c.getColumnIndex(Order.CHANNEL)));

			String passengers = c.getString(c
					.getColumnIndex(Order.PASSENGER_INFO));
			// Cleared before parsing, so a bad column leaves the list empty rather than mixing in
			// old passengers.
			this.passengers.clear();
			try {
				JSONArray data = new JSONArray(passengers);
				for (int i = 0; i < data.length(); i++) {
					this.passengers.add(new Passenger(data.optJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String contacts = c.getString(c
					.getColumnIndex(Order.CONTACTS_INFO));
			// If the stored text is not valid JSON, the exception is printed and the current
			// contacts are kept. The same applies to receiver, flight, staticData and price below.
			try {
				JSONObject data = new JSONObject(contacts);
				this.setContacts(new Contacts(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String receiver = c.getString(c
					.getColumnIndex(Order.RECEIVER_INFO));
			try {
				JSONObject data = new JSONObject(receiver);
				this.setReceiver(new Receiver(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String flight = c.getString(c.getColumnIndex(Order.FLIGHT));
			try {
				JSONObject data = new JSONObject(flight);
				this.setFlight(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String staticData = c.getString(c
					.getColumnIndex(Order.STATIC_DATA));
			try {
				JSONObject data = new JSONObject(staticData);
				this.setStaticdata(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String price = c.getString(c.getColumnIndex(Order.PRICE));
			try {
				JSONObject data = new JSONObject(price);
				this.setPrice(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void setDm(String dm)
	{
		this.dm = dm;
	}

	public void setExpresstext(String expressText)
	{
		this.expressText = expressText;
	}

	/**
	 * @param flight
	 */
	public void setFlight(JSONObject flight)
	{
		// null is ignored. A source with neither flight key therefore keeps the current flight
		// object.
		if (flight != null) {
			this.flight = flight;
		}
	}

	/**
	 * @param seatspace
	 */
	public void setFlightSeatspace(String seatspace)
	{
		try {
			// Writes into the current flight object in place. Any other holder of that same
			// object, for example a JSON built by getJSONObject, also sees the change.
			this.flight.put(Order.SEAT_SPACE_VALUE, seatspace);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param seatspacecode
	 */
	public void setFlightSeatspacecode(String seatspacecode)
	{
		try {
			this.flight.put(Order.SEAT_SPACE, seatspacecode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setInsurancetext(String insuranceText)
	{
		this.insuranceText = insuranceText;
	}

	public void setIsmobile(boolean mobile)
	{
		this.mobile = mobile;
	}

	/**
	 * 使用JSONObject初始化一个订单
	 * 
	 * @param data
	 */
	@Override
	public void setJSONObject(JSONObject data)
	{
		// Overwrites every scalar field. optString and optInt give "" and 0 for missing keys, so a
		// missing key clears the value instead of keeping it.
		if (data != null) {
			this.setSid(data.optString(Order.SID));
			this.setCid(data.optString(Order.CID));
			this.setSyncflag(data.optString(Order.SYNC_FLAG));
			this.setOwner(data.optString(Order.OWNER));
			this.setSign(data.optString(Order.SIGN));

			this.setOrderid(data.optString(Order.ORDER_ID));
			this.setOrderstatus(data.optString(Order.ORDER_STATUS));
			this.setOrderrealamount(data.optInt(Order.ORDER_REAL_AMOUNT));
			this.setOrderamount(data.optInt(Order.ORDER_AMOUNT));
			this.setAdultpricetext(data.optString(Order.ADULT_PRICE_TEXT));
			this.setChildpricetext(data.optString(Order.CHILD_PRICE_TEXT));
			this.setInsurancetext(data.optString(Order.INSURANCE_TEXT));
			this.setExpresstext(data.optString(Order.EXPRESS_TEXT));
			// optInt returns 0 for a missing key, so mobile becomes false unless the key holds 1.
			this.setIsmobile(data.optInt(Order.IS_MOBILE) == 1);
			this.setPnr(data.optString(Order.PNR));
			this.setDm(data.optString(Order.DM));
			this.setBackdm(data.optString(Order.BACK_DM));
			this.setSessid(data.optString(Order.SESS_ID));
			this.setSiteno(data.optString(Order.SITE_NO));
			this.setOtaname(data.optString(Order.OTA_NAME));
			this.setOtatel(data.optString(Order.OTA_TEL));
			this.setOtatime(data.optString(Order.SERVER_TEL_TIME));
			this.setOtaemertel(data.optString(Order.EMER_TEL));
			this.setOtamode(data.optString(Order.OTA_MODE));
			this.setOtaei(data.optString(Order.OTA_EI));
			this.setChannel(data.optString(Order.CHANNEL));

			// Passengers are replaced in full. A missing or non-array "passengerinfo" leaves the
			// list empty.
			this.passengers.clear();
			JSONArray passengerinfo = data.optJSONArray(Order.PASSENGER_INFO);
			if (passengerinfo != null) {
				for (int i = 0; i < passengerinfo.length(); i++) {
					this.passengers.add(new Passenger(passengerinfo
							.optJSONObject(i)));
				}
			}
			// A new Contacts and a new Receiver are always built here, even when their keys are
			// absent from data.
			this.setContacts(new Contacts(data.optJSONObject(Order.CONTACTS_INFO)));
			this.setReceiver(new Receiver(data.optJSONObject(Order.RECEIVER_INFO)));
			// "flight" is preferred, with "flightinfo" as the fallback. If both are missing,
			// setFlight receives null and the current flight is kept.
			if (data.optJSONObject(Order.FLIGHT) != null) {
				this.setFlight(data.optJSONObject(Order.FLIGHT));
			} else {
				this.setFlight(data.optJSONObject(Order.FLIGHT_INFO));
			}
			// Missing staticdata or price resets these to empty objects rather than keeping the
			// old ones.
			this.setStaticdata(data.optJSONObject(Order.STATIC_DATA));
			this.setPrice(data.optJSONObject(Order.PRICE));
		}
	}

	/**
	 * 使用JSONObject修改一个订单<br>
	 * 不设置 sid, cid, syncflag, orderid, dm, backdm, sessid, siteno<br>
	 * OTA信息只取otainfo中不为空的值
	 * 
	 * @param data
	 *            机票信息(JSONObject)
	 */
	public void setJSONObject(JSONObject data, boolean isCreate)
	{
		// Unlike the one-argument overlay, sid, cid, syncFlag, orderId, dm, backDm, sessId and
		// siteNo are left as they are.
		if (data != null) {
			this.setOwner(data.optString(Order.OWNER));
			this.setSign(data.optString(Order.SIGN));

			this.setOrderstatus(data.optString(Order.ORDER_STATUS));
			this.setOrderrealamount(data.optInt(Order.ORDER_REAL_AMOUNT));
			this.setOrderamount(data.optInt(Order.ORDER_AMOUNT));
			this.setAdultpricetext(data.optString(Order.ADULT_PRICE_TEXT));
			this.setChildpricetext(data.optString(Order.CHILD_PRICE_TEXT));
			this.setInsurancetext(data.optString(Order.INSURANCE_TEXT));
			this.setExpresstext(data.optString(Order.EXPRESS_TEXT));
			this.setIsmobile(data.optInt(Order.IS_MOBILE) == 1);
			this.setPnr(data.optString(Order.PNR));

			// OTA values come from the nested "otainfo" object, and only non-empty values replace
			// the current ones. The phone number is read from "server_tel" there, not from
			// "otatel".
			JSONObject otainfo = data.optJSONObject("otainfo");
			if (otainfo != null) {
				if (!AppUtils.isEmpty(otainfo.optString(Order.OTA_NAME))) {
					this.setOtaname(otainfo.optString(Order.OTA_NAME));
				}
				if (!AppUtils.isEmpty(otainfo.optString("server_tel"))) {
					this.setOtatel(otainfo.optString("server_tel"));
				}
				if (!AppUtils.isEmpty(otainfo.optString(Order.SERVER_TEL_TIME))) {
					this.setOtatime(otainfo.optString(Order.SERVER_TEL_TIME));
				}
				if (!AppUtils.isEmpty(otainfo.optString(Order.EMER_TEL))) {
					this.setOtaemertel(otainfo.optString(Order.EMER_TEL));
				}
				if (!AppUtils.isEmpty(otainfo.optString(Order.OTA_MODE))) {
					this.setOtamode(otainfo.optString(Order.OTA_MODE));
				}
				if (!AppUtils.isEmpty(otainfo.optString(Order.OTA_EI))) {
					this.setOtaei(otainfo.optString(Order.OTA_EI));
				}
			}
			// The channel is overwritten unconditionally and becomes "" when the key is missing.
			this.setChannel(data.optString(Order.CHANNEL));

			// Passengers, contacts, receiver and flight are replaced the same way as in
			// setJSONObject(JSONObject).
			this.passengers.clear();
			JSONArray passengerinfo = data.optJSONArray(Order.PASSENGER_INFO);
			if (passengerinfo != null) {
				for (int i = 0; i < passengerinfo.length(); i++) {
					this.passengers.add(new Passenger(passengerinfo
							.optJSONObject(i)));
				}
			}
			this.setContacts(new Contacts(data.optJSONObject(Order.CONTACTS_INFO)));
			this.setReceiver(new Receiver(data.optJSONObject(Order.RECEIVER_INFO)));
			if (data.optJSONObject(Order.FLIGHT) != null) {
				this.setFlight(data.optJSONObject(Order.FLIGHT));
			} else {
				this.setFlight(data.optJSONObject(Order.FLIGHT_INFO));
			}
			this.setStaticdata(data.optJSONObject(Order.STATIC_DATA));
			// "price" is preferred, then "staticprice". If neither is present, setPrice(null)
			// resets price to an empty object.
			if (data.optJSONObject(Order.PRICE) != null) {
				this.setPrice(data.optJSONObject(Order.PRICE));
			} else {
				this.setPrice(data.optJSONObject(Order.STATIC_PRICE));
			}
		}
	}

	/**
	 * @param orderAmount
	 *            the orderAmount to set
	 */
	public void setOrderamount(int orderAmount)
	{
		this.orderAmount = orderAmount;
	}

	public void setOrderid(String orderid)
	{
		this.orderId = orderid;
	}

	public void setOrderprice(JSONObject data)
	{
		// Applies a server price reply with the keys "adult", "child", "insurance", "express",
		// "realamount" and "amount". A null reply changes nothing.
		if (data != null) {
			String adultpricetext = data.optString("adult");
			String childpricetext = data.optString("child");
			String insurancetext = data.optString("insurance");
			String expresstext = data.optString("express");

			this.setAdultpricetext(adultpricetext);
			this.setChildpricetext(childpricetext);
			this.setInsurancetext(insurancetext);
			this.setExpresstext(expresstext);

			// 没有保险的时候，清空乘客的保险信息
			if (AppUtils.isEmpty(insurancetext)) {
				// Every passenger's insurance amount, count and name are reset. This keeps
				// getInsurancePrice and sumPriceUsePriceJSONObject from counting insurance the
				// reply did not include.
				ArrayList<Passenger> passengers = this.getPassengers();
				for (int i = 0; i < passengers.size(); i++) {
					Passenger passenger = passengers.get(i);
					passenger.setInsuranceamount(0);
					passenger.setInsurancecount(0);
					passenger.setInsurancename("");
				}
			}
			// 没有快递的时候，重置快递信息
			if (AppUtils.isEmpty(expresstext)) {
				// A fresh Receiver has no name. As a result, getExpressPrice returns "" and the
				// commit payload drops the receiver block.
				this.setReceiver(new Receiver());
			}

			// The amounts are taken directly from the reply, and optInt gives 0 when a key is
			// missing.
			this.orderRealAmount = data.optInt("realamount");
			this.orderAmount = data.optInt("amount");
		}
	}

	/**
	 * @param orderRealAmount
	 *            the orderRealAmount to set
	 */
	public void setOrderrealamount(int orderRealAmount)
	{
		this.orderRealAmount = orderRealAmount;
	}

	public void setOrderstatus(String orderstatus)
	{
		this.orderStatus = orderstatus;
	}

	public void setOtaei(String otaEi)
	{
		this.otaEi = otaEi;
	}

	public void setOtaemertel(String otaEmerTel)
	{
		this.otaEmerTel = otaEmerTel;
	}

	/**
	 * @param otaInsuranceTypeId
	 */
	public void setOtainsurancetypeid(String otaInsuranceTypeId)
	{
		this.otaInsuranceTypeId = otaInsuranceTypeId;
	}

	public void setOtamode(String otaMode)
	{
		this.otaMode = otaMode;
	}

	public void setOtaname(String otaName)
	{
		this.otaName = otaName;
	}

	public void setOtatel(String otaTel)
	{
		this.otaTel = otaTel;
	}

	public void setOtatime(String otaTime)
	{
		this.otaTime = otaTime;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	/**
	 * @param passengers
	 */
	public void setPassengers(ArrayList<Passenger> passengers)
	{
		// null is ignored. Otherwise the given list itself is stored, so later changes by the
		// caller show up in this order.
		if (passengers != null) {
			this.passengers = passengers;
		}
	}

	public void setPnr(String pnr)
	{
		this.pnr = pnr;
	}

	/**
	 * @param price
	 */
	public void setPrice(JSONObject price)
	{
		// Keeps price non-null, which the price helpers and serializers rely on.
		if (price == null) {
			this.price = new JSONObject();
		} else {
			this.price = price;
		}
	}

	/**
	 * @param promoCode
	 *            the promoCode to set
	 */
	public void setPromocode(String promoCode)
	{
		this.promoCode = promoCode;
	}

	/**
	 * @param receiver
	 */
	public void setReceiver(Receiver receiver)
	{
		if (receiver != null) {
			this.receiver = receiver;
		}
	}

	public void setSessid(String sessid)
	{
		this.sessId = sessid;
	}

	public void setSid(String sid)
	{
		this.sid = sid;
	}

	public void setSign(String sign)
	{
		this.sign = sign;
	}

	public void setSiteno(String siteno)
	{
		this.siteNo = siteno;
	}

	/**
	 * @param staticData
	 *            the staticData to set
	 */
	public void setStaticdata(JSONObject staticData)
	{
		// Keeps staticData non-null for the serializers and payload builders.
		if (staticData == null) {
			this.staticData = new JSONObject();
		} else {
			this.staticData = staticData;
		}
	}

	@Override
	public void setSyncflag(String syncflag)
	{
		this.syncFlag = syncflag;
	}

	public void setYzMsg(String yzMsg)
	{
		this.yzMsg = yzMsg;
	}

	/**
	 * 根据{@link #price}中的值计算当前订单的总价格
	 */
	public void sumPriceUsePriceJSONObject()
	{
		// 单价
		int perAdultPrice = this.price.optInt(Order.ADULT_PRICE)
				+ this.price.optInt(Order.ADULT_AIRPORT_FEE)
				+ this.price.optInt(Order.ADULT_FUEL_TAX);
		// optInt reads each part as a number and gives 0 for a missing key. A child unit price of
		// 0 therefore adds nothing per child.
		int perChildPrice = this.price.optInt(Order.CHILD_PRICE)
				+ this.price.optInt(Order.CHILD_AIRPORT_FEE)
				+ this.price.optInt(Order.CHILD_FUEL_TAX);

		// Totals are recomputed only when the adult unit price is positive. Otherwise both amounts
		// keep their previous values.
		if (perAdultPrice > 0) {
			int amount = 0;
			for (Passenger passenger : this.passengers) {
				if (passenger != null) {
					// Insurance per passenger is amount times count. For example, 20 × 1 = 20.
					int insuranceAmount = passenger.getInsuranceamount()
							* passenger.getInsurancecount();
					// 0 为成人，1 为儿童
					switch (passenger.getType()) {
					// Worked example: adult unit 800+50+0 = 850 and child unit 400. One insured
					// adult (20 × 1) and one uninsured child give 850+20+400 = 1270, plus a
					// receiver fee of 20 makes 1290.
					case 0:
						amount += (perAdultPrice + insuranceAmount);
						break;
					case 1:
						amount += (perChildPrice + insuranceAmount);
						break;
					// Passenger types other than 0 and 1 add nothing to the total.
					default:
					}
				}
			}
			// 快递邮费
			if (this.receiver != null
					&& !AppUtils.isEmpty(this.receiver.getName())) {
				// The express fee is added only when a receiver name is set, matching
				// getExpressPrice.
				amount += this.receiver.getAmount();
			}

			// Both amounts get the same total, so no discount is shown until setOrderprice stores
			// the server's values.
			this.orderRealAmount = amount;
			this.orderAmount = amount;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order here is the read order in readFromParcel. Nested objects travel as JSON
		// strings, and yzMsg must stay last on both sides.
		if (dest != null) {
			dest.writeString(this.getSid());
			dest.writeString(this.getCid());
			dest.writeString(this.getSyncflag());
			dest.writeString(this.getOwner());
			dest.writeString(this.getSign());
			dest.writeString(this.getOrderid());
			dest.writeString(this.getOrderstatus());
			dest.writeInt(this.getOrderrealamount());
			dest.writeInt(this.getOrderamount());
			dest.writeString(this.getAdultpricetext());
			dest.writeString(this.getChildpricetext());
			dest.writeString(this.getInsurancetext());
			dest.writeString(this.getExpresstext());
			dest.writeInt(this.ismobile() ? 1 : 0);
			dest.writeString(this.getPnr());
			dest.writeString(this.getDm());
			dest.writeString(this.getBackdm());
			dest.writeString(this.getSessid());
			dest.writeString(this.getSiteno());
			dest.writeString(this.getOtaname());
			dest.writeString(this.getOtatel());
			dest.writeString(this.getOtatime());
			dest.writeString(this.getOtaemertel());
			dest.writeString(this.getOtamode());
			dest.writeString(this.getOtaei());
			dest.writeString(this.getChannel());
			dest.writeString(this.getPromocode());
			JSONArray passengers = new JSONArray();
			for (int i = 0; i < this.passengers.size(); i++) {
				passengers.put(this.passengers.get(i).getJSONObject());
			}
			dest.writeString(passengers.toString());
			dest.writeString(this.getContacts().getJSONObject().toString());
			dest.writeString(this.getReceiver().getJSONObject().toString());
			dest.writeString(this.getFlight().toString());
			dest.writeString(this.getStaticdata().toString());
			dest.writeString(this.getPrice().toString());
			
			dest.writeString(this.getYzMsg());
		}
	}

	/**
	 * Android looks up this public static field to rebuild Order instances from a Parcel.
	 */
	public static final Creator<Order>	CREATOR					= new OrderCreator();

	// 订单数据在JSON、数据库与Parcel之间使用的字段名
	private static final String					SID						= "sid";
	/**
	 * These keys serve as JSON keys, as database column names in getContentValues and setCursor,
	 * and in the request payloads.
	 */
	private static final String					CID						= "cid";
	private static final String					SYNC_FLAG				= "syncflag";
	private static final String					OWNER					= "owner";
	private static final String					SIGN					= "sign";
	private static final String					ORDER_ID				= "orderid";
	private static final String					ORDER_STATUS			= "orderstatus";
	private static final String					ORDER_REAL_AMOUNT		= "orderrealamount";
	private static final String					ORDER_AMOUNT			= "orderamount";
	private static final String					ADULT_PRICE_TEXT		= "adultpricetext";
	private static final String					CHILD_PRICE_TEXT		= "childpricetext";
	private static final String					INSURANCE_TEXT			= "insurancetext";
	private static final String					EXPRESS_TEXT			= "expresstext";
	private static final String					IS_MOBILE				= "ismobile";
	private static final String					PNR						= "pnr";
	private static final String					DM						= "dm";
	private static final String					BACK_DM					= "backdm";
	private static final String					SESS_ID					= "sessid";
	private static final String					SITE_NO					= "siteno";
	private static final String					OTA_NAME				= "otaname";
	private static final String					OTA_TEL				= "otatel";
	private static final String					SERVER_TEL_TIME		= "server_tel_time";
	private static final String					EMER_TEL				= "emer_tel";
	private static final String					OTA_MODE					= "otamode";
	private static final String					OTA_EI					= "otaei";
	private static final String					CHANNEL					= "channel";
	/**
	 * Used only as a key in the commit payload.
	 */
	private static final String					OTA_INFO_TYPE_ID		= "otainsurancetypeid";
	private static final String					PASSENGER_INFO			= "passengerinfo";
	private static final String					CONTACTS_INFO			= "contactsinfo";
	private static final String					RECEIVER_INFO			= "receiverinfo";
	/**
	 * Alternative key for the flight object, read when "flight" is absent.
	 */
	private static final String					FLIGHT_INFO				= "flightinfo";
	private static final String					FLIGHT					= "flight";
	private static final String					STATIC_DATA			= "staticdata";
	/**
	 * Key under which the promo code is sent in the payment request.
	 */
	private static final String					ACT_CODE				= "actcode";
	private static final String					PAY_TYPE				= "paytype";

	// 航班信息中的字段名
	private static final String					DATE					= "date";
	private static final String					DEPART_TIME			= "departtime";
	private static final String					ARRIVE_TIME			= "arrivetime";
	private static final String					DEPART_AIRPORT		= "departairport";
	private static final String					DEPART_STATION		= "departstation";
	private static final String					ARRIVE_AIRPORT		= "arriveairport";
	private static final String					ARRIVE_STATION		= "arrivestation";
	/**
	 * SEAT_SPACE_VALUE stores the display value, and SEAT_SPACE stores the code that the commit
	 * payload sends.
	 */
	private static final String					SEAT_SPACE_VALUE		= "seatspace";
	private static final String					SEAT_SPACE			= "seatspacecode";
	private static final String					DEPART				= "depart";
	private static final String					ARRIVE				= "arrive";
	private static final String					FN					= "fn";
	private static final String					COMPANY_NAME			= "coname";

	// 价格信息中的字段名
	private static final String					STATIC_PRICE			= "staticprice";
	private static final String					PRICE					= "price";
	/**
	 * The price texts read these keys as strings, while sumPriceUsePriceJSONObject reads them as
	 * ints.
	 */
	private static final String					ADULT_PRICE			= "adultprice";
	private static final String					ADULT_AIRPORT_FEE	= "adultairportfee";
	private static final String					ADULT_FUEL_TAX		= "adultfueltax";
	private static final String					CHILD_PRICE			= "childprice";
	private static final String					CHILD_AIRPORT_FEE	= "childairportfee";
	private static final String					CHILD_FUEL_TAX		= "childfueltax";

}
