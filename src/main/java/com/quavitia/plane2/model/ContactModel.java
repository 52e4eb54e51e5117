/*
 * Contact with a name, a phone, a selected flag, one chosen address and an optional list of
 * addresses, convertible to and from PlaneContact2. The nested ContactAddress mirrors
 * PlaneContact2.Address and can fill its postcode by looking the city or county up in the cached
 * region table. Contacts are equal by phone and addresses by their four place fields; copies carry
 * neither sid nor the selected or default flags.
 */
package com.quavitia.plane2.model;

import com.quavitia.plane2.bean.PlaneContact2;
import com.quavitia.plane2.bean.TableRegion;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.db.CacheDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactModel implements Serializable {

    private String sid;
    private String name;
    private String phone;
    private boolean selected = false;
    /**
     * Single address used by toContact and copyWithAddress; the PlaneContact2 constructor leaves
     * it null, so set it before calling either.
     */
    private ContactAddress address;
    /**
     * Null unless the PlaneContact2 constructor was asked to fetch addresses and found at least
     * one, so it is never an empty list.
     */
    private ArrayList<ContactAddress> addresses;

    /**
     * Copies sid, name and phonenum, and wraps each PlaneContact2.Address in a ContactAddress in
     * source order; the chosen address is not set here.
     */
    public ContactModel(PlaneContact2 contact, boolean fetchAddresses) {
        this.sid = contact.getSid();
        this.name = contact.getName();
        this.phone = contact.getPhonenum();
        if(fetchAddresses) {
            ArrayList<ContactAddress> addresses = new ArrayList<>();
            List<PlaneContact2.Address> acts = contact.getAddress();
            if(acts != null) {
                for(PlaneContact2.Address act : acts) {
                    addresses.add(new ContactAddress(act));
                }
            }
            if(addresses.size() > 0) {
                this.addresses = addresses;
            }
        }
    }

    public ContactModel(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    /**
     * Empty strings rather than null, so two default contacts compare equal by phone.
     */
    public ContactModel() {
        this("", "");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public ArrayList<ContactAddress> getAddresses() {
        return addresses;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ContactAddress getAddress() {
        return address;
    }

    public void setAddress(ContactAddress address) {
        this.address = address;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if(o != null && o instanceof ContactModel) {
            ContactModel other = (ContactModel)o;
            // Only phone counts: ("A", "123") equals ("B", "123"), and a contact with a null phone
            // equals nothing, not even itself.
            isEqual = phone != null && phone.equals(other.getPhone());
        }
        return isEqual;
    }

    /**
     * Builds a PlaneContact2 with name, phone and a one-element list holding the chosen address;
     * sid and the addresses list are not carried, and a null address throws NullPointerException.
     */
    public PlaneContact2 toContact() {
        PlaneContact2 contact = new PlaneContact2();
        contact.setName(name);
        contact.setPhonenum(phone);
        ArrayList<PlaneContact2.Address> addresses = new ArrayList<>();
        addresses.add(address.toAddress());
        contact.setAddress(addresses);
        return contact;
    }

    /**
     * Copies name and phone only; sid, selected, address and addresses stay at their defaults.
     */
    public ContactModel copy() {
        ContactModel cloned = new ContactModel();
        cloned.setName(name);
        cloned.setPhone(phone);
        return cloned;
    }

    public ContactModel copyWithAddress() {
        ContactModel cloned = new ContactModel();
        cloned.setName(name);
        cloned.setPhone(phone);
        // The address is copied rather than shared, so editing the clone's address leaves this one
        // untouched; a null address throws NullPointerException here.
        cloned.setAddress(this.address.copy());
        return cloned;
    }

    public static class ContactAddress implements Serializable {

        private String addressId;
        private String province;
        private String city;
        private String county;
        private String other;
        private String postcode;

        /**
         * Not read from PlaneContact2.Address and not copied by copy or toAddress, so it must be
         * set again after either conversion.
         */
        private boolean defaultFlag = false;


        public ContactAddress() {

        }

        /**
         * Maps id, addsheng, addshi, addxian, addother and postcode straight across; defaultFlag
         * stays false.
         */
        public ContactAddress(PlaneContact2.Address act) {
            this.addressId = act.getId();
            this.province = act.getAddsheng();
            this.city = act.getAddshi();
            this.county = act.getAddxian();
            this.other = act.getAddother();
            this.postcode = act.getPostcode();
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCounty() {
            return county;
        }

        public void setCounty(String county) {
            this.county = county;
        }

        public String getOther() {
            return other;
        }

        public void setOther(String other) {
            this.other = other;
        }

        public String getPostcode() {
            return postcode;
        }

        public void setPostcode(String postcode) {
            this.postcode = postcode;
        }

        /**
         * Looks the current city up in CacheDao.REGION_DB as a level 2 TableRegion and takes the
         * first match's region code as the postcode; with no match or a null result the postcode
         * is left as it was. Set city before calling.
         */
        public void fillPostcodeFromCity() {
            CacheDao cacheDao = ModuleRegistry.getModule(CacheDao.class);
            Map<String,Object> conditions = new HashMap<>();
            conditions.put("name", city);
            conditions.put("level", 2);
            List<TableRegion> regions = cacheDao.query(CacheDao.REGION_DB, TableRegion.class, conditions);
            if(regions != null && regions.size() > 0) {
                setPostcode(regions.get(0).getRegionCode());
            }
        }

        /**
         * Same lookup as fillPostcodeFromCity but on county at level 3; if both are called, the
         * later call wins when it finds a match.
         */
        public void fillPostcodeFromCounty() {
            CacheDao cacheDao = ModuleRegistry.getModule(CacheDao.class);
            Map<String,Object> conditions = new HashMap<>();
            conditions.put("name", county);
            conditions.put("level", 3);
            List<TableRegion> regions = cacheDao.query(CacheDao.REGION_DB, TableRegion.class, conditions);
            if(regions != null && regions.size() > 0) {
                setPostcode(regions.get(0).getRegionCode());
            }
        }

        public boolean isDefault() {
            return defaultFlag;
        }

        public void setDefault(boolean defaultFlag) {
            this.defaultFlag = defaultFlag;
        }

        @Override
        public String toString() {
            // Province is left out, and null parts print as "null" inside the text.
            return city + county + other;
        }

        @Override
        public boolean equals(Object o) {
            boolean isEqual = false;
            if(o != null && o instanceof ContactAddress) {
                ContactAddress address = (ContactAddress)o;
                // All four place fields must be non-null and equal: the same province, city and
                // county with a different other counts 3 and gives false. Postcode, id and
                // defaultFlag are ignored.
                int consistentFields = 0;
                if(province != null && province.equals(address.getProvince())) {
                    ++consistentFields;
                }
                if(city != null && city.equals(address.getCity())) {
                    ++consistentFields;
                }
                if(county != null && county.equals(address.getCounty())) {
                    ++consistentFields;
                }
                if(other != null && other.equals(address.getOther())) {
                    ++consistentFields;
                }
                isEqual = consistentFields == 4;
            }
            return isEqual;
        }

        public PlaneContact2.Address toAddress() {
            PlaneContact2.Address address = new PlaneContact2.Address();
            // Carries addressId back so the PlaneContact2 side keeps the same id; defaultFlag is
            // not carried.
            address.setId(addressId);
            address.setAddsheng(province);
            address.setAddshi(city);
            address.setAddxian(county);
            address.setAddother(other);
            address.setPostcode(postcode);
            return address;
        }

        public ContactAddress copy() {
            // Copies the four place fields and the postcode; addressId stays null and defaultFlag
            // false, so toAddress on the copy sends no id.
            ContactAddress cloned = new ContactAddress();
            cloned.setProvince(province);
            cloned.setCity(city);
            cloned.setCounty(county);
            cloned.setOther(other);
            cloned.setPostcode(postcode);
            return cloned;
        }
    }


}
