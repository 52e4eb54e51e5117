/*
 * Plain holder of an airport's code, name and city. The fields start null until AirportDatabase or
 * AirportResponse fills them.
 */
package unnamed;

/** An airport: three-letter code, name, city. */
public class Airport {
    private String code;
    private String name;
    private String city;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
