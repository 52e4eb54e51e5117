/*
 * Holds one flight order and moves it between server JSON, Android parcels and three kinds of
 * outgoing request body. parseOrder loads a full order record, and parseOtaOrder loads a provider
 * response whose provider details sit in a nested otainfo block. updatePassengersFromJson and
 * updatePaymentInfo patch only part of the state after later calls. Flight, static data and price
 * are kept as JSONObject values, and the seat-space getters and setters read and write keys inside
 * the flight object. writeToParcel and readFromParcel must keep exactly the same field order, or
 * every later field is read into the wrong slot.
 */
package com.quavitia.model.plane.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.util.AppUtils;

public class PlaneOrder implements Parcelable {

	private String sourceId;

	/**
	 * Starts as a random UUID in the no-arg constructor, so each new order has a distinct value
	 * until parseOrder or readFromParcel overwrites it.
	 */
	private String cid;
	private String syncFlag;

	private String owner;
	private String sign;

	private String orderId;
	private String orderStatus;
	/**
	 * Both amounts come from optInt, so a missing or non-numeric value becomes 0.
	 */
	private int orderRealAmount;
	private int orderAmount;
	private String extraInfo;
	private String adultPriceText;
	private String childPriceText;
	private String insuranceText;
	private String expressText;
	/**
	 * Stored as a boolean but carried as 1 or 0 in both the parcel and the JSON; any other number
	 * reads back as false.
	 */
	private boolean mobile;
	private String pnr;

	private String dm;
	private String backDm;
	private String sessId;
	private String siteNo;
	private String otaName;
	private String otaTel;
	private String serverTelTime;
	private String emerTel;
	private String otaMode;
	private String otaEi;
	private String channel;
	private String otaInsuranceTypeId;

	private String actCode;

	/**
	 * Never null: the constructor creates it and setPassengers ignores null, so callers can
	 * iterate it without checks. The same holds for contacts, receiver and flight.
	 */
	private ArrayList<PlanePassenger> passengers;
	private Contact contacts;

	private PostAddress receiver;

	private JSONObject flight;

	private JSONObject staticData;

	private JSONObject price;

	/**
	 * These three are filled only by updatePaymentInfo and are not written to the parcel, so an
	 * order rebuilt from a parcel has them null.
	 */
	private String payUrl;
	private String payInfo;
	private String webPayUrl;

	public String getPayInfo() {
		return payInfo;
	}

	public String getWebPayUrl() {
		return webPayUrl;
	}

	/**
	 * Every String field except actCode and otaInsuranceTypeId starts as "", and all nested
	 * objects start empty, so serialising a fresh order does not hit null members.
	 */
	public PlaneOrder() {
		setSourceId("");
		setCid(UUID.randomUUID().toString());
		setSyncFlag("s");
		setOwner("");
		setSign("");
		setOrderId("");
		setOrderStatus("");
		setAdultPriceText("");
		setChildPriceText("");
		setInsuranceText("");
		setExpressText("");
		setMobile(true);
		setPnr("");
		setDm("");
		setBackDm("");
		setSessId("");
		setSiteNo("");
		setOtaName("");
		setOtaTel("");
		setServerTelTime("");
		setEmerTel("");
		setOtaMode("");
		setOtaEi("");
		setChannel("");
		this.passengers = new ArrayList<PlanePassenger>();
		this.contacts = new Contact();
		this.receiver = new PostAddress();
		this.flight = new JSONObject();
		this.staticData = new JSONObject();
		this.price = new JSONObject();
		setExtraInfo("");
	}

	public String getActCode() {
		return actCode;
	}

	public void setActCode(String actCode) {
		this.actCode = actCode;
	}

	public String getOtaInsuranceTypeId() {
		return otaInsuranceTypeId;
	}

	public void setOtaInsuranceTypeId(String otaInsuranceTypeId) {
		this.otaInsuranceTypeId = otaInsuranceTypeId;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getSyncFlag() {
		return syncFlag;
	}

	public void setSyncFlag(String syncFlag) {
		this.syncFlag = syncFlag;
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

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getOrderRealAmount() {
		return orderRealAmount;
	}

	public void setOrderRealAmount(int orderRealAmount) {
		this.orderRealAmount = orderRealAmount;
	}

	public int getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(int orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getAdultPriceText() {
		return adultPriceText;
	}

	public void setAdultPriceText(String adultPriceText) {
		this.adultPriceText = adultPriceText;
	}

	public String getChildPriceText() {
		return childPriceText;
	}

	public void setChildPriceText(String childPriceText) {
		this.childPriceText = childPriceText;
	}

	public String getInsuranceText() {
		return insuranceText;
	}

	public void setInsuranceText(String insuranceText) {
		this.insuranceText = insuranceText;
	}

	public String getExpressText() {
		return expressText;
	}

	public void setExpressText(String expressText) {
		this.expressText = expressText;
	}

	public boolean isMobile() {
		return mobile;
	}

	public void setMobile(boolean mobile) {
		this.mobile = mobile;
	}

	public String getPnr() {
		return pnr;
	}

	public void setPnr(String pnr) {
		this.pnr = pnr;
	}

	public String getDm() {
		return dm;
	}

	public void setDm(String dm) {
		this.dm = dm;
	}

	public String getBackDm() {
		return backDm;
	}

	public void setBackDm(String backDm) {
		this.backDm = backDm;
	}

	public String getSessId() {
		return sessId;
	}

	public void setSessId(String sessId) {
		this.sessId = sessId;
	}

	public String getSiteNo() {
		return siteNo;
	}

	public void setSiteNo(String siteNo) {
		this.siteNo = siteNo;
	}

	public String getOtaName() {
		return otaName;
	}

	public void setOtaName(String otaName) {
		this.otaName = otaName;
	}

	public String getOtaTel() {
		return otaTel;
	}

	public void setOtaTel(String otaTel) {
		this.otaTel = otaTel;
	}

	public String getServerTelTime() {
		return serverTelTime;
	}

	public void setServerTelTime(String serverTelTime) {
		this.serverTelTime = serverTelTime;
	}

	public String getEmerTel() {
		return emerTel;
	}

	public void setEmerTel(String emerTel) {
		this.emerTel = emerTel;
	}

	public String getOtaMode() {
		return otaMode;
	}

	public void setOtaMode(String otaMode) {
		this.otaMode = otaMode;
	}

	public String getOtaEi() {
		return otaEi;
	}

	public void setOtaEi(String otaEi) {
		this.otaEi = otaEi;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public ArrayList<PlanePassenger> getPassengers() {
		return passengers;
	}

	/**
	 * A null argument is ignored and the previous list is kept; a non-null list is stored as
	 * given, not copied.
	 */
	public void setPassengers(ArrayList<PlanePassenger> passengers) {
		if (passengers != null) {
			this.passengers = passengers;
		}
	}

	public Contact getContacts() {
		return contacts;
	}

	public void setContacts(Contact contacts) {
		if (contacts != null) {
			this.contacts = contacts;
		}
	}

	public PostAddress getReceiver() {
		return receiver;
	}

	public void setReceiver(PostAddress receiver) {
		if (receiver != null) {
			this.receiver = receiver;
		}
	}

	public JSONObject getFlight() {
		return flight;
	}

	/**
	 * Null keeps the current flight object, unlike setStaticData and setPrice, which reset to an
	 * empty object; parsers that find no flight data therefore leave the old flight in place.
	 */
	public void setFlight(JSONObject flight) {
		if (flight != null) {
			this.flight = flight;
		}
	}

	public String getFlightNo() {
		return flight.optString("fn");
	}

	/**
	 * Joins two optString values, and missing keys give "", so airport "A" with no station returns
	 * just "A".
	 */
	public String getDepartStation() {
		return flight.optString("departairport")
				+ flight.optString("departstation");
	}

	public String getArriveStation() {
		return flight.optString("arriveairport")
				+ flight.optString("arrivestation");
	}

	public String getDepartTime() {
		return flight.optString("departtime");
	}

	public String getArriveTime() {
		return flight.optString("arrivetime");
	}

	public String getDepartDate() {
		return flight.optString("depart");
	}

	public String getArriveDate() {
		return flight.optString("arrive");
	}

	// Seat space values are kept inside the flight JSON.
	public String getSeatSpaceCode() {
		return flight.optString("seatspacecode");
	}

	/**
	 * Writes into the flight JSON itself, so the value travels with the flight in the parcel and
	 * in toSubmitJson; org.json removes the key when the value is null.
	 */
	public void setSeatSpaceCode(String seatspacecode) {
		try {
			flight.put("seatspacecode", seatspacecode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getSeatSpace() {
		return flight.optString("seatspace");
	}

	public void setSeatSpace(String seatSpace) {
		try {
			flight.put("seatspace", seatSpace);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads "date" as epoch milliseconds and falls back to the current time when it is absent.
	 * setTimeInMillis replaces the midnight time held by the Calendar, so only that instance and
	 * its time zone are used. Month 3, day 7 gives "-03-07" after the year, because each part
	 * below 10 gets a leading zero.
	 */
	public String getFlightDateText() {
		long flightDate = flight.optLong("date", System.currentTimeMillis());
		Calendar calendar = AppUtils.getTodayMidnight();
		calendar.setTimeInMillis(flightDate);
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		return calendar.get(Calendar.YEAR) + "-" + (month >= 10 ? "" : "0")
				+ month + "-" + (date >= 10 ? "" : "0") + date;
	}

	/**
	 * Uses the same calendar steps as getFlightDateText but returns the numbers unpadded, with the
	 * month already 1-based (January is 1).
	 */
	public int[] getFlightDateParts() {
		long flightDate = flight.optLong("date", System.currentTimeMillis());
		Calendar calendar = AppUtils.getTodayMidnight();
		calendar.setTimeInMillis(flightDate);
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		return new int[] { calendar.get(Calendar.YEAR), month, date };
	}

	/**
	 * Same date as getFlightDateText, plus a space and the name StringUtils.weekdayName gives for
	 * Calendar.DAY_OF_WEEK (1 is Sunday, 7 is Saturday).
	 */
	public String getFlightDateWithWeek() {
		long flightDate = flight.optLong("date", System.currentTimeMillis());
		Calendar calendar = AppUtils.getTodayMidnight();
		calendar.setTimeInMillis(flightDate);
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		String weekName = StringUtils.weekdayName(calendar
				.get(Calendar.DAY_OF_WEEK));
		return calendar.get(Calendar.YEAR) + "-" + (month >= 10 ? "" : "0")
				+ month + "-" + (date >= 10 ? "" : "0") + date + " " + weekName;
	}

	public JSONObject getStaticData() {
		return staticData;
	}

	/**
	 * Null becomes a new empty object, so a patch without "staticdata" clears the earlier data
	 * instead of keeping it; setPrice behaves the same way.
	 */
	public void setStaticData(JSONObject staticData) {
		if (staticData == null) {
			this.staticData = new JSONObject();
		} else {
			this.staticData = staticData;
		}
	}

	public JSONObject getPrice() {
		return price;
	}

	public void setPrice(JSONObject price) {
		if (price == null) {
			this.price = new JSONObject();
		} else {
			this.price = price;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Required by Parcelable; it rebuilds an order through the Parcel constructor.
	 */
	public static final Parcelable.Creator<PlaneOrder> CREATOR = new Parcelable.Creator<PlaneOrder>() {
		public PlaneOrder createFromParcel(Parcel parcel) {
			return new PlaneOrder(parcel);
		}

		public PlaneOrder[] newArray(int size) {
			return new PlaneOrder[size];
		}
	};

	/**
	 * this() runs first so the list and nested objects exist before readFromParcel clears and
	 * fills them.
	 */
	public PlaneOrder(Parcel parcel) {
		this();
		readFromParcel(parcel);
	}

	/**
	 * Reads values in the exact order writeToParcel writes them: a run of strings and ints, then
	 * six JSON texts, then extraInfo. Adding or moving a field means changing both methods in the
	 * same way.
	 */
	public void readFromParcel(Parcel parcel) {
		if (parcel != null) {
			setSourceId(parcel.readString());
			setCid(parcel.readString());
			setSyncFlag(parcel.readString());
			setOwner(parcel.readString());
			setSign(parcel.readString());

			setOrderId(parcel.readString());
			setOrderStatus(parcel.readString());
			setOrderRealAmount(parcel.readInt());
			setOrderAmount(parcel.readInt());
			setAdultPriceText(parcel.readString());
			setChildPriceText(parcel.readString());
			setInsuranceText(parcel.readString());
			setExpressText(parcel.readString());
			// Matches writeToParcel, which writes 1 for true and 0 for false.
			setMobile(parcel.readInt() == 1);
			setPnr(parcel.readString());

			setDm(parcel.readString());
			setBackDm(parcel.readString());
			setSessId(parcel.readString());
			setSiteNo(parcel.readString());
			setOtaName(parcel.readString());
			setOtaTel(parcel.readString());
			setServerTelTime(parcel.readString());
			setEmerTel(parcel.readString());
			setOtaMode(parcel.readString());
			setOtaEi(parcel.readString());
			setChannel(parcel.readString());
			setActCode(parcel.readString());
			// These raw strings sit between actCode and the passenger JSON in the stream;
			// rawOrderJson is not parceled and stays "" after a round trip.
			rawPayJson = parcel.readString();
			rawOtaJson = parcel.readString();

			// The list is emptied before parsing, so if the array text fails to parse the order
			// ends up with no passengers rather than stale ones.
			passengers.clear();
			try {
				// readString runs before the JSON constructor can throw, so the parcel still
				// advances past this entry when parsing fails and the later fields stay aligned.
				JSONArray array = new JSONArray(parcel.readString());
				for (int i = 0; i < array.length(); i++) {
					passengers.add(new PlanePassenger(array.optJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				JSONObject jsonObject = new JSONObject(parcel.readString());
				setContacts(new Contact(jsonObject));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				JSONObject jsonObject = new JSONObject(parcel.readString());
				setReceiver(new PostAddress(jsonObject));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				setFlight(new JSONObject(parcel.readString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The string is read outside the try for the same reason: the read must happen even if
			// the JSON is bad, which then leaves the previous static data.
			String json = parcel.readString();
			try {
				setStaticData(new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String priceJ = parcel.readString();
			try {
				setPrice(new JSONObject(priceJ));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			setExtraInfo(parcel.readString());
		}

	}

	/**
	 * Nested objects and the passenger list are written as JSON text so readFromParcel can rebuild
	 * them with their JSON constructors. Flags are ignored.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		if (parcel != null) {
			parcel.writeString(getSourceId());
			parcel.writeString(getCid());
			parcel.writeString(getSyncFlag());
			parcel.writeString(getOwner());
			parcel.writeString(getSign());

			parcel.writeString(getOrderId());
			parcel.writeString(getOrderStatus());
			parcel.writeInt(getOrderRealAmount());
			parcel.writeInt(getOrderAmount());
			parcel.writeString(getAdultPriceText());
			parcel.writeString(getChildPriceText());
			parcel.writeString(getInsuranceText());
			parcel.writeString(getExpressText());
			// Encodes the boolean as 1 or 0, because readFromParcel compares the int with 1.
			parcel.writeInt(isMobile() ? 1 : 0);
			parcel.writeString(getPnr());

			parcel.writeString(getDm());
			parcel.writeString(getBackDm());
			parcel.writeString(getSessId());
			parcel.writeString(getSiteNo());
			parcel.writeString(getOtaName());
			parcel.writeString(getOtaTel());
			parcel.writeString(getServerTelTime());
			parcel.writeString(getEmerTel());
			parcel.writeString(getOtaMode());
			parcel.writeString(getOtaEi());
			parcel.writeString(getChannel());

			parcel.writeString(getActCode());

			parcel.writeString(rawPayJson);
			parcel.writeString(rawOtaJson);

			// Each passenger's toJson goes into one array, written as a single string in list
			// order.
			JSONArray array = new JSONArray();
			for (int i = 0; i < passengers.size(); i++) {
				array.put(passengers.get(i).toJson());
			}
			parcel.writeString(array.toString());

			parcel.writeString(getContacts().toJson().toString());
			parcel.writeString(getReceiver().toJson().toString());
			parcel.writeString(getFlight().toString());

			parcel.writeString(getStaticData().toString());

			parcel.writeString(getPrice().toString());

			parcel.writeString(getExtraInfo());
		}
	}

	/**
	 * Public fields that default to "". parseOrder sets rawOrderJson and parseOtaOrder sets
	 * rawOtaJson to the whole incoming JSON text; the parcel methods carry rawPayJson and
	 * rawOtaJson.
	 */
	public String rawPayJson = "";
	public String rawOrderJson = "";
	public String rawOtaJson = "";

	/**
	 * Overwrites nearly every field from one order record. Missing keys become "" or 0 through
	 * optString and optInt, so a record without "cid" leaves an empty cid. actCode,
	 * otaInsuranceTypeId and extraInfo are not touched.
	 */
	public void parseOrder(JSONObject json) {
		if (json != null) {
			rawOrderJson = json.toString();
			setSourceId(json.optString("sid"));
			setCid(json.optString("cid"));
			setSyncFlag(json.optString("syncflag"));
			setOwner(json.optString("owner"));
			setSign(json.optString("sign"));

			setOrderId(json.optString("orderid"));
			setOrderStatus(json.optString("orderstatus"));
			setOrderRealAmount(json.optInt("orderrealamount"));
			setOrderAmount(json.optInt("orderamount"));
			setAdultPriceText(json.optString("adultpricetext"));
			setChildPriceText(json.optString("childpricetext"));
			setInsuranceText(json.optString("insurancetext"));
			setExpressText(json.optString("expresstext"));
			// Only the number 1 sets mobile; a missing key gives 0 and therefore false.
			setMobile(json.optInt("ismobile") == 1);
			setPnr(json.optString("pnr"));

			setDm(json.optString("dm"));
			setBackDm(json.optString("backdm"));
			setSessId(json.optString("sessid"));
			setSiteNo(json.optString("siteno"));
			setOtaName(json.optString("otaname"));
			setOtaTel(json.optString("otatel"));
			setServerTelTime(json.optString("server_tel_time"));
			setEmerTel(json.optString("emer_tel"));
			setOtaMode(json.optString("otamode"));
			setOtaEi(json.optString("otaei"));
			setChannel(json.optString("channel"));

			// Passengers are replaced, not merged; with no "passengerinfo" array the list ends
			// empty.
			passengers.clear();
			JSONArray array = json.optJSONArray("passengerinfo");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					passengers.add(new PlanePassenger(array.optJSONObject(i)));
				}
			}

			// A Contact is always constructed, even from a null object, so setContacts never sees
			// null here and the old contacts are always replaced; the receiver line below works
			// the same way.
			setContacts(new Contact(json.optJSONObject("contactsinfo")));

			setReceiver(new PostAddress(json.optJSONObject("receiverinfo")));

			// Prefers "flight" and falls back to "flightinfo"; if neither is an object, setFlight
			// receives null and the current flight is kept.
			if (json.optJSONObject("flight") != null) {
				setFlight(json.optJSONObject("flight"));
			} else {
				setFlight(json.optJSONObject("flightinfo"));
			}

			setStaticData(json.optJSONObject("staticdata"));

			setPrice(json.optJSONObject("price"));

		}
	}

	/**
	 * Applies a follow-up response to an existing order. The top-level strings are always
	 * overwritten, with "" for absent keys, while prices change only when an "orderprice" object
	 * is present. Passengers are merged into the current list rather than replaced.
	 */
	public void updatePassengersFromJson(JSONObject json) {

		if (json != null) {

			setOrderId(json.optString("orderid"));
			setPnr(json.optString("pnr"));
			setDm(json.optString("dm"));
			setBackDm(json.optString("backdm"));

			// The nested block uses short keys (realamount, amount, adult, child, insurance,
			// express), unlike the flat keys in parseOrder.
			JSONObject jOrderPrice = json.optJSONObject("orderprice");
			if (jOrderPrice != null) {
				setOrderRealAmount(jOrderPrice.optInt("realamount"));
				setOrderAmount(jOrderPrice.optInt("amount"));
				setAdultPriceText(jOrderPrice.optString("adult"));
				setChildPriceText(jOrderPrice.optString("child"));
				setInsuranceText(jOrderPrice.optString("insurance"));
				setExpressText(jOrderPrice.optString("express"));
			}

			setOtaMode(json.optString("otamode"));
			// These two go into the flight JSON through the seat-space setters, so a response
			// without them stores "" there.
			setSeatSpace(json.optString("seatspace"));
			setSeatSpaceCode(json.optString("seatspacecode"));
			setSessId(json.optString("sessid"));
			setSiteNo(json.optString("siteno"));
			setStaticData(json.optJSONObject("staticdata"));
			setPrice(json.optJSONObject("price"));

			// Merge returned data into the matching existing passengers
			JSONArray array = json.optJSONArray("passengerinfo");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					PlanePassenger passenger = new PlanePassenger(obj);
					// Matching relies on indexOf and therefore on PlanePassenger's equals. A
					// returned entry with no match is skipped, so the list never grows here.
					int index = getPassengers().indexOf(passenger);
					if (index != -1) {
						PlanePassenger source = getPassengers().get(index);
						if (source != null) {
							// Updates the passenger already in the list, so other references to
							// that object see the new values.
							source.parseJson(obj);
						}
					}
				}
			}
		}
	}

	/**
	 * Stores payment links and refreshes session, price and seat data from a payment response.
	 * Like updatePassengersFromJson, absent string keys overwrite with "", and absent staticdata
	 * or price reset to empty objects.
	 */
	public void updatePaymentInfo(JSONObject json) {
		if (json != null) {
			setSessId(json.optString("sessid"));
			setSiteNo(json.optString("siteno"));
			setOtaMode(json.optString("otamode"));
			payUrl = json.optString("payurl");
			payInfo = json.optString("payinfo");
			webPayUrl = json.optString("webpayurl");
			JSONObject jOrderPrice = json.optJSONObject("orderprice");
			if (jOrderPrice != null) {
				setOrderRealAmount(jOrderPrice.optInt("realamount"));
				setOrderAmount(jOrderPrice.optInt("amount"));
				setAdultPriceText(jOrderPrice.optString("adult"));
				setChildPriceText(jOrderPrice.optString("child"));
				setInsuranceText(jOrderPrice.optString("insurance"));
				setExpressText(jOrderPrice.optString("express"));
			}
			setSeatSpace(json.optString("seatspace"));
			setSeatSpaceCode(json.optString("seatspacecode"));
			setStaticData(json.optJSONObject("staticdata"));
			setPrice(json.optJSONObject("price"));
		}
	}

	/**
	 * Differs from parseOrder in several ways. sourceId, cid and syncFlag are left as they are.
	 * Provider fields come from the nested otainfo object and keep their old values when it is
	 * absent. Price falls back to "staticprice". Passengers, contacts, receiver and flight are
	 * handled the same way.
	 */
	public void parseOtaOrder(JSONObject json) {
		if (json != null) {
			rawOtaJson = json.toString();
			setOrderId(json.optString("orderid"));
			setOwner(json.optString("owner"));
			setSign(json.optString("sign"));

			setOrderStatus(json.optString("orderstatus"));
			setOrderRealAmount(json.optInt("orderrealamount"));
			setOrderAmount(json.optInt("orderamount"));
			setAdultPriceText(json.optString("adultpricetext"));
			setChildPriceText(json.optString("childpricetext"));
			setInsuranceText(json.optString("insurancetext"));
			setExpressText(json.optString("expresstext"));
			setMobile(json.optInt("ismobile") == 1);
			setPnr(json.optString("pnr"));

			setSessId(json.optString("sessid"));
			setSiteNo(json.optString("siteno"));
			setOtaEi(json.optString("otaei"));

			JSONObject jsonObject = json.optJSONObject("otainfo");
			if (jsonObject != null) {
				setDm(jsonObject.optString("dm"));
				setBackDm(jsonObject.optString("backdm"));
				setOtaName(jsonObject.optString("name"));
				setOtaTel(jsonObject.optString("server_tel"));
				setServerTelTime(jsonObject.optString("server_tel_time"));
				setEmerTel(jsonObject.optString("emer_tel"));
				// otamode is read only from otainfo here, not from the top level as the other
				// parsers do.
				setOtaMode(jsonObject.optString("otamode"));
			}

			setChannel(json.optString("channel"));

			passengers.clear();
			JSONArray array = json.optJSONArray("passengerinfo");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					passengers.add(new PlanePassenger(array.optJSONObject(i)));
				}
			}

			setContacts(new Contact(json.optJSONObject("contactsinfo")));

			setReceiver(new PostAddress(json.optJSONObject("receiverinfo")));

			if (json.optJSONObject("flight") != null) {
				setFlight(json.optJSONObject("flight"));
			} else {
				setFlight(json.optJSONObject("flightinfo"));
			}

			setStaticData(json.optJSONObject("staticdata"));

			// If neither key holds an object, setPrice gets null and resets price to an empty
			// object.
			if (json.optJSONObject("price") != null) {
				setPrice(json.optJSONObject("price"));
			} else {
				setPrice(json.optJSONObject("staticprice"));
			}

		}
	}

	/**
	 * Uses the same key names parseOrder reads, so its output can be loaded back with parseOrder.
	 * If a put throws, the partly filled object is still returned.
	 */
	public JSONObject toSubmitJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("sid", getSourceId());
			json.put("cid", getCid());
			json.put("syncflag", getSyncFlag());
			json.put("owner", getOwner());
			json.put("sign", getSign());

			json.put("orderid", getOrderId());
			json.put("orderstatus", getOrderStatus());
			json.put("orderrealamount", getOrderRealAmount());
			json.put("orderamount", getOrderAmount());
			json.put("adultpricetext", getAdultPriceText());
			json.put("childpricetext", getChildPriceText());
			json.put("insurancetext", getInsuranceText());
			json.put("expresstext", getExpressText());
			// Written as 1 or 0 to match the optInt check in the parsers.
			json.put("ismobile", (isMobile() ? 1 : 0));
			json.put("pnr", getPnr());

			json.put("dm", getDm());
			json.put("backdm", getBackDm());
			json.put("sessid", getSessId());
			json.put("siteno", getSiteNo());
			json.put("otaname", getOtaName());
			json.put("otatel", getOtaTel());
			json.put("server_tel_time", getServerTelTime());
			json.put("emer_tel", getEmerTel());
			json.put("otamode", getOtaMode());
			json.put("otaei", getOtaEi());
			json.put("channel", getChannel());

			JSONArray array = new JSONArray();
			for (int i = 0; i < passengers.size(); i++) {
				array.put(passengers.get(i).toJson());
			}
			json.put("passengerinfo", array);

			json.put("contactsinfo", getContacts().toJson());

			json.put("receiverinfo", getReceiver().toJson());

			json.put("flight", getFlight());

			json.put("staticdata", getStaticData());

			json.put("price", getPrice());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Builds a request body under its own names: owner goes out as "uname" and contacts as
	 * "linkmaninfo". "flightdate" is the zero-padded text from getFlightDateText, which falls back
	 * to today when the flight has no date. org.json drops a key whose value is null, so an unset
	 * otaInsuranceTypeId is simply left out.
	 */
	public JSONObject toQueryJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("cid", getCid());
			json.put("uname", getOwner());
			json.put("dm", getDm());
			json.put("siteno", getSiteNo());
			json.put("sessid", getSessId());
			json.put("otamode", getOtaMode());
			json.put("seatspacecode", getSeatSpaceCode());
			json.put("flightdate", getFlightDateText());
			json.put("otainsurancetypeid", getOtaInsuranceTypeId());

			JSONArray array = new JSONArray();
			for (int i = 0; i < passengers.size(); i++) {
				array.put(passengers.get(i).toJson());
			}
			json.put("passengerinfo", array);

			json.put("linkmaninfo", getContacts().toJson());

			// The receiver block is sent only when the receiver has a non-empty name.
			if (!StringUtils.isEmpty(getReceiver().getName())) {
				json.put("receiverinfo", getReceiver().toJson());
			}

			json.put("staticdata", getStaticData());

			json.put("price", getPrice());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Builds the payment request from ids, amounts and the JSON blocks. actCode is not set by the
	 * constructor, so unless something has set it the key is absent.
	 */
	public JSONObject toPayJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("dm", getDm());
			json.put("backdm", getBackDm());
			json.put("siteno", getSiteNo());
			json.put("sessid", getSessId());
			json.put("otamode", getOtaMode());
			json.put("orderid", getOrderId());

			json.put("orderrealamount", getOrderRealAmount());
			json.put("orderamount", getOrderAmount());
			json.put("pnr", getPnr());
			// Fixed payment type literal; no field of the order changes it.
			json.put("paytype", "alipay");
			json.put("actcode", getActCode());

			json.put("staticdata", getStaticData());
			json.put("price", getPrice());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
