/*
 * Holds a contact record made of ids, owner, sign, name, phone and email, a list of postal
 * addresses, and a selectedIndex that picks one of them. The record converts to and from JSON and
 * to an Android Parcel. Both forms carry the addresses as a JSON array with the keys addsheng,
 * addshi, addxian, addother and postcode; only the parcel also carries selectedIndex. The
 * no-argument constructor sets every string to "" and a random cid, and the other constructors
 * build on it. Address caches a full address text that its location setters rebuild, and save
 * fills in the postcode from PostalCodeDb.
 */
package com.quavitia.model.plane.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.apps.StringUtils;
import com.quavitia.model.plane.PostalCodeDb;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact implements Parcelable {

    private String sid;

    private String cid;
    
    /**
     * Defaults to "s" in the constructor, and fromJson or readFromParcel may overwrite it.
     */
    private String syncFlag;

    private String owner;

    private String sign;

    private String name;

    private String phone;

    private String email;
    
    /**
     * Package-private and never range-checked when set; getSelectedAddress falls back to the first
     * address when the index is too large.
     */
    int selectedIndex = 0;

    /**
     * Created once in the constructor and never replaced; getAddresses returns this live list.
     */
    private ArrayList<Address> addresses;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
    
    public String getSyncFlag()
    {
    	return syncFlag;
    }
    
    public void setSyncFlag(String syncFlag)
    {
    	this.syncFlag = syncFlag;
    }
    
    public String getOwner()
    {
    	return owner;
    }
    
    public void setOwner(String owner)
    {
    	this.owner = owner;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<Address> addresses) {
        // The list is copied before clear, so passing getAddresses() itself does not empty the
        // result; a null argument throws from the ArrayList constructor.
        final ArrayList<Address> copy = new ArrayList<Address>(addresses);
        this.addresses.clear();
        this.addresses.addAll(copy);
    }
    
    public Address getFirstAddress() {
        // Returns null when the contact has no addresses.
        return getAddresses().size() > 0 ? getAddresses().get(0) : null;
    }

    public boolean hasName() {
        return !StringUtils.isEmpty(getName());
    }

    /**
     * Equal on name and phone, plus the selected address, which must be equal or absent on both. hashCode uses
     * only name and phone, so equal contacts always hash alike.
     */
    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other != null && other instanceof Contact) {
            final Contact ot = (Contact) other;

            if (getSelectedAddress() != null) {
                result = ot.getName().equals(getName()) && ot.getPhone().equals(getPhone())
                        && getSelectedAddress().equals(ot.getSelectedAddress());
            } else {
                result = ot.getName().equals(getName()) && ot.getPhone().equals(getPhone())
                        && ot.getSelectedAddress() == null;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = 37;

        // The result is 37 + 17 × name hash + 17 × phone hash, wrapping on int overflow, so two
        // contacts that differ only in the selected address still hash alike.
        result = result + (getName().hashCode() * 17);
        result = result + (getPhone().hashCode() * 17);

        return result;
    }

    public Contact() {
        setSid("");
        // Each new contact gets a random cid, which fromJson replaces, with "" when the key is
        // missing.
        setCid(UUID.randomUUID().toString());
        setSyncFlag("s");
        setOwner("");
        setSign("");
        setName("");
        setPhone("");
        setEmail("");

        addresses = new ArrayList<Contact.Address>();
    }

    public Contact(JSONObject jsonObject) {
        // this() runs first so the address list exists before fromJson adds to it.
        this();
        fromJson(jsonObject);
    }

    public Contact(Parcel p) {
        this();
        readFromParcel(p);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public void readFromParcel(Parcel parcel) {
        if (parcel != null) {
            // The read order must match writeToParcel exactly: sid, cid, syncFlag, owner, sign,
            // name, phone, email, selectedIndex, then the address string.
            setSid(parcel.readString());
            setCid(parcel.readString());
            setSyncFlag(parcel.readString());
            setOwner(parcel.readString());
            setSign(parcel.readString());
            setName(parcel.readString());
            setPhone(parcel.readString());
            setEmail(parcel.readString());
            setSelectedIndex(parcel.readInt());

            final String addressesString = parcel.readString();
            // An empty or non-JSON string leaves the current address list untouched.
            if (!StringUtils.isEmpty(addressesString) && StringUtils.isJsonString(addressesString)) {
                JSONArray array;
                try {
                    array = new JSONArray(addressesString);

                    if (array != null) {
                    	// The list is cleared only after the array has parsed, so a bad string
                    	// keeps the previous addresses.
                    	addresses.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Contact.Address address = new Contact.Address();
                                // The fields are written directly, bypassing the setters, so
                                // fullAddress is built only once, by setDetail, after all four
                                // location fields are in.
                                address.province = object.optString("addsheng");
                                address.city = object.optString("addshi");
                                address.county = object.optString("addxian");
                                address.detail = object.optString("addother");
                                address.postcode = object.optString("postcode");

                                address.setDetail(address.detail);
                                addresses.add(address);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // With a null parcel nothing is written.
        if (parcel != null) {
            parcel.writeString(this.getSid());
            parcel.writeString(this.getCid());
            parcel.writeString(this.getSyncFlag());
            parcel.writeString(getOwner());
            parcel.writeString(this.getSign());
            parcel.writeString(this.getName());
            parcel.writeString(this.getPhone());
            parcel.writeString(getEmail());
            parcel.writeInt(getSelectedIndex());
            JSONArray array = new JSONArray();

            // A null entry is dropped, which shifts the later positions that selectedIndex counts.
            for (Address address : this.getAddresses()) {
                if (address != null) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("addsheng", address.province);
                        object.put("addshi", address.city);
                        object.put("addxian", address.county);
                        // Only five fields are written; fullAddress is rebuilt on read, while
                        // region and street are not carried.
                        object.put("addother", address.detail);
                        object.put("postcode", address.postcode);

                        array.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            parcel.writeString(array.toString());
        }
    }

    public void fromJson(JSONObject object) {

        if (object != null) {

            this.setSid(object.optString("sid"));
            this.setCid(object.optString("cid"));
            this.setSyncFlag(object.optString("syncflag"));
            this.setOwner(object.optString("owner"));
            this.setSign(object.optString("sign"));
            this.setName(object.optString("name"));
            // The phone number travels under the key "phonenum", while the parcel relies on
            // position instead of keys.
            this.setPhone(object.optString("phonenum"));
            this.setEmail(object.optString("email"));

            // optString returns the JSON text of an array value, so this accepts both a
            // string-encoded array and the real array that toJson writes.
            final String addressesString = object.optString("address");
            if (!StringUtils.isEmpty(addressesString) && StringUtils.isJsonString(addressesString)) {
                JSONArray array;
                try {
                    array = new JSONArray(addressesString);

                    if (array != null) {
                        addresses.clear();
                        
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject detail = array.optJSONObject(i);
                            if (detail != null) {
                                Contact.Address address = new Contact.Address();
                                address.province = detail.optString("addsheng");
                                address.city = detail.optString("addshi");
                                address.county = detail.optString("addxian");
                                address.detail = detail.optString("addother");
                                address.postcode = detail.optString("postcode");

                                address.setDetail(address.detail);
                                addresses.add(address);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Unlike the parcel, the JSON form leaves out selectedIndex, so a contact rebuilt from JSON
     * selects index 0.
     */
    public JSONObject toJson()
    {
    	JSONObject object = new JSONObject();
    	try {
    		
            object.put("sid", this.getSid());
            object.put("cid", this.getCid());
            object.put("syncflag", this.getSyncFlag());
            object.put("owner", this.getOwner());
            object.put("sign", this.getSign());
            object.put("name", this.getName());
            object.put("phonenum", this.getPhone());
            object.put("email", this.getEmail());
            JSONArray addresses_array = new JSONArray();
            for (Address address : this.getAddresses()) {
                if (address != null) {
                    try {
                        JSONObject addr = new JSONObject();
                        addr.put("addsheng", address.province);
                        addr.put("addshi", address.city);
                        addr.put("addxian", address.county);
                        addr.put("addother", address.detail);
                        addr.put("postcode", address.postcode);

                        addresses_array.put(addr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            // The addresses are stored as a real JSONArray, which fromJson still reads through
            // optString.
            object.put("address", addresses_array);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	
    	return object;
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        public Contact createFromParcel(Parcel p) {
            return new Contact(p);
        }

        public Contact[] newArray(int size) {
            return new Contact[size];

        }
    };
    
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * With two addresses, index 3 returns the first address, and an empty list gives null; a
     * negative index throws from ArrayList.get.
     */
    public Address getSelectedAddress() {
        
        if (selectedIndex >= getAddresses().size()) {
            return getFirstAddress();
        } else {
            Address addr = getAddresses().get(selectedIndex);
            if (addr == null) {
                return getFirstAddress();
            } else {
                return addr;
            }
        }
    }

    /**
     * Every setter for a location part rebuilds fullAddress; setPostcode does not, because the
     * postcode is not part of that text.
     */
    public static class Address {

        private String province = "";

        private String city = "";

        private String county = "";

        private String detail = "";

        private String postcode = "";
        
        /**
         * This is a cache that stays in step only through the setters, so direct field writes must
         * be followed by a setter call.
         */
        private String fullAddress = "";
        
        private String region = "";

        private String street = "";
        
        public String buildFullAddress() {
            // The city is skipped when it equals the province: ("Beijing", "Beijing", "Chaoyang",
            // "No. 1") gives "BeijingChaoyangNo. 1", with no separators.
            return getProvince() + (getProvince().equals(getCity()) ? "" : getCity()) + getCounty() + getDetail();
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;

            fullAddress = buildFullAddress(); 
            
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;

            fullAddress = buildFullAddress(); 
        }
        
        public String getCounty() {
            return county;
        }

        public void setCounty(String county) {
            this.county = county;

            fullAddress = buildFullAddress(); 
        }

        public String getDetail() {
            return detail;
        }
        
        /**
         * Only sets the postcode from a lookup on province, city and county, opening and closing
         * the database around it.
         */
        public void save(final Context context, final String cid)
        {
            PostalCodeDb db = new PostalCodeDb(context, cid);
            db.open();
            setPostcode(db.getPostalCode(getProvince(), getCity(), getCounty()));
            db.close();            
        }

        public void setDetail(String detail) {
            this.detail = detail;

            fullAddress = buildFullAddress();
        }

        public String getPostcode() {
            return postcode;
        }

        public void setPostcode(String postcode) {
            this.postcode = postcode;
        }

        public String getFullAddress() {
            return fullAddress;
        }

        @Override
        public boolean equals(Object other) {
            boolean result = false;
            if (other != null && other instanceof Address) {
                Address ot = (Address) other;

                // Compares the five serialized fields and ignores fullAddress, region and street.
                result = ot.province.equals(province) && ot.city.equals(city)
                        && ot.county.equals(county) && ot.detail.equals(detail)
                        && ot.postcode.equals(postcode);
            }
            return result;
        }

        @Override
        public int hashCode() {
            int result = 37;
            // All five fields have the same weight, so swapping the city and county values gives
            // the same hash even though the addresses differ.
            result = result + (province.hashCode() * 17) + (city.hashCode() * 17)
                    + (county.hashCode() * 17) + (detail.hashCode() * 17)
                    + (postcode.hashCode() * 17);
            return result;
        }
    }
}
