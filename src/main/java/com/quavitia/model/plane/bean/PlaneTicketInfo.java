/*
 * Holds the details of one ticket offer: flight, cabin, fares and fees, service contacts and a
 * booking rule. parseJson fills it from a JSON object and toJson writes the same keys back.
 * Parcelling writes that JSON text as one string and rebuilds from it. The rule field keeps raw
 * JSON text that the limit and age methods parse on each call. Fee amounts are read as strings,
 * trimmed of a trailing ".0", and turned into ints on demand. Equality depends only on otaCode.
 */
package com.quavitia.model.plane.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.apps.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录机票的基本信息
 */
public class PlaneTicketInfo implements Parcelable {

    /**
     * Rebuilds the ticket through the Parcel constructor, which parses the single JSON string that
     * writeToParcel wrote.
     */
    public static final Parcelable.Creator<PlaneTicketInfo> CREATOR = new Parcelable.Creator<PlaneTicketInfo>() {
        @Override
        public PlaneTicketInfo createFromParcel(Parcel source) {
            return new PlaneTicketInfo(source);
        }

        @Override
        public PlaneTicketInfo[] newArray(int size) {
            return new PlaneTicketInfo[size];
        }

    };
    public String flightNo;

    public String sign;
    public String distance;
    /**
     * price and childPrice keep any trailing ".0"; only the package-price and fee fields are
     * trimmed in parseJson.
     */
    public String price;

    public String binCode;
    public String rule;

    public String refundRule;

    public String siteNo;

    public String otaCode;

    public String directFlag;

    public String server;
    public String serverTel;
    public String serverExt;
    public String serverTelTime;

    public String ticketBill;

    public String fromAirport;

    public String toAirport;

    public String usageTime;

    public String payType;

    public String insurance;

    public String phone;

    public String emergencyTel;

    /**
     * star is read with optInt and a default of 0.
     */
    public int star;

    public String cashBack;

    public String dmCode;

    public String adultNoPackagePrice;

    public String adultFuelTax;

    public String adultAirportFee;

    public String childPrice;

    public String childNoPackagePrice;

    public String childFuelTax;

    public String childAirportFee;
    public String ktepCode;
    public String btCode;
    public String pdCode;
    /**
     * extraRule is neither read by parseJson nor written by toJson, so it does not cross a parcel.
     */
    public PlaneFlightInfo extraRule;
    public String seatSpace;

    /**
     * Every string field starts as null and star as 0 until parseJson runs.
     */
    public PlaneTicketInfo() {
    }

    /**
     * 从Parcel中恢复
     */
    public PlaneTicketInfo(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are dropped by put, so after a round trip they read back as "".
        dest.writeString(toJson().toString());
    }

    /**
     * Malformed text only prints the JSONException and leaves every field as it was.
     */
    public void readFromParcel(Parcel source) {
        if (source == null)
            return;
        try {
            String s = source.readString();
            JSONObject json = new JSONObject(s);
            parseJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseJson(JSONObject json) {
        if (null != json) {
            sign = json.optString("sign");
            flightNo = json.optString("fn");
            distance = json.optString("dis");
            binCode = json.optString("bin");
            refundRule = json.optString("refund");
            phone = json.optString("tel");
            serverTel = json.optString("server_tel");
            serverExt = json.optString("server_ext");
            serverTelTime = json.optString("server_tel_time");
            emergencyTel = json.optString("emer_tel");
            otaCode = json.optString("ota");
            directFlag = json.optString("direct");
            server = json.optString("server");
            ticketBill = json.optString("f_bill");
            fromAirport = json.optString("from");
            toAirport = json.optString("to");
            usageTime = json.optString("u_time");
            payType = json.optString("pay");
            insurance = json.optString("insurance");
            star = json.optInt("star", 0);
            dmCode = json.optString("dm");
            siteNo = json.optString("siteno");
            // price is stored untrimmed; see getPriceAmount.
            price = json.optString("price");

            adultNoPackagePrice = json.optString("adultnopackageprice");
            // Removes a trailing ".0" so whole amounts arrive as integers, e.g. "1200.0"
            // becomes "1200".
            if (null != adultNoPackagePrice) {
                adultNoPackagePrice = adultNoPackagePrice.replaceAll("\\.0$", "");
            }
            adultFuelTax = json.optString("adultfueltax");
            if (null != adultFuelTax) {
                adultFuelTax = adultFuelTax.replaceAll("\\.0$", "");
            }
            adultAirportFee = json.optString("adultairportfee");
            if (null != adultAirportFee) {
                adultAirportFee = adultAirportFee.replaceAll("\\.0$", "");
            }
            childPrice = json.optString("childprice");
            childNoPackagePrice = json.optString("childnopackageprice");
            if (null != childNoPackagePrice) {
                childNoPackagePrice = childNoPackagePrice.replaceAll("\\.0$", "");
            }
            childFuelTax = json.optString("childfueltax");
            if (null != childFuelTax) {
                childFuelTax = childFuelTax.replaceAll("\\.0$", "");
            }
            childAirportFee = json.optString("childairportfee");
            if (null != childAirportFee) {
                childAirportFee = childAirportFee.replaceAll("\\.0$", "");
            }
            // rule is kept as raw text; hasBuyLimit, hasAgeLimit, getMinAge and getMaxAge parse it
            // again on each call.
            rule = json.optString("rule");
            ktepCode = json.optString("ktep");
            btCode = json.optString("bt");
            cashBack = json.optString("cb");
            pdCode = json.optString("pd");
            seatSpace = json.optString("seatspace");
        }
    }

    /**
     * Writes every key that parseJson reads, so a parcel round trip keeps all of those fields.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sign", sign);
            json.put("fn", flightNo);
            json.put("dis", distance);
            json.put("bin", binCode);
            json.put("refund", refundRule);
            json.put("tel", phone);
            json.put("server_tel", serverTel);
            json.put("server_ext", serverExt);
            json.put("server_tel_time", serverTelTime);
            json.put("emer_tel", emergencyTel);
            json.put("ota", otaCode);
            json.put("price", price);
            json.put("direct", directFlag);
            json.put("server", server);
            json.put("f_bill", ticketBill);
            json.put("from", fromAirport);
            json.put("to", toAirport);
            json.put("u_time", usageTime);
            json.put("pay", payType);
            json.put("insurance", insurance);
            json.put("star", star);
            json.put("dm", dmCode);
            json.put("siteno", siteNo);
            json.put("adultnopackageprice", adultNoPackagePrice);
            json.put("adultfueltax", adultFuelTax);
            json.put("adultairportfee", adultAirportFee);
            json.put("childprice", childPrice);
            json.put("childnopackageprice", childNoPackagePrice);
            json.put("childfueltax", childFuelTax);
            json.put("childairportfee", childAirportFee);
            json.put("ktep", ktepCode);
            json.put("bt", btCode);
            json.put("cb", cashBack);
            json.put("pd", pdCode);
            json.put("seatspace", seatSpace);
            json.put("rule", rule);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 是否有购票人数限制
     */
    public boolean hasBuyLimit() {
        // True only when the rule parses and its "buyLimit" equals 1. A missing key or an
        // unparsable rule, such as "", gives false.
        boolean res = false;
        try {
            JSONObject ruleJson = new JSONObject(rule);
            if (1 == ruleJson.optInt("buyLimit")) {
                res = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 是否有年龄限制
     */
    public boolean hasAgeLimit() {
        // Follows the same pattern as hasBuyLimit, but reads the "ageLimit" key.
        boolean res = false;
        try {
            JSONObject ruleJson = new JSONObject(rule);
            if (1 == ruleJson.optInt("ageLimit")) {
                res = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 获取最小年龄限制
     */
    public int getMinAge() {
        // Returns 0 when "minAge" is missing or the rule does not parse, so 0 also stands for no
        // minimum.
        int min = 0;
        try {
            JSONObject ruleJson = new JSONObject(rule);
            min = ruleJson.optInt("minAge");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return min;
    }

    /**
     * 获取最大年龄限制
     */
    public int getMaxAge() {
        // Returns 0 when "maxAge" is missing or the rule does not parse.
        int mnax = 0;
        try {
            JSONObject ruleJson = new JSONObject(rule);
            mnax = ruleJson.optInt("maxAge");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mnax;
    }

    /**
     * 获取完整规则
     */
    public String getRule() {
        return rule;
    }

    /**
     * Only otaCode decides equality, and hashCode uses the same field. It must be non-null;
     * parseJson sets "" when the key is missing.
     */
    @Override
    public boolean equals(Object o) {
        if (null != o && o instanceof PlaneTicketInfo) {
            return ((PlaneTicketInfo) o).otaCode.equals(otaCode);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 37 + otaCode.hashCode() * 17;
    }

    public int getPriceAmount() {
        // Amounts come from the string fields through StringUtils.parseIntSafe; the fee fields had ".0"
        // removed in parseJson.
        return StringUtils.parseIntSafe(price);
    }

    /**
     * The trim in parseJson lets a whole amount such as "1200.0" reach parseIntSafe as "1200".
     */
    public int getAdultNoPackagePriceAmount() {
        return StringUtils.parseIntSafe(adultNoPackagePrice);
    }

    public int getAdultAirportFeeAmount() {
        return StringUtils.parseIntSafe(adultAirportFee);
    }

    public int getAdultFuelTaxAmount() {
        return StringUtils.parseIntSafe(adultFuelTax);
    }

    /**
     * childPrice is not trimmed in parseJson, so any ".0" it carries reaches parseIntSafe
     * unchanged.
     */
    public int getChildPriceAmount() {
        return StringUtils.parseIntSafe(childPrice);
    }

    public int getChildNoPackagePriceAmount() {
        return StringUtils.parseIntSafe(childNoPackagePrice);
    }

    public int getChildFuelTaxAmount() {
        return StringUtils.parseIntSafe(childFuelTax);
    }

}
