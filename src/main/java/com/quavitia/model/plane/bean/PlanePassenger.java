/*
 * Represents a flight passenger: name, passenger type, identity card, insurance, price and booking
 * and check state. The passenger is copied either as JSON through parseJson and toJson, or field
 * by field through a parcel in a fixed order. Setting the birthday recomputes ageGroup against
 * today's date. getAgeOn runs the same calculation against a given date and also overwrites
 * ageGroup. Static tables map the type, gender and card codes to display labels. Two passengers
 * are equal when their card type and card number match.
 */
package com.quavitia.model.plane.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.apps.StringUtils;
import com.quavitia.framework.utils.DateUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanePassenger implements Parcelable {

  /**
   * Keyed by passengerType; getAgeTypeName returns null for any code other than 0 or 1.
   */
  @SuppressLint("UseSparseArrays")
  public static final HashMap<Integer, String> ageTypeNames = new HashMap<Integer, String>();
  /**
   * Keyed by sex codes 1 and 2; the constructor's default sex of 0 has no entry.
   */
  @SuppressLint("UseSparseArrays")
  public static final HashMap<Integer, String> genderNames = new HashMap<Integer, String>();
  /**
   * Keyed by cardType codes 0 to 6; getCardTypeName returns null outside that range.
   */
  @SuppressLint("UseSparseArrays")
  public static final HashMap<Integer, String> certTypeNames = new HashMap<Integer, String>();

  static {
    ageTypeNames.put(0, "成人（>=12岁）");
    ageTypeNames.put(1, "儿童（2-12岁）");
  }

  static {
    genderNames.put(1, "男");
    genderNames.put(2, "女");
  }

  static {
    certTypeNames.put(0, "身份证");
    certTypeNames.put(1, "护照");
    certTypeNames.put(2, "港澳通行证");
    certTypeNames.put(3, "台胞证");
    certTypeNames.put(4, "回乡证");
    certTypeNames.put(5, "军人证");
    certTypeNames.put(6, "其它");
  }

  protected String passengerName;
  protected int passengerType;//0：成人 1：儿童
  protected String cardNo;
  protected int cardType;
  protected String sign;
  protected String insuranceName;
  protected String birthday;
  protected String ticketId;
  /**
   * Both states start at 0 and cross a parcel, but parseJson and toJson do not touch them.
   */
  public int bookState;
  public int checkState;
  protected String insuranceId;
  protected String owner;
  protected String customerId;
  protected String passengerId;
  protected String syncFlag;
  /**
   * Defaults to 1, both in the constructor and in parseJson when "insurancecount" is missing;
   * getInsuranceTotal and setInsuranceTotal use this same field.
   */
  protected int insuranceCount;//购买保险数量
  protected String priceStr;
  protected int packageType;
  protected int insuranceAmount;//保险价格
  protected int sex;
  private String salePrice;
  /**
   * Holds the full text of the last object given to parseJson; it is neither parcelled nor written
   * by toJson.
   */
  public String rawJson;

  public int getInsuranceCount() {
    return insuranceCount;
  }

  public void setInsuranceCount(int count) {
    insuranceCount = count;
  }

  public String getInsuranceText() {
    return String.format("保险%d份", insuranceCount);
  }

  public int getPackageType() {
    return packageType;
  }

  public void setPackageType(int packageType) {
    this.packageType = packageType;
  }

  public String getPriceStr() {
    return priceStr;
  }

  public void setPriceStr(String priceStr) {
    this.priceStr = priceStr;
  }

  public String getPassengerId() {
    return passengerId;
  }

  public void setPassengerId(String passengerId) {
    this.passengerId = passengerId;
  }

  public String getCustomerId() {
    return customerId;
  }

  public void setCustomerId(String customerId) {
    this.customerId = customerId;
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

  /**
   * Strips spaces, ASCII dots, middle dots and ideographic full stops, then stores the result back
   * into the field; for example "A. B" becomes "AB". toJson and writeToParcel read the name
   * through this getter, so serialised names are always stripped. The field must not be null here;
   * the constructor sets "".
   */
  public String getPassengerName() {
    if (passengerName.contains(" ")) {
      passengerName = passengerName.replace(" ", "");
    }
    if (passengerName.contains(".")) {
      passengerName = passengerName.replace(".", "");
    }
    if (passengerName.contains("·")) {
      passengerName = passengerName.replace("·", "");
    }
    if (passengerName.contains("。")) {
      passengerName = passengerName.replace("。", "");
    }
    return passengerName;
  }

  public void setPassengerName(String passengerName) {
    this.passengerName = passengerName;
  }

  public int getPassengerType() {
    return passengerType;
  }

  public void setPassengerType(int passengerType) {
    this.passengerType = passengerType;
  }

  public String getAgeTypeName() {
    return ageTypeNames.get(passengerType);
  }

  public int getSex() {
    return sex;
  }

  public void setSex(int sex) {
    this.sex = sex;
  }

  public boolean isAdult() {
    return 0 == passengerType;
  }

  public boolean isChild() {
    return 1 == passengerType;
  }

  public int getCardType() {
    return cardType;
  }

  public void setCardType(int cardType) {
    this.cardType = cardType;
  }

  public String getCardTypeName() {
    return certTypeNames.get(cardType);
  }

  public String getCardNo() {
    return cardNo;
  }

  public void setCardNo(String cardNo) {
    this.cardNo = cardNo;
  }

  public String getBirthday() {
    return birthday;
  }

  /**
   * Expects three dash-separated numbers, year first. Anything else, including "", leaves ageGroup
   * at 0.
   */
  public void setBirthday(String birthday) {
    this.birthday = birthday;
    if (!StringUtils.isEmpty(this.birthday)) {
      String[] bds = this.birthday.split("-");
      if (bds.length == 3) {
        int Y = StringUtils.parseIntSafe(bds[0]);
        int M = StringUtils.parseIntSafe(bds[1]);
        int D = StringUtils.parseIntSafe(bds[2]);
        // GregorianCalendar is lenient by default, so an out-of-range month or day rolls over into
        // the next unit instead of failing.
        Calendar birthCal = new GregorianCalendar(Y, M - 1, D);
        // in Android calendar's month value is 0-based, so Jan = 0, Feb = 1, ..., Dec = 11

        Calendar today = DateUtils.now();

        int birthDay = birthCal.get(Calendar.DAY_OF_MONTH);
        int currentDay = today.get(Calendar.DAY_OF_MONTH);
        int birthMonth = birthCal.get(Calendar.MONTH);
        int currentMonth = today.get(Calendar.MONTH);
        int birthYear = birthCal.get(Calendar.YEAR);
        int currentYear = today.get(Calendar.YEAR);
        // Computes whole years, months and days between the birthday and today, borrowing from the
        // lower unit when it goes negative.
        int day = currentDay - birthDay;
        int month = currentMonth - birthMonth;
        int year = currentYear - birthYear;
        if (day < 0) { // 天数不足时向上个月借位
          month -= 1;
          // The borrowed days are the length of the month before today. For example, a birth day
          // of 20 and today being the 5th of a month that follows a 28-day month gives -15 + 28 =
          // 13 days.
          today.add(Calendar.MONTH, -1);
          day += today.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        // Here month lies between -12 and -1, so adding 12 brings it into 0 to 11, and one year is
        // borrowed.
        if (month < 0) {
          month += 12;
          month %= 12;
          year -= 1;
        }

        // Only year == 12 passes this test. A twelve-year-old who is even one day past the
        // birthday gets 13, and exactly twelve years gives 12. Every other year value becomes
        // ageGroup unchanged.
        if (year > 2 && year <= 12 && (year <= 2 || year >= 12)) {
          if (year == 12) {
            if (month > 0 || day > 0) {
              ageGroup = year + 1;
            } else {
              ageGroup = year;
            }
          }
        } else {
          ageGroup = year;
        }
        // Returning here skips the reset to 0 below.
        return;
      }
    }
    ageGroup = 0;
  }

  /**
   * Returns 0 and leaves ageGroup untouched when either date is empty or lacks three parts.
   * Otherwise it stores the result in ageGroup too, so a later getAgeGroup reflects this date
   * instead of today.
   */
  public int getAgeOn(String ondate) {
    if (StringUtils.isEmpty(ondate) || StringUtils.isEmpty(birthday))
      return 0;

    String[] bds = this.birthday.split("-");
    String[] ods = ondate.split("-");
    if (bds.length != 3 || ods.length != 3)
      return 0;

    int Y = StringUtils.parseIntSafe(bds[0]);
    int M = StringUtils.parseIntSafe(bds[1]);
    int D = StringUtils.parseIntSafe(bds[2]);
    Calendar birthCal = new GregorianCalendar(Y, M - 1, D);
    // in Android calendar's month value is 0-based, so Jan = 0, Feb = 1, ..., Dec = 11

    Y = StringUtils.parseIntSafe(ods[0]);
    M = StringUtils.parseIntSafe(ods[1]);
    D = StringUtils.parseIntSafe(ods[2]);
    Calendar onDayCal = new GregorianCalendar(Y, M - 1, D);
    // in Android calendar's month value is 0-based, so Jan = 0, Feb = 1, ..., Dec = 11
    int birthDay = birthCal.get(Calendar.DAY_OF_MONTH);
    int currentDay = onDayCal.get(Calendar.DAY_OF_MONTH);
    int birthMonth = birthCal.get(Calendar.MONTH);
    int currentMonth = onDayCal.get(Calendar.MONTH);
    int birthYear = birthCal.get(Calendar.YEAR);
    int currentYear = onDayCal.get(Calendar.YEAR);
    int day = currentDay - birthDay;
    int month = currentMonth - birthMonth;
    int year = currentYear - birthYear;
    if (day < 0) { // 天数不足时向上个月借位
      month -= 1;
      onDayCal.add(Calendar.MONTH, -1);
      day += onDayCal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
    if (month < 0) {
      month += 12;
      month %= 12;
      year -= 1;
    }

    if (year > 2 && year <= 12 && (year <= 2 || year >= 12)) {
      if (year == 12) {
        if (month > 0 || day > 0) {
          ageGroup = year + 1;
        } else {
          ageGroup = year;
        }
      }
    } else {
      ageGroup = year;
    }
    return ageGroup;
  }

  /**
   * Set only by setBirthday and getAgeOn. It is not serialised, but it is recomputed from today
   * whenever parsing or unparcelling sets the birthday.
   */
  protected int ageGroup;

  public int getAgeGroup() {
    return ageGroup;
  }

  public void setInsuranceName(String insuranceName) {
    this.insuranceName = insuranceName;
  }

  public String getInsuranceName() {
    return insuranceName;
  }

  public void setInsuranceId(String id) {
    insuranceId = id;
  }

  public int getInsuranceAmount() {
    return insuranceAmount;
  }

  public void setInsuranceAmount(int insuranceAmount) {
    this.insuranceAmount = insuranceAmount;
  }


  public String getInsuranceId() {
    return insuranceId;
  }

  public void setTicketId(String id) {
    ticketId = id;
  }

  public String getTicketId() {
    return ticketId;
  }

  public void setSalePrice(String price) {
    salePrice = price;
  }

  public String getSalePrice() {
    return salePrice;
  }

  public int getInsuranceTotal() {
    return insuranceCount;
  }

  public void setInsuranceTotal(int count) {
    insuranceCount = count;
  }

  /**
   * Each new passenger gets a random customerId; parseJson later overwrites it with "cid", which
   * becomes "" when that key is missing. setBirthday("") here leaves ageGroup at 0.
   */
  public PlanePassenger() {
    setPassengerId("");
    setCustomerId(UUID.randomUUID().toString());
    setSyncFlag("s");
    setOwner("");
    setSign("");
    setPassengerType(0);
    setCardType(0);
    setPassengerName("");
    setCardNo("");
    setBirthday("");
    setInsuranceName("");
    setInsuranceId("");
    setTicketId("");
    setPriceStr("");
    setSex(0);
    checkState = 0;
    bookState = 0;
    insuranceCount = 1;
  }

  public PlanePassenger(JSONObject json) {
    this();
    parseJson(json);
  }

  /**
   * The defaults run first, and then every field is overwritten from the parcel.
   */
  public PlanePassenger(Parcel source) {
    this();
    readFromParcel(source);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The read order must mirror writeToParcel exactly, value by value. Changing one side without
   * the other shifts every later value into the wrong field.
   */
  public void readFromParcel(Parcel dest) {
    if (dest == null)
      return;

    setPassengerId(dest.readString());
    setCustomerId(dest.readString());
    setSyncFlag(dest.readString());
    setOwner(dest.readString());
    setSign(dest.readString());

    setPassengerName(dest.readString());
    setPassengerType(dest.readInt());
    setCardType(dest.readInt());
    setCardNo(dest.readString());
    // Going through setBirthday recomputes ageGroup from the receiving side's current date.
    setBirthday(dest.readString());
    setInsuranceTotal(dest.readInt());
    setInsuranceName(dest.readString());
    setInsuranceAmount(dest.readInt());
    setInsuranceId(dest.readString());

    setTicketId(dest.readString());

    setPackageType(dest.readInt());
    setPriceStr(dest.readString());
    setSex(dest.readInt());

    setSalePrice(dest.readString());

    checkState = dest.readInt();
    bookState = dest.readInt();
  }

  public static final Parcelable.Creator<PlanePassenger> CREATOR = new Parcelable.Creator<PlanePassenger>() {
    @Override
    public PlanePassenger createFromParcel(Parcel source) {
      return new PlanePassenger(source);
    }

    @Override
    public PlanePassenger[] newArray(int size) {
      return new PlanePassenger[size];
    }
  };


  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    if (parcel == null)
      return;

    parcel.writeString(getPassengerId());
    parcel.writeString(getCustomerId());
    parcel.writeString(getSyncFlag());
    parcel.writeString(getOwner());
    parcel.writeString(getSign());

    parcel.writeString(getPassengerName());
    parcel.writeInt(getPassengerType());
    parcel.writeInt(getCardType());
    parcel.writeString(getCardNo());
    parcel.writeString(getBirthday());
    parcel.writeInt(getInsuranceTotal());
    parcel.writeString(getInsuranceName());
    parcel.writeInt(getInsuranceAmount());
    parcel.writeString(getInsuranceId());

    parcel.writeString(getTicketId());
    parcel.writeInt(getPackageType());
    parcel.writeString(getPriceStr());

    parcel.writeInt(getSex());

    parcel.writeString(getSalePrice());

    parcel.writeInt(checkState);
    parcel.writeInt(bookState);
  }

  /**
   * Missing keys give "" for strings and 0 for numbers, except insurancecount, which defaults to
   * 1. checkState and bookState keep their current values.
   */
  public void parseJson(JSONObject jo) {
    if (null != jo) {
      rawJson = jo.toString();

      setPassengerId(jo.optString("sid"));
      setCustomerId(jo.optString("cid"));
      setSyncFlag(jo.optString("syncflag"));
      setOwner(jo.optString("owner"));
      setSign(jo.optString("sign"));

      setPassengerName(jo.optString("name"));
      setPassengerType(jo.optInt("type"));
      setCardType(jo.optInt("cardtype"));
      setCardNo(jo.optString("cardnum"));
      setBirthday(jo.optString("birthday"));
      setInsuranceTotal(jo.optInt("insurancecount", 1));
      setInsuranceName(jo.optString("insurancename"));
      setInsuranceAmount(jo.optInt("insuranceamount"));
      setInsuranceId(jo.optString("insuranceid"));
      setTicketId(jo.optString("ticketid"));
      setSalePrice(jo.optString("saleprice"));

      setPackageType(jo.optInt("packagetype"));
      setPriceStr(jo.optString("pricestr"));

      setSex(jo.optInt("sex"));
    }
  }

  /**
   * The keys mirror parseJson. salePrice is still null unless it was set, and put then leaves out
   * that key.
   */
  public JSONObject toJson() {
    JSONObject jo = new JSONObject();
    try {
      jo.put("sid", getPassengerId());
      jo.put("cid", getCustomerId());
      jo.put("syncflag", getSyncFlag());
      jo.put("owner", getOwner());
      jo.put("sign", getSign());

      jo.put("name", getPassengerName());
      jo.put("type", getPassengerType());
      jo.put("cardtype", getCardType());
      jo.put("cardnum", getCardNo());
      jo.put("birthday", getBirthday());
      jo.put("insurancecount", getInsuranceTotal());
      jo.put("insurancename", getInsuranceName());
      jo.put("insuranceamount", getInsuranceAmount());
      jo.put("insuranceid", getInsuranceId());

      jo.put("ticketid", getTicketId());
      jo.put("packagetype", getPackageType());
      jo.put("pricestr", getPriceStr());
      jo.put("saleprice", getSalePrice());

      jo.put("sex", getSex());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jo;
  }

  /**
   * Only the card type and card number decide equality, so entries with different names or ids but
   * the same card are equal. Both card numbers must be non-null.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj != null && obj instanceof PlanePassenger) {
      PlanePassenger p = (PlanePassenger) obj;
      return (getCardType() == p.getCardType()) && getCardNo().equals(p.getCardNo());
    }
    return false;
  }

  /**
   * Uses the same two fields as equals, so equal passengers hash alike; card type 1 with a number
   * hashing to h gives 37 + 17 + 17h.
   */
  @Override
  public int hashCode() {
    return 37 + 17 * getCardType()
        + 17 * getCardNo().hashCode();
  }
}
