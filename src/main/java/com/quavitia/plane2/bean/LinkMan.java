package com.quavitia.plane2.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 联系人: name and phone of the person an order is booked for, with the addresses tickets are
 * sent to.
 */
public class LinkMan implements Serializable {
    private String name;
    private String phonenum;
    private ArrayList<PlaneContact2.Address> address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public ArrayList<PlaneContact2.Address> getAddress() {
        return address;
    }

    /** Some callers reset the list with an empty one of another element type. */
    @SuppressWarnings("unchecked")
    public void setAddress(ArrayList address) {
        this.address = address;
    }
}
