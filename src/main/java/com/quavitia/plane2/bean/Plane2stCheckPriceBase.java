/*
 * Holds the fields shared by price-check responses: message, session, order id, dm, backdm, site
 * number, PNR, otamode and an order price. msg is exposed through the ResponseData getMsg
 * override. OrderPrice is an inner class, so each instance belongs to one response object. Its two
 * config methods turn either order-detail type into integer amounts plus display text, and fall
 * back to zero amounts when parsing fails.
 */
package com.quavitia.plane2.bean;

import java.math.BigDecimal;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.round.PlaneRoundOrderDetail;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;

/**
 * Plane2stCheckPrice assigns these protected fields directly instead of calling the setters.
 */
public abstract class Plane2stCheckPriceBase implements BaseResponseBean.ResponseData{

    /**
     * Returned by getMsg; the subclass sets it to an empty string when building from either detail
     * type.
     */
    protected String msg;

    protected String sessid;

    protected String orderid;

    protected String dm;

    protected String backdm;

    protected String siteno;

    protected String pnr;

    protected String otamode;

    /**
     * OrderPrice is not static, so an instance must be created through an object of this class,
     * for example result.new OrderPrice().
     */
    protected OrderPrice orderprice;

    @Override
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

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getDm() {
        return dm;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    public String getBackdm() {
        return backdm;
    }

    public void setBackdm(String backdm) {
        this.backdm = backdm;
    }

    public String getSiteno() {
        return siteno;
    }

    public void setSiteno(String siteno) {
        this.siteno = siteno;
    }

    public String getPnr() {
        return pnr;
    }

    public void setPnr(String pnr) {
        this.pnr = pnr;
    }

    public String getOtamode() {
        return otamode;
    }

    public void setOtamode(String otamode) {
        this.otamode = otamode;
    }

    public OrderPrice getOrderprice() {
        return orderprice;
    }

    public void setOrderprice(OrderPrice orderprice) {
        this.orderprice = orderprice;
    }

    // 订单价格
    public class OrderPrice {

        /**
         * Whole units only: both config paths reject amounts with a nonzero fraction and store 0
         * instead.
         */
        private int realamount;

        public int getRealamount() {
            return realamount;
        }

        /**
         * 将订单详情转换为当前类型
         * @param detail
         */
        public void config(NewGetOrderDetailEvent.PlaneOrderDetail detail) {
            // The text fields are copied before parsing. Some inputs fail: a null detail, a
            // missing amount, text with a nonzero fraction, or a number beyond int range. Any
            // such failure sets both amounts to 0. "1280" and "1280.00" give 1280.
            try {
                adult = detail.getAdultpricetext();
                child = detail.getChildpricetext();
                insurance = detail.getInsurancetext();
                express = detail.getExpresstext();
                // BigDecimal also rejects text with surrounding spaces or grouping commas, so
                // 1,280 lands in the catch and zeroes both amounts.
                realamount = new BigDecimal(detail.getOrderrealamount()).intValueExact();
                amount = new BigDecimal(detail.getOrderamount()).intValueExact();
            } catch (Exception e) {
                realamount = 0;
                amount = 0;
            }
        }

        /**
         * Parses the round-trip getters with Integer.valueOf; any failure sets both amounts to 0
         * and skips the text fields.
         */
        public void config(PlaneRoundOrderDetail detail) {
            // Integer.valueOf accepts no decimal point, so 1280.00 ends up as 0 here, while the
            // other overload gives 1280. If realamount parses but amount fails, the catch also
            // discards the parsed realamount.
            try {
                realamount = Integer.valueOf(detail.getOrderRealAmount());
                amount = Integer.valueOf(detail.getOrderAmount());
                adult = detail.getAdultPriceText();
                child = detail.getChildPriceText();
                insurance = detail.getInsuranceText();
                express = detail.getExpressText();
            } catch (Exception e) {
                realamount = 0;
                amount = 0;
            }
        }


        public void setRealamount(int realamount) {
            this.realamount = realamount;
        }

        /**
         * Order total, parsed next to realamount; a failure in either one zeroes both.
         */
        private int amount;
        /**
         * Display text for the adult, child, insurance and express parts, stored as given and
         * never parsed.
         */
        private String adult;
        private String child;
        private String insurance;
        private String express;

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public String getAdult() {
            return adult;
        }

        public void setAdult(String adult) {
            this.adult = adult;
        }

        public String getChild() {
            return child;
        }

        public void setChild(String child) {
            this.child = child;
        }

        public String getInsurance() {
            return insurance;
        }

        public void setInsurance(String insurance) {
            this.insurance = insurance;
        }

        public String getExpress() {
            return express;
        }

        public void setExpress(String express) {
            this.express = express;
        }
    }
}
