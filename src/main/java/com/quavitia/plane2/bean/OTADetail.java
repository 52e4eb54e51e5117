/*
 * Carries one agency quote as strings, a Rule and a map of insurance offer lists keyed by kind.
 * Two shortcut getters read the "aai" and "fdi" entries of that map. Each returns null both when
 * the map is absent and when its key is missing, so callers get the same null in either case.
 * OTADetailInsuranceNew describes one offer. OTAInsuranceShow pairs an offer with display text, a
 * position and a count for a picker. Rule exposes booking limits through getters only. Every type
 * is Serializable, so a whole quote, including nested offers, goes through Java serialization
 * together.
 */
package com.quavitia.plane2.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 代理商报价详情 (getOTADetailsimplify): the agency of a quote with its phones, fares, booking rule
 * and insurance offers (insuranceNewMap by kind: "aai" 航意险, "fdi" 延误险).
 */
public class OTADetail implements Serializable {
    private String dm;
    private String siteNo;
    private String serverTel;
    private String serverTelTime;
    private String emerTel;
    private String IATANo;
    private String pd;
    private String ticket;
    private Rule rule;
    /**
     * All fares are strings as received, so any sum or comparison needs parsing by the caller.
     */
    private String adultprice;
    private String adultnopackageprice;
    private String adultfueltax;
    private String adultairportfee;
    private String childprice;
    private String childnopackageprice;
    private String childfueltax;
    private String childairportfee;
    /**
     * Only the "aai" and "fdi" keys have shortcut getters. Lists under any other key are reachable
     * only through getInsuranceNewMap.
     */
    private Map<String, List<OTADetailInsuranceNew>> insuranceNewMap;

    public String getDm() {
        return dm;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    public String getSiteNo() {
        return siteNo;
    }

    public void setSiteNo(String siteNo) {
        this.siteNo = siteNo;
    }

    public String getServerTel() {
        return serverTel;
    }

    public void setServerTel(String serverTel) {
        this.serverTel = serverTel;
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

    public String getIATANo() {
        return IATANo;
    }

    public void setIATANo(String IATANo) {
        this.IATANo = IATANo;
    }

    public String getPd() {
        return pd;
    }

    public void setPd(String pd) {
        this.pd = pd;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public Rule getRule() {
        return rule;
    }

    public void setRule(Rule rule) {
        this.rule = rule;
    }

    public String getAdultprice() {
        return adultprice;
    }

    public void setAdultprice(String adultprice) {
        this.adultprice = adultprice;
    }

    public String getAdultnopackageprice() {
        return adultnopackageprice;
    }

    public void setAdultnopackageprice(String adultnopackageprice) {
        this.adultnopackageprice = adultnopackageprice;
    }

    public String getAdultfueltax() {
        return adultfueltax;
    }

    public void setAdultfueltax(String adultfueltax) {
        this.adultfueltax = adultfueltax;
    }

    public String getAdultairportfee() {
        return adultairportfee;
    }

    public void setAdultairportfee(String adultairportfee) {
        this.adultairportfee = adultairportfee;
    }

    public String getChildprice() {
        return childprice;
    }

    public void setChildprice(String childprice) {
        this.childprice = childprice;
    }

    public String getChildnopackageprice() {
        return childnopackageprice;
    }

    public void setChildnopackageprice(String childnopackageprice) {
        this.childnopackageprice = childnopackageprice;
    }

    public String getChildfueltax() {
        return childfueltax;
    }

    public void setChildfueltax(String childfueltax) {
        this.childfueltax = childfueltax;
    }

    public String getChildairportfee() {
        return childairportfee;
    }

    public void setChildairportfee(String childairportfee) {
        this.childairportfee = childairportfee;
    }

    public Map<String, List<OTADetailInsuranceNew>> getInsuranceNewMap() {
        return insuranceNewMap;
    }

    public void setInsuranceNewMap(Map<String, List<OTADetailInsuranceNew>> insuranceNewMap) {
        this.insuranceNewMap = insuranceNewMap;
    }

    /**
     * Returns the map's own list, so changes made to the result show in this detail too.
     */
    public List<OTADetailInsuranceNew> getAaiInsuranceList() {
        return insuranceNewMap == null ? null : insuranceNewMap.get("aai");
    }

    /**
     * Same lookup as getAaiInsuranceList, with the "fdi" key and the same null cases.
     */
    public List<OTADetailInsuranceNew> getFdiInsuranceList() {
        return insuranceNewMap == null ? null : insuranceNewMap.get("fdi");
    }

    /**
     * One insurance offer: type above 0 means it is sold; count lists the numbers of copies one
     * may buy, defaultCount the preselected one.
     */
    public static class OTADetailInsuranceNew implements Serializable {
        private String id;
        private String insType;
        private String insuranceName;
        private String name;
        private String description;
        /**
         * limit, price and amount are strings, so numeric work on them needs parsing.
         */
        private String limit;
        private String price;
        private String amount;
        /**
         * Per the class comment, a value above 0 marks the offer as sold, and 0 or below as not
         * sold.
         */
        private int type;
        /**
         * No check ties defaultCount to an entry of count. Callers must cope with a default that
         * is missing from the list, or with count being null.
         */
        private int defaultCount;
        private List<Integer> count;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getInsType() {
            return insType;
        }

        public void setInsType(String insType) {
            this.insType = insType;
        }

        public String getInsuranceName() {
            return insuranceName;
        }

        public void setInsuranceName(String insuranceName) {
            this.insuranceName = insuranceName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getLimit() {
            return limit;
        }

        public void setLimit(String limit) {
            this.limit = limit;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getDefaultCount() {
            return defaultCount;
        }

        public void setDefaultCount(int defaultCount) {
            this.defaultCount = defaultCount;
        }

        public List<Integer> getCount() {
            return count;
        }

        public void setCount(List<Integer> count) {
            this.count = count;
        }
    }

    /** An insurance choice as shown in the picker: its text, position and what it buys. */
    public static class OTAInsuranceShow implements Serializable {
        private String showText;
        /**
         * Position of this choice in the picker's list. It is set by whoever builds the list and
         * is not checked here.
         */
        private int index;
        /**
         * A boxed Integer, so it stays null until set, unlike the int fields of the offer.
         */
        private Integer insuranceCount;
        /**
         * Holds the offer itself, so serializing this choice also serializes the whole offer.
         */
        private OTADetailInsuranceNew insuranceNew;

        public String getShowText() {
            return showText;
        }

        public void setShowText(String showText) {
            this.showText = showText;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public Integer getInsuranceCount() {
            return insuranceCount;
        }

        public void setInsuranceCount(Integer insuranceCount) {
            this.insuranceCount = insuranceCount;
        }

        public OTADetailInsuranceNew getInsuranceNew() {
            return insuranceNew;
        }

        public void setInsuranceNew(OTADetailInsuranceNew insuranceNew) {
            this.insuranceNew = insuranceNew;
        }
    }

    /** 购票规则: the most tickets one may buy, the age limits and whether an itinerary is posted. */
    public static class Rule implements Serializable {
        /**
         * Rule has no setters or constructor, so its fields keep their defaults of 0 and false
         * unless a deserializer or reflection fills them.
         */
        private int buyLimit;
        /**
         * hasAgeLimit reports only this flag. maxAge and minAge are separate fields and stay 0
         * unless filled.
         */
        private boolean ageLimit;
        private int maxAge;
        private int minAge;
        private boolean itinerary;

        public int getBuyLimit() {
            return buyLimit;
        }

        public boolean hasAgeLimit() {
            return ageLimit;
        }

        public int getMaxAge() {
            return maxAge;
        }

        public int getMinAge() {
            return minAge;
        }

        public boolean hasItinerary() {
            return itinerary;
        }
    }
}
