package com.quavitia.plane2.bean;

import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.utils.ParseUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 第一次查价（航班查价）的结果: the agency, its prices and the session the later checks send back.
 * One-way and round-trip answers add their flights.
 */
public abstract class Plane1stCheckPriceBase implements Serializable {
    protected String msg;
    protected String sessid;
    protected StaticData staticdata;
    /** 航意险 (aai) and 延误险 (fdi) offers of the agency, by kind. */
    protected HashMap<String, List<OTADetail.OTADetailInsuranceNew>> insuranceMap;
    protected Plane1stOTA ota;
    protected Plane1stPrice price;

    /** Fills this answer from an order detail, for checks made again from an order. */
    public abstract void config(NewGetOrderDetailEvent.PlaneOrderDetail data);

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSessid() {
        return sessid;
    }

    public void setSessid(String sessid) {
        this.sessid = sessid;
    }

    public StaticData getStaticdata() {
        return staticdata;
    }

    public void setStaticdata(StaticData staticdata) {
        this.staticdata = staticdata;
    }

    public Map<String, List<OTADetail.OTADetailInsuranceNew>> getInsuranceNewMap() {
        return insuranceMap;
    }

    public Plane1stOTA getOta() {
        return ota;
    }

    public void setOta(Plane1stOTA ota) {
        this.ota = ota;
    }

    public Plane1stPrice getPrice() {
        return price;
    }

    public void setPrice(Plane1stPrice price) {
        this.price = price;
    }

    /**
     * 代理商: name, phone, mode (12 and above sell insurance with the ticket), the notice (pd),
     * the booking rule, the bundled insurance and the express offer.
     */
    public class Plane1stOTA implements Serializable {
        private String name;
        private String tel;
        private int mode;
        private String pd;
        private OTADetail.Rule rule;
        private Plane1stInsurance insurance;
        private ExpressInfo expressinfo;

        /** Name and phone come from the order's agency; the rest stays empty. */
        public void config(NewGetOrderDetailEvent.PlaneOrderDetail data) {
            NewGetOrderDetailEvent.OTA info = data.getOtainfo();
            if (info != null) {
                name = info.getName();
                tel = info.getServer_tel();
                mode = ParseUtils.parseInt(info.getOtamode(), 0);
            }
        }

        public String getName() {
            return name;
        }

        public String getTel() {
            return tel;
        }

        public int getMode() {
            return mode;
        }

        public String getPd() {
            return pd;
        }

        public OTADetail.Rule getRule() {
            return rule;
        }

        public Plane1stInsurance getInsurance() {
            return insurance;
        }

        public ExpressInfo getExpressinfo() {
            return expressinfo;
        }
    }

    /** The insurance the agency bundles: id, price (amount), name and the most it pays (limit). */
    public static class Plane1stInsurance implements Serializable {
        private String id;
        private String amount;
        private String name;
        private String limit;

        public String getId() {
            return id;
        }

        public String getAmount() {
            return amount;
        }

        public String getName() {
            return name;
        }

        public String getLimit() {
            return limit;
        }

        private String description;

        public String getDescription() {
            return description;
        }
    }

    /** type 1: the agency posts the itinerary. */
    public static class ExpressInfo implements Serializable {
        private int type;

        public int getType() {
            return type;
        }
    }

    /**
     * Fares of adult and child: price, price without insurance package, fuel tax and airport fee,
     * with their descriptions; pricedata holds the sums by passenger kind.
     */
    public class Plane1stPrice implements Serializable {
        private String totaladultprice;
        private String adultdescription;
        private String adultprice;
        private String adultnopackageprice;
        private String adultfueltax;
        private String adultairportfee;
        private String childdescription;
        private String childprice;
        private String childnopackageprice;
        private String childfueltax;
        private String childairportfee;
        private Map<String, Integer> pricedata;

        /** Takes the fares of an order's price. */
        public void config(Plane2stCheckPrice.Plane2stPrice data) {
            if (data == null) {
                return;
            }
            adultprice = data.getAdultprice();
            adultnopackageprice = data.getAdultnopackageprice();
            adultfueltax = data.getAdultfueltax();
            adultairportfee = data.getAdultairportfee();
            childprice = data.getChildprice();
            childnopackageprice = data.getChildnopackageprice();
            childfueltax = data.getChildfueltax();
            childairportfee = data.getChildairportfee();
        }

        public String getTotaladultprice() {
            return totaladultprice;
        }

        public String getAdultdescription() {
            return adultdescription;
        }

        public String getAdultprice() {
            return adultprice;
        }

        public String getAdultnopackageprice() {
            return adultnopackageprice;
        }

        public String getAdultfueltax() {
            return adultfueltax;
        }

        public String getAdultairportfee() {
            return adultairportfee;
        }

        public String getChilddescription() {
            return childdescription;
        }

        public String getChildprice() {
            return childprice;
        }

        public String getChildnopackageprice() {
            return childnopackageprice;
        }

        public String getChildfueltax() {
            return childfueltax;
        }

        public String getChildairportfee() {
            return childairportfee;
        }

        public Map<String, Integer> getPricedata() {
            return pricedata;
        }

        /**
         * The ticket price of the passenger: with any insurance bought the package price, else
         * the price without package; adult (type 0) or child fares.
         */
        public String getPriceFromInsurance(PlanePassenger2 passenger) {
            boolean insured = Math.max(passenger.getInsuranceaaicount(), 0) + Math.max(passenger.getInsurancefdicount(), 0) > 0;
            if (passenger.getType() == 0) {
                return insured ? adultprice : adultnopackageprice;
            }
            return insured ? childprice : childnopackageprice;
        }
    }

    /** Data of the agency the later checks send back unchanged. */
    public static class StaticData extends HashMap<String, Object> {
    }
}
