/*
 * Holds a postal address as five strings, read and written only through static accessors that take
 * the instance. Each setter returns the value it stored, so the assignment can be used inline.
 */
package unnamed;

/** A contact's postal address: province, city, county, street and postcode. */
public class Address {
    /**
     * The fields start as empty strings, so a getter returns null only after a setter has stored
     * null.
     */
    private String province = "";
    private String city = "";
    private String county = "";
    private String other = "";
    private String postcode = "";

    public static String getProvince(Address a) {
        return a.province;
    }

    public static String setProvince(Address a, String v) {
        a.province = v;
        return v;
    }

    public static String getCity(Address a) {
        return a.city;
    }

    public static String setCity(Address a, String v) {
        a.city = v;
        return v;
    }

    public static String getCounty(Address a) {
        return a.county;
    }

    public static String setCounty(Address a, String v) {
        a.county = v;
        return v;
    }

    public static String getOther(Address a) {
        return a.other;
    }

    public static String setOther(Address a, String v) {
        a.other = v;
        return v;
    }

    public static String getPostcode(Address a) {
        return a.postcode;
    }

    public static String setPostcode(Address a, String v) {
        a.postcode = v;
        return v;
    }
}
