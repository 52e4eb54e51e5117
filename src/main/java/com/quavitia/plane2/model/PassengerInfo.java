/*
 * Represents a passenger in an order, converting to and from the PlanePassenger2 bean and carrying
 * priced add-ons keyed by a code string. putPrice creates the map lazily. The count and price
 * lookups treat a null code, a missing map or a missing entry as empty, so callers need not check
 * first. Equality and hashing rest only on card type and card number compared without case, so two
 * instances for the same document compare equal whatever their names. Nested classes supply
 * display-name lookups for card type, gender and passenger type, a fare breakdown and the map's
 * entry type.
 */
package com.quavitia.plane2.model;

import android.support.v4.util.ArrayMap;

import com.quavitia.plane2.bean.PlanePassenger2;

import java.io.Serializable;
import java.util.HashMap;

public class PassengerInfo implements Serializable {
    private String sid;
    private String name;
    private String birthday;
    private int sex;
    private int type;
    private int cardType;
    private String cardNum;

    private FeeBreakdown feeInfo = null;
    /**
     * Created on the first putPrice call and null until then; the read methods allow for that.
     */
    private HashMap<String, PriceEntry> priceMap = null;

    private boolean selected = false;

    /**
     * Defaults give sex 1, type 0 and card type 0 with an empty name and card number; sid and
     * birthday stay null.
     */
    public PassengerInfo() {
        name = "";
        birthday = null;
        sex = 1;
        type = 0;
        cardType = 0;
        cardNum = "";
    }

    /**
     * All identity fields, sid included, are taken from the bean through fromPassenger, so the
     * bean must not be null.
     */
    public PassengerInfo(PlanePassenger2 passenger) {
        fromPassenger(passenger);
    }

    public String getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public FeeBreakdown getFeeInfo() {
        return feeInfo;
    }

    public void setFeeInfo(FeeBreakdown feeInfo) {
        this.feeInfo = feeInfo;
    }

    public HashMap<String, PriceEntry> getPriceMap() {
        return priceMap;
    }

    public void setPriceMap(HashMap<String, PriceEntry> priceMap) {
        this.priceMap = priceMap;
    }

    public PriceEntry getPriceEntry(String code) {
        return code != null && priceMap != null ? priceMap.get(code) : null;
    }

    /**
     * A null code is ignored. An existing entry for the same code is replaced, not added to.
     */
    public void putPrice(String code, InsuranceItem item, int count) {
        if (code != null) {
            if (priceMap == null) {
                priceMap = new HashMap<>();
            }
            priceMap.put(code, new PriceEntry(item, count));
        }
    }

    public int getPriceCount(String code) {
        int result = 0;
        if (code != null && priceMap != null) {
            PriceEntry entry = priceMap.get(code);
            if (entry != null) {
                result = entry.getCount();
            }
        }
        return result;
    }

    /**
     * Returns -1 rather than 0 when the code, map, entry or its item is missing, so a missing item
     * can be told apart from one priced at 0.
     */
    public float getPriceValue(String code) {
        float result = -1.0f;
        if (code != null && priceMap != null) {
            PriceEntry entry = priceMap.get(code);
            if (entry != null && entry.getPrice() != null) {
                result = entry.getPrice().getPrice();
            }
        }
        return result;
    }

    /**
     * Sums counts across all entries, skipping null values; gives 0 when the map is null.
     */
    public int getTotalCount() {
        int result = 0;
        if (priceMap != null) {
            for (String key : priceMap.keySet()) {
                PriceEntry entry = priceMap.get(key);
                result = entry != null ? result + entry.getCount() : result;
            }
        }
        return result;
    }

    /**
     * Adds count times item price for each entry that has an item. For example, entries of 2 at 30
     * and 1 at 20 give 80. Entries with a null item add nothing.
     */
    public float getTotalPrice() {
        float result = 0;
        if (priceMap != null) {
            for (String key : priceMap.keySet()) {
                PriceEntry entry = priceMap.get(key);
                if (entry != null) {
                    InsuranceItem item = entry.getPrice();
                    if (item != null) {
                        float price = item.getPrice();
                        result += entry.getCount() * price;
                    }
                }

            }
        }
        return result;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Name, birthday and the other fields are ignored. An empty card number on either side makes
     * the result false. Otherwise both card types must match, and the numbers are compared after
     * upper-casing, so "ab12" equals "AB12".
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && obj instanceof PassengerInfo) {
            PassengerInfo compare = (PassengerInfo) obj;
            String compareCardNum = compare.getCardNum();
            String cardNum = getCardNum();
            if (!compareCardNum.isEmpty() && !cardNum.isEmpty() && compare.getCardType() == getCardType()) {
                result = compareCardNum.toUpperCase().equals(cardNum.toUpperCase());
            }
        }
        return result;
    }

    /**
     * Mirrors equals by combining card type with the hash of the upper-cased card number, so
     * instances that are equal get the same hash.
     */
    @Override
    public int hashCode() {
        String cardNum = getCardNum();
        int result = getCardType();
        result = 31 * result + (cardNum == null ? 0 : cardNum.toUpperCase().hashCode());
        return result;
    }

    /**
     * Builds a new bean from the identity fields only; the fee breakdown, price map and selection
     * flag are not carried over.
     */
    public PlanePassenger2 toPassenger() {
        PlanePassenger2 passenger = new PlanePassenger2();
        passenger.setSid(getSid());
        passenger.setName(getName());
        passenger.setBirthday(getBirthday());
        passenger.setSex(getSex());
        passenger.setType(getType());
        passenger.setCardtype(getCardType());
        passenger.setCardnum(getCardNum());
        return passenger;
    }

    public void fromPassenger(PlanePassenger2 passenger) {
        sid = passenger.getSid();
        name = passenger.getName();
        birthday = passenger.getBirthday();
        sex = passenger.getSex();
        type = passenger.getType();
        cardType = passenger.getCardtype();
        cardNum = passenger.getCardnum();
    }

    /**
     * Copies the identity fields but not sid, the fee breakdown, the price map or the selection
     * flag, which keep the no-arg constructor's defaults.
     */
    public PassengerInfo copy() {
        PassengerInfo info = new PassengerInfo();
        info.setName(name);
        info.setBirthday(birthday);
        info.setSex(sex);
        info.setType(type);
        info.setCardType(cardType);
        info.setCardNum(cardNum);
        return info;
    }

    /**
     * Maps card type codes 0 to 6, stored as string keys, to display names.
     */
    public static class CardTypeNames {
        public static ArrayMap<String, String> cardTypeNames = new ArrayMap<>();

        static {
            cardTypeNames.put("0", "身份证");
            cardTypeNames.put("1", "护照");
            cardTypeNames.put("2", "港澳通行证");
            cardTypeNames.put("3", "台胞证");
            cardTypeNames.put("4", "回乡证");
            cardTypeNames.put("5", "军人证");
            cardTypeNames.put("6", "其它");
        }

        /**
         * The int is turned into its decimal string to match the keys; a code with no key returns
         * the unknown-type label.
         */
        public static String getCardTypeName(int cardType) {
            return cardTypeNames.containsKey(cardType + "") ? cardTypeNames.get(cardType + "") : "未知类型";
        }
    }

    /**
     * Maps gender codes 1 and 2 to display names; any other code gets the unknown-type label.
     */
    public static class GenderNames {
        public static ArrayMap<String, String> genderNames = new ArrayMap<>();

        static {
            genderNames.put("1", "男");
            genderNames.put("2", "女");
        }

        public static String getGenderName(int gender) {
            return genderNames.containsKey(gender + "") ? genderNames.get(gender + "") : "未知类型";
        }
    }

    /**
     * Maps passenger types 0 and 1 to labels that include an age range. getPassengerTypeLabel
     * returns shorter labels without the range.
     */
    public static class PassengerTypeNames {
        public static ArrayMap<String, String> passengerTypeNames = new ArrayMap<>();

        static {
            passengerTypeNames.put("0", "成人（≥12岁）");
            passengerTypeNames.put("1", "儿童（2-12岁）");
        }

        public static String getPassengerTypeName(int type) {
            return passengerTypeNames.containsKey(type + "") ? passengerTypeNames.get(type + "") : "未知类型";
        }

        public static String getPassengerTypeLabel(int type) {
            String result = "未知类型";
            switch (type) {
                case 0:
                    result = "成人";
                    break;
                case 1:
                    result = "儿童";
                    break;
            }
            return result;
        }
    }

    /**
     * Splits a fare into base, tax and fuel parts under a code. getTotal adds the three, so 500,
     * 50 and 0 give 550.
     */
    public static class FeeBreakdown implements Serializable {
        private int code;
        private float base;
        private float tax;
        private float fuel;

        public FeeBreakdown(int code, float base, float tax, float fuel) {
            this.code = code;
            this.base = base;
            this.tax = tax;
            this.fuel = fuel;
        }

        public int getCode() {
            return code;
        }

        public float getBase() {
            return base;
        }

        public float getTax() {
            return tax;
        }

        public float getFuel() {
            return fuel;
        }

        public float getTotal() {
            return base + tax + fuel;
        }
    }

    /**
     * Value type of the price map: an insurance item plus a count, both replaceable after
     * construction.
     */
    public static class PriceEntry implements Serializable {
        private InsuranceItem price;
        private int count;

        public PriceEntry(InsuranceItem price, int count) {
            this.price = price;
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public InsuranceItem getPrice() {
            return price;
        }

        public void setPrice(InsuranceItem price) {
            this.price = price;
        }
    }
}
