package models;

import java.util.Calendar;
import java.util.Date;

/** One day's tick of a challenge: its time in milliseconds since the epoch and its status. */
public final class Tick {
    /**
     * This is a UTC instant. Its day is only fixed once isSameDay applies the device zone.
     */
    public long date;
    public String status;

    public Tick(long date, String status) {
        this.date = date;
        this.status = status;
    }

    public Date getDate() {
        return new Date(date);
    }

    /** True when both dates fall on the same calendar day in the device's time zone. */
    public static boolean isSameDay(Date first, Date second) {
        // Calendar.getInstance uses the device's default time zone. The same two instants can
        // therefore share a day in one zone and not in another.
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
