package unnamed;

/** The lowest fare of one day (month counted from 1); two are equal when their day is. */
public class DateLowestPrice {
    public int year;
    public int month;
    public int day;
    /** Label such as "4月5日". */
    public String date;
    public String price;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DateLowestPrice)) {
            return false;
        }
        DateLowestPrice other = (DateLowestPrice) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 13 + month) * 32 + day;
    }
}
