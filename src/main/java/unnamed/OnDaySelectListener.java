package unnamed;

/** Told the day tapped in a calendar month. */
public interface OnDaySelectListener {
    void onDaySelected(CalendarDate date);
}
