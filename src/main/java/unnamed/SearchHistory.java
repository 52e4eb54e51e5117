/*
 * Plain mutable holder with a getter and setter per field. Each field stays null until set, and
 * SearchHistoryAdapter concatenates them directly, so an unset field shows as "null".
 */
package unnamed;

/** A past flight search: depart and arrive city names, day "y-m-d". */
public class SearchHistory {
    private String depart;
    private String arrive;
    private String date;

    public String getDepart() {
        return depart;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public String getArrive() {
        return arrive;
    }

    public void setArrive(String arrive) {
        this.arrive = arrive;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
