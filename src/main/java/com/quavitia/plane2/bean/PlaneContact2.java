/*
 * Extends LinkMan with a server id, a message and a checked flag. It also defines Address, the
 * element type of LinkMan's address list. checked is transient, so it is the one field that is not
 * kept when an instance is serialized.
 */
package com.quavitia.plane2.bean;

import java.io.Serializable;

/**
 * A saved contact of the user (getcontactslist / contactsoperation).
 */
public class PlaneContact2 extends LinkMan implements Serializable {
    private String sid;
    private String msg;
    /**
     * Being transient, this flag reads false on any contact restored from serialization. A
     * selection state must be rebuilt after the object crosses that boundary.
     */
    private transient boolean checked;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * 邮寄地址: province (addsheng), city (addshi), county (addxian) and the rest (addother).
     */
    public static class Address implements Serializable {
        /**
         * Every part of an address is a string, the postcode included, so a postcode keeps any
         * leading zeros and is never checked for format here.
         */
        private String id;
        private String addsheng;
        private String addshi;
        private String addxian;
        private String addother;
        /**
         * postcode is stored apart from the four address parts and is not joined into them by this
         * class.
         */
        private String postcode;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAddsheng() {
            return addsheng;
        }

        public void setAddsheng(String addsheng) {
            this.addsheng = addsheng;
        }

        public String getAddshi() {
            return addshi;
        }

        public void setAddshi(String addshi) {
            this.addshi = addshi;
        }

        public String getAddxian() {
            return addxian;
        }

        public void setAddxian(String addxian) {
            this.addxian = addxian;
        }

        public String getAddother() {
            return addother;
        }

        public void setAddother(String addother) {
            this.addother = addother;
        }

        public String getPostcode() {
            return postcode;
        }

        public void setPostcode(String postcode) {
            this.postcode = postcode;
        }
    }
}
