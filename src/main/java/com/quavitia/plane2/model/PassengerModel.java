/*
 * Passenger record used by the order models: identity fields, a ticket price breakdown and an
 * insurance map keyed by type string. It converts to and from the PlanePassenger2 request bean,
 * and cache() produces a trimmed copy for local storage. Identity for equals and hashCode is the
 * document type plus the document number, ignoring case. Nested holder classes map integer codes
 * for passenger type, gender and document type to display labels, and hold ticket and insurance
 * purchase figures.
 */
package com.quavitia.plane2.model;

import android.support.v4.util.ArrayMap;

import com.quavitia.plane2.bean.PlanePassenger2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class PassengerModel implements Serializable {

    private String id = null;
    private String name;
    private String birthday;
    private int gender = GenderTypeEnum.MALE;
    private int type = TypeEnum.ADULT;
    private int identifyType = IdentifyTypeEnum.IDCard;
    private String identifyNo;
    /**
     * Stays null until setBuyTicket is called; neither constructor fills it.
     */
    private PassengerBuyTicket buyTicket = null;
    /**
     * Null until the first setBuyInsByType or setBuyInsList; the getters below treat null as an
     * empty map.
     */
    private HashMap<String, PassengerBuyIns> buyInsList = null;
    private boolean isChecked = false;

    /**
     * Name and number start as empty strings, not null, and equals calls isEmpty() on the number.
     */
    public PassengerModel() {
        super();
        name = "";
        birthday = null;
        gender = GenderTypeEnum.MALE;
        type = TypeEnum.ADULT;
        identifyType = IdentifyTypeEnum.IDCard;
        identifyNo = "";
    }

    /**
     * All identity fields come from the bean through update(); ticket and insurance data stay
     * null.
     */
    public PassengerModel(PlanePassenger2 passenger2) {
        super();
        update(passenger2);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * 获取乘机人类型1是儿童，0代表成人
     */
    public int getType() {
        return type;
    }

    /**
     * 设置乘机人类型
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getIdentifyType() {
        return identifyType;
    }

    public void setIdentifyType(int identifyType) {
        this.identifyType = identifyType;
    }

    public String getIdentifyNo() {
        return identifyNo;
    }

    public void setIdentifyNo(String identifyNo) {
        this.identifyNo = identifyNo;
    }

    public PassengerBuyTicket getBuyTicket() {
        return buyTicket;
    }

    public void setBuyTicket(PassengerBuyTicket buyTicket) {
        this.buyTicket = buyTicket;
    }

    public HashMap<String, PassengerBuyIns> getBuyInsList() {
        return buyInsList;
    }

    public void setBuyInsList(HashMap<String, PassengerBuyIns> buyInsList) {
        this.buyInsList = buyInsList;
    }

    /**
     * Returns null when type is null, the map is absent, or no entry exists for that key.
     */
    public PassengerBuyIns getBuyInsByType(String type) {
        PassengerBuyIns buyIns = null;
        if (type != null && buyInsList != null) {
            buyIns = buyInsList.get(type);
        }
        return buyIns;
    }

    /**
     * Creates the map on first use. An existing entry for the same type is replaced rather than
     * added to, and a null type is ignored.
     */
    public void setBuyInsByType(String type, InsuranceModel ins, int num) {
        if (type != null) {
            if (buyInsList == null) {
                buyInsList = new HashMap<>();
            }
            buyInsList.put(type, new PassengerBuyIns(ins, num));
        }
    }

    /**
     * A missing map or entry yields 0 rather than null.
     */
    public int getBuyInsNumByType(String type) {
        int num = 0;
        if (type != null && buyInsList != null) {
            PassengerBuyIns buyIns = buyInsList.get(type);
            if (buyIns != null) {
                num = buyIns.getNum();
            }
        }
        return num;
    }

    /**
     * Returns -1 when there is no map, no entry or no insurance object, which keeps that case
     * distinct from a real price of 0.
     */
    public float getBuyInsPriceByType(String type) {
        float price = -1;
        if (type != null && buyInsList != null) {
            PassengerBuyIns buyIns = buyInsList.get(type);
            if (buyIns != null && buyIns.getInsurance() != null) {
                price = buyIns.getInsurance().getPrice();
            }
        }
        return price;
    }

    /**
     * Adds num over every entry and skips null entries; entries with 2 and 1 give 3.
     */
    public int getBuyInsTotalNum() {
        int num = 0;
        if (buyInsList == null) {
            num = 0;
        } else {
            Set<String> keys = buyInsList.keySet();
            for (String key : keys) {
                PassengerBuyIns buyIns = buyInsList.get(key);
                if (buyIns != null) {
                    num += buyIns.getNum();
                }
            }
        }

        return num;
    }

    /**
     * Sums price times count per entry, skipping null entries and entries without an insurance
     * model. Example: price 30 with num 2 plus price 20 with num 1 gives 60 + 20 = 80.
     */
    public float getBuyInsTotalPrice() {
        float total = 0;
        if (buyInsList == null) {
            total = 0;
        } else {
            Set<String> keys = buyInsList.keySet();
            for (String key : keys) {
                PassengerBuyIns buyIns = buyInsList.get(key);
                if (buyIns != null) {
                    InsuranceModel insuranceModel = buyIns.getInsurance();
                    if (insuranceModel != null) {
                        total += insuranceModel.getPrice() * buyIns.getNum();
                    }
                }
            }
        }
        return total;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Two passengers are equal only when both document numbers are non-empty, the document types
     * match and the numbers match ignoring case, so "e123" equals "E123". Names and birthdays are
     * not compared.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj != null && obj instanceof PassengerModel) {
            PassengerModel targetModel = (PassengerModel) obj;
            String targetnum = targetModel.getIdentifyNo();
            String cardnum = getIdentifyNo();
            if (!targetnum.isEmpty() && !cardnum.isEmpty() && targetModel.getIdentifyType() == getIdentifyType()) {
                isEqual = (targetnum.toUpperCase().equals(cardnum.toUpperCase()));
            }
        }

        return isEqual;
    }

    /**
     * Built from the same fields as equals, with the number upper-cased so case variants share a
     * hash. Example: type 1 and number "a1": "A1".hashCode() is 65*31+49 = 2064, so the result is
     * 31*1 + 2064 = 2095.
     */
    @Override
    public int hashCode() {
        String cardnum = getIdentifyNo();
        int result = getIdentifyType();
        result = 31 * result + (cardnum == null ? 0 : cardnum.toUpperCase().hashCode());
        return result;
    }

    /**
     * Copies identity into the request bean; buyTicket, insurance and checked state are not sent.
     * Field names differ: id becomes sid, gender becomes sex, identifyType becomes cardtype and
     * identifyNo becomes cardnum.
     */
    public PlanePassenger2 toPostBean() {
        PlanePassenger2 passenger2 = new PlanePassenger2();
        passenger2.setSid(getId());
        passenger2.setName(getName());
        passenger2.setBirthday(getBirthday());
        passenger2.setSex(getGender());
        passenger2.setType(getType());
        passenger2.setCardtype(getIdentifyType());
        passenger2.setCardnum(getIdentifyNo());
        return passenger2;
    }

    /**
     * Overwrites every identity field, including id, with the bean's values, even null ones.
     * Ticket, insurance and checked state are left as they are.
     */
    public void update(PlanePassenger2 passenger2) {
        id = passenger2.getSid();
        name = passenger2.getName();
        birthday = passenger2.getBirthday();
        gender = passenger2.getSex();
        type = passenger2.getType();
        identifyType = passenger2.getCardtype();
        identifyNo = passenger2.getCardnum();
    }

    /**
     * The copy has no id, buyTicket, insurance map or checked flag, so only personal and document
     * data reach the order cache.
     */
    public PassengerModel cache() {
        PassengerModel passengerModel = new PassengerModel();
        passengerModel.setName(name);
        passengerModel.setBirthday(birthday);
        passengerModel.setGender(gender);
        passengerModel.setType(type);
        passengerModel.setIdentifyType(identifyType);
        passengerModel.setIdentifyNo(identifyNo);
        return passengerModel;
    }

    /**
     * Passenger type codes: 0 for adult and 1 for child, the values getType returns.
     */
    public static class TypeEnum {
        public static final int ADULT = 0;
        public static final int CHILD = 1;
        public static ArrayMap<String, String> map = new ArrayMap<>();

        static {
            map.put("0", "成人（≥12岁）");
            map.put("1", "儿童（2-12岁）");
        }

        /**
         * Returns the short label; any code other than 0 or 1 gets the unknown-type label.
         */
        public static String getTypeName(int type) {
            switch (type) {
                case ADULT:
                    return "成人";
                case CHILD:
                    return "儿童";
                default:
                    return "未知类型";
            }
        }

        /**
         * Looks up the long label, which includes the age range, using the code turned into a
         * string; for example, 1 becomes key "1". Codes that are not in the map return the
         * unknown-type label.
         */
        public static String getLoneTypeName(int type) {
            if (map.containsKey("" + type)) {
                return map.get("" + type);
            } else {
                return "未知类型";
            }
        }
    }

    /**
     * Gender codes start at 1. Labels are found with the code as a string key, so 2 looks up "2".
     */
    public static class GenderTypeEnum {
        public static final int MALE = 1;
        public static final int FEMALE = 2;
        public static ArrayMap<String, String> map = new ArrayMap<>();

        static {
            map.put("1", "男");
            map.put("2", "女");
        }

        public static String getTypeName(int type) {
            if (map.containsKey("" + type)) {
                return map.get("" + type);
            } else {
                return "未知类型";
            }
        }
    }

    /**
     * Document type codes run from 0 to 6. The map keys are built from the constants themselves,
     * so the labels stay in step with the codes.
     */
    public static class IdentifyTypeEnum {
        public static final int IDCard = 0;
        public static final int PASSPORT = 1;
        public static final int HKAMP = 2;
        public static final int MTPS = 3;
        public static final int HVPS = 4;
        public static final int MILITARYID = 5;
        public static final int OTHER = 6;
        public static ArrayMap<String, String> map = new ArrayMap<>();

        static {
            map.put("" + IDCard, "身份证");
            map.put("" + PASSPORT, "护照");
            map.put("" + HKAMP, "港澳通行证");
            map.put("" + MTPS, "台胞证");
            map.put("" + HVPS, "回乡证");
            map.put("" + MILITARYID, "军人证");
            map.put("" + OTHER, "其它");
        }

        /**
         * Unlisted codes such as 7 or -1 fall back to the unknown-type label.
         */
        public static String getTypeName(int type) {
            if (map.containsKey("" + type)) {
                return map.get("" + type);
            } else {
                return "未知类型";
            }
        }
    }

    /**
     * Ticket price for one passenger type, split into fare, fuel tax and airport fee.
     */
    public static class PassengerBuyTicket implements Serializable {
        private int type;
        private float price;
        private float fuelTax;
        private float airportFee;

        public PassengerBuyTicket(int type, float price, float fuelTax, float airportFee) {
            this.type = type;
            this.price = price;
            this.fuelTax = fuelTax;
            this.airportFee = airportFee;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public float getFuelTax() {
            return fuelTax;
        }

        public void setFuelTax(float fuelTax) {
            this.fuelTax = fuelTax;
        }

        public float getAirportFee() {
            return airportFee;
        }

        public void setAirportFee(float airportFee) {
            this.airportFee = airportFee;
        }

        /**
         * Example: fare 500, fuel tax 50 and airport fee 50 give 600.
         */
        public float getTotal() {
            return price + fuelTax + airportFee;
        }
    }

    /**
     * One insurance product with the number of units bought; getBuyInsTotalPrice multiplies the
     * two.
     */
    public static class PassengerBuyIns implements Serializable {
        private InsuranceModel insurance;
        private int num;

        public PassengerBuyIns(InsuranceModel insurance, int num) {
            this.insurance = insurance;
            this.num = num;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public InsuranceModel getInsurance() {
            return insurance;
        }

        public void setInsurance(InsuranceModel insurance) {
            this.insurance = insurance;
        }
    }
}
