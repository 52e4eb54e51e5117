package unnamed;

/** A help phone number of an airport or an airline: what it is, the number. */
public class AirportHelpPhone {
    public String name;
    public String phone;

    public AirportHelpPhone(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }
}
